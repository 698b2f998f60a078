/*
 * Links a MainActivity to the views in its layout. The constructor finds each required view by id,
 * stores it in an activity field and attaches debounced click handlers that call the matching
 * activity method. Subscribe and lifetime-subscribe both call onSubscribeClicked. The weekly drop,
 * home, cart and catalog views get click handlers but no field. unbind, which may run only once,
 * clears every field and removes every click listener.
 */
package me.ralverex.ralverex.features.common.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.shop.view.ProductCountBadgeCircleView;

public final class MainActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; a null value here marks the binding as already cleared.
   */
  private MainActivity target;

  /**
   * The clickable views are kept in these fields so unbind can detach their listeners even when
   * the activity has no field for them.
   */
  private View boundCartDimView;

  private View boundCoffeeCardView;

  private View boundInviteFriendsView;

  private View boundSubscribeView;

  private View boundSubscribeLifetimeView;

  private View boundSubscriptionBundleView;

  private View boundLifestyleView;

  private View boundWeeklyDropView;

  private View boundHomeView;

  private View boundCartView;

  private View boundCatalogView;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredView and findRequiredViewAsType fail when the id is missing from source or the
    // view has a different type, and the quoted description is used in that failure message.
    target.viewBottomNavigationBar = Utils.findRequiredViewAsType(source, R.id.view_bottom_navigation_bar, "field 'viewBottomNavigationBar'", ViewGroup.class);
    target.viewBottomNavigationBarContent = Utils.findRequiredViewAsType(source, R.id.view_bottom_navigation_bar_content, "field 'viewBottomNavigationBarContent'", ViewGroup.class);
    target.viewBottomNavigationBarBottom = Utils.findRequiredView(source, R.id.view_bottom_navigation_bar_bottom, "field 'viewBottomNavigationBarBottom'");
    target.viewContentFragments = Utils.findRequiredView(source, R.id.view_content_fragments, "field 'viewContentFragments'");
    target.textHome = Utils.findRequiredViewAsType(source, R.id.text_home, "field 'textHome'", TextView.class);
    target.textCart = Utils.findRequiredViewAsType(source, R.id.text_cart, "field 'textCart'", TextView.class);
    target.viewCartProductCount = Utils.findRequiredViewAsType(source, R.id.view_cart_product_count, "field 'viewCartProductCount'", ProductCountBadgeCircleView.class);
    target.textCatalog = Utils.findRequiredViewAsType(source, R.id.text_catalog, "field 'textCatalog'", TextView.class);
    View view;
    // This view serves both as a field and as a click target, so a single lookup is cast to
    // CartHintView for the field and also used for the listener.
    view = Utils.findRequiredView(source, R.id.view_cart_dim, "field 'viewCartDim' and method 'onCartDimClicked'");
    target.viewCartDim = Utils.castView(view, R.id.view_cart_dim, "field 'viewCartDim'", CartHintView.class);
    boundCartDimView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap runs the activity
    // method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCartDimClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_coffee_card, "field 'viewCoffeeCard' and method 'onCoffeeCardClicked'");
    target.viewCoffeeCard = view;
    boundCoffeeCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCoffeeCardClicked();
      }
    });
    target.textCoffeeCard = Utils.findRequiredViewAsType(source, R.id.text_coffee_card, "field 'textCoffeeCard'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_invite_friends, "field 'viewInviteFriends' and method 'onInviteFriendsClicked'");
    target.viewInviteFriends = view;
    boundInviteFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInviteFriendsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_subscribe, "field 'viewSubscribe' and method 'onSubscribeClicked'");
    target.viewSubscribe = view;
    boundSubscribeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubscribeClicked();
      }
    });
    // The lifetime option reuses onSubscribeClicked, so the activity cannot tell from the callback
    // alone which of the two subscribe views was tapped.
    view = Utils.findRequiredView(source, R.id.view_subscribe_lifetime, "field 'viewSubscribeLifetime' and method 'onSubscribeClicked'");
    target.viewSubscribeLifetime = view;
    boundSubscribeLifetimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubscribeClicked();
      }
    });
    target.textSubscribeLifetime = Utils.findRequiredViewAsType(source, R.id.text_subscribe_lifetime, "field 'textSubscribeLifetime'", TextView.class);
    target.imageSubscribeLifetimeNewFeature = Utils.findRequiredViewAsType(source, R.id.image_subscribe_lifetime_new_feature, "field 'imageSubscribeLifetimeNewFeature'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.view_subscription_bundle, "field 'viewSubscriptionBundle' and method 'onSubscriptionBundleClicked'");
    target.viewSubscriptionBundle = view;
    boundSubscriptionBundleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubscriptionBundleClicked();
      }
    });
    target.textSubscriptionBundle = Utils.findRequiredViewAsType(source, R.id.text_subscription_bundle, "field 'textSubscriptionBundle'", TextView.class);
    target.imageSubscriptionBundleNewFeature = Utils.findRequiredViewAsType(source, R.id.image_subscription_bundle_new_feature, "field 'imageSubscriptionBundleNewFeature'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.view_lifestyle, "field 'viewLifestyle' and method 'onLifestyleClicked'");
    target.viewLifestyle = view;
    boundLifestyleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLifestyleClicked();
      }
    });
    target.textLifestyle = Utils.findRequiredViewAsType(source, R.id.text_lifestyle, "field 'textLifestyle'", TextView.class);
    target.viewConfetti = Utils.findRequiredViewAsType(source, R.id.view_confetti, "field 'viewConfetti'", LottieAnimationView.class);
    // From here on, the views are looked up only to attach click handlers and are never assigned
    // to the activity.
    view = Utils.findRequiredView(source, R.id.view_weekly_drop, "method 'onWeeklyDropClicked'");
    boundWeeklyDropView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWeeklyDropClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_home, "method 'onHomeClicked'");
    boundHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_cart, "method 'onCartClicked'");
    boundCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCartClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_catalog, "method 'onCatalogClicked'");
    boundCatalogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCatalogClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind call throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared first; the local copy is still used to null out the activity's view
    // fields below.
    this.target = null;

    // Nulling these fields keeps the activity from holding views whose layout has been torn down.
    target.viewBottomNavigationBar = null;
    target.viewBottomNavigationBarContent = null;
    target.viewBottomNavigationBarBottom = null;
    target.viewContentFragments = null;
    target.textHome = null;
    target.textCart = null;
    target.viewCartProductCount = null;
    target.textCatalog = null;
    target.viewCartDim = null;
    target.viewCoffeeCard = null;
    target.textCoffeeCard = null;
    target.viewInviteFriends = null;
    target.viewSubscribe = null;
    target.viewSubscribeLifetime = null;
    target.textSubscribeLifetime = null;
    target.imageSubscribeLifetimeNewFeature = null;
    target.viewSubscriptionBundle = null;
    target.textSubscriptionBundle = null;
    target.imageSubscriptionBundleNewFeature = null;
    target.viewLifestyle = null;
    target.textLifestyle = null;
    target.viewConfetti = null;

    // Each anonymous listener captured the constructor's target parameter, not this.target, so the
    // listeners must be removed to stop the views from keeping the activity alive.
    boundCartDimView.setOnClickListener(null);
    boundCartDimView = null;
    boundCoffeeCardView.setOnClickListener(null);
    boundCoffeeCardView = null;
    boundInviteFriendsView.setOnClickListener(null);
    boundInviteFriendsView = null;
    boundSubscribeView.setOnClickListener(null);
    boundSubscribeView = null;
    boundSubscribeLifetimeView.setOnClickListener(null);
    boundSubscribeLifetimeView = null;
    boundSubscriptionBundleView.setOnClickListener(null);
    boundSubscriptionBundleView = null;
    boundLifestyleView.setOnClickListener(null);
    boundLifestyleView = null;
    boundWeeklyDropView.setOnClickListener(null);
    boundWeeklyDropView = null;
    boundHomeView.setOnClickListener(null);
    boundHomeView = null;
    boundCartView.setOnClickListener(null);
    boundCartView = null;
    boundCatalogView.setOnClickListener(null);
    boundCatalogView = null;
  }
}
