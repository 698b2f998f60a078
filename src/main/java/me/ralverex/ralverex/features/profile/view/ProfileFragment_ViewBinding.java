/*
 * Connects the profile screen's views to a ProfileFragment: the scroll container, the authorized
 * and unauthorized sections, the header, the bonuses banner, the dividers and the settings rows.
 * Each view is looked up by id in the source view. It is then stored on a fragment field, given a
 * debounced click listener that calls a fragment handler, or both. Sixteen views get listeners,
 * and each of these is also kept in this object's fields. unbind clears the fragment's twenty-two
 * view fields, then detaches and forgets all sixteen listeners, and throws if already cleared.
 */
package me.ralverex.ralverex.features.profile.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import me.ralverex.ralverex.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and reset to null by unbind, which treats null as already unbound.
   */
  private ProfileFragment target;

  /**
   * Each of the sixteen holders keeps a view that has a click listener, so unbind can reach it
   * whether or not the fragment also has a field for it.
   */
  private View buttonBannerBonusesReceivedCoinsCloseView;

  private View buttonBannerBonusesView;

  private View textInviteFriendsView;

  private View textSubscriptionView;

  private View buttonBackView;

  private View buttonLogOutView;

  private View buttonLoginView;

  private View buttonSignUpView;

  private View imageEditProfileView;

  private View textPaymentCardsView;

  private View textOrdersView;

  private View viewCurrencyChangeView;

  private View textFeedbackView;

  private View textRateUsView;

  private View textAboutView;

  private View textTermsView;

  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    // Every lookup here is required, so the layout must contain all these ids, including both the
    // authorized and unauthorized sections at once; a missing id or wrong class throws
    // IllegalStateException naming the quoted field.
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);
    target.viewScroll = Utils.findRequiredViewAsType(source, R.id.view_scroll, "field 'viewScroll'", ViewGroup.class);
    target.viewUnauthorized = Utils.findRequiredView(source, R.id.view_unauthorized, "field 'viewUnauthorized'");
    target.viewAuthorized = Utils.findRequiredView(source, R.id.view_authorized, "field 'viewAuthorized'");
    target.imageProfile = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'imageProfile'", CircleImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.viewBannerBonuses = Utils.findRequiredView(source, R.id.view_banner_bonuses, "field 'viewBannerBonuses'");
    target.textBannerBonusesTitle = Utils.findRequiredViewAsType(source, R.id.text_banner_bonuses_title, "field 'textBannerBonusesTitle'", TextView.class);
    target.textBannerBonusesDescription = Utils.findRequiredViewAsType(source, R.id.text_banner_bonuses_description, "field 'textBannerBonusesDescription'", TextView.class);
    View view;
    // For views that are both fields and click targets, the description names the field and the
    // handler together; castView then checks the type, so a view at this id that is not a Button
    // throws.
    view = Utils.findRequiredView(source, R.id.button_banner_bonuses_received_coins_close, "field 'buttonBannerBonusesReceivedCoinsClose' and method 'onBonusesBannerReceivedCoinsCloseClicked'");
    target.buttonBannerBonusesReceivedCoinsClose = Utils.castView(view, R.id.button_banner_bonuses_received_coins_close, "field 'buttonBannerBonusesReceivedCoinsClose'", Button.class);
    buttonBannerBonusesReceivedCoinsCloseView = view;
    // The anonymous listener captures the final target and calls the handler with no arguments,
    // ignoring the clicked view p0. Debouncing is shared across listeners, so two quick taps on
    // different rows run only the first handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBonusesBannerReceivedCoinsCloseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_banner_bonuses, "field 'buttonBannerBonuses' and method 'onBonusesBannerButtonClicked'");
    target.buttonBannerBonuses = Utils.castView(view, R.id.button_banner_bonuses, "field 'buttonBannerBonuses'", Button.class);
    buttonBannerBonusesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBonusesBannerButtonClicked();
      }
    });
    // Dividers and containers found with findRequiredView are stored as plain View with no type
    // check.
    target.dividerBonusesTop = Utils.findRequiredView(source, R.id.divider_bonuses_top, "field 'dividerBonusesTop'");
    view = Utils.findRequiredView(source, R.id.text_invite_friends, "field 'textInviteFriends' and method 'onInviteFriendsClicked'");
    target.textInviteFriends = Utils.castView(view, R.id.text_invite_friends, "field 'textInviteFriends'", TextView.class);
    textInviteFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteFriendsClicked();
      }
    });
    target.dividerInviteFriends = Utils.findRequiredView(source, R.id.divider_invite_friends, "field 'dividerInviteFriends'");
    target.textCurrency = Utils.findRequiredViewAsType(source, R.id.text_currency, "field 'textCurrency'", TextView.class);
    // The id decides which view is found, not the field name: dividerBonusPoints is filled from
    // divider_bonus_points_top, and dividerSubscription below from divider_subscription_top.
    target.dividerBonusPoints = Utils.findRequiredView(source, R.id.divider_bonus_points_top, "field 'dividerBonusPoints'");
    target.viewBonusPoints = Utils.findRequiredView(source, R.id.view_bonus_points, "field 'viewBonusPoints'");
    target.textBonusPoints = Utils.findRequiredViewAsType(source, R.id.text_bonus_points, "field 'textBonusPoints'", TextView.class);
    target.dividerSubscription = Utils.findRequiredView(source, R.id.divider_subscription_top, "field 'dividerSubscription'");
    view = Utils.findRequiredView(source, R.id.text_subscription, "field 'textSubscription' and method 'onSubscriptionClicked'");
    target.textSubscription = Utils.castView(view, R.id.text_subscription, "field 'textSubscription'", TextView.class);
    textSubscriptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscriptionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_back, "field 'buttonBack' and method 'onBackClicked'");
    target.buttonBack = Utils.castView(view, R.id.button_back, "field 'buttonBack'", Button.class);
    buttonBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_log_out, "field 'buttonLogOut' and method 'onLogOutClicked'");
    target.buttonLogOut = Utils.castView(view, R.id.button_log_out, "field 'buttonLogOut'", Button.class);
    buttonLogOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogOutClicked();
      }
    });
    // From here on the views are only click targets, with no fragment field, so the holder in this
    // object is the only reference unbind has to detach each listener.
    view = Utils.findRequiredView(source, R.id.button_login, "method 'onLoginClicked'");
    buttonLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_sign_up, "method 'onSignUpClicked'");
    buttonSignUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUpClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_edit_profile, "method 'onEditProfileClicked'");
    imageEditProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditProfileClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_payment_cards, "method 'onPaymentCardsClicked'");
    textPaymentCardsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaymentCardsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_orders, "method 'onOrdersClicked'");
    textOrdersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOrdersClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_currency_change, "method 'onCurrencyChangeClicked'");
    viewCurrencyChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCurrencyChangeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_feedback, "method 'onFeedbackClicked'");
    textFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_rate_us, "method 'onRateUsClicked'");
    textRateUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateUsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_about, "method 'onAboutClicked'");
    textAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_terms, "method 'onTermsClicked'");
    textTermsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the fragment's fields can still be nulled after this.target is cleared;
    // clearing it first means a repeated call is rejected at the check.
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all twenty-two view fields the constructor set, including the six that also carry
    // listeners.
    target.scroll = null;
    target.viewScroll = null;
    target.viewUnauthorized = null;
    target.viewAuthorized = null;
    target.imageProfile = null;
    target.textName = null;
    target.viewBannerBonuses = null;
    target.textBannerBonusesTitle = null;
    target.textBannerBonusesDescription = null;
    target.buttonBannerBonusesReceivedCoinsClose = null;
    target.buttonBannerBonuses = null;
    target.dividerBonusesTop = null;
    target.textInviteFriends = null;
    target.dividerInviteFriends = null;
    target.textCurrency = null;
    target.dividerBonusPoints = null;
    target.viewBonusPoints = null;
    target.textBonusPoints = null;
    target.dividerSubscription = null;
    target.textSubscription = null;
    target.buttonBack = null;
    target.buttonLogOut = null;

    // The holders are non-null after a completed constructor, so no null checks are needed.
    // Clearing each listener drops the anonymous listener and with it the view's reference to the
    // fragment.
    buttonBannerBonusesReceivedCoinsCloseView.setOnClickListener(null);
    buttonBannerBonusesReceivedCoinsCloseView = null;
    buttonBannerBonusesView.setOnClickListener(null);
    buttonBannerBonusesView = null;
    textInviteFriendsView.setOnClickListener(null);
    textInviteFriendsView = null;
    textSubscriptionView.setOnClickListener(null);
    textSubscriptionView = null;
    buttonBackView.setOnClickListener(null);
    buttonBackView = null;
    buttonLogOutView.setOnClickListener(null);
    buttonLogOutView = null;
    // These ten views are held only in this object's fields, so unbind is the only place their
    // listeners are removed; skipping one would leave a view still calling into the unbound
    // fragment.
    buttonLoginView.setOnClickListener(null);
    buttonLoginView = null;
    buttonSignUpView.setOnClickListener(null);
    buttonSignUpView = null;
    imageEditProfileView.setOnClickListener(null);
    imageEditProfileView = null;
    textPaymentCardsView.setOnClickListener(null);
    textPaymentCardsView = null;
    textOrdersView.setOnClickListener(null);
    textOrdersView = null;
    viewCurrencyChangeView.setOnClickListener(null);
    viewCurrencyChangeView = null;
    textFeedbackView.setOnClickListener(null);
    textFeedbackView = null;
    textRateUsView.setOnClickListener(null);
    textRateUsView = null;
    textAboutView.setOnClickListener(null);
    textAboutView = null;
    // After this last holder is cleared the binding keeps no views, and any further unbind call
    // fails at the target check.
    textTermsView.setOnClickListener(null);
    textTermsView = null;
  }
}
