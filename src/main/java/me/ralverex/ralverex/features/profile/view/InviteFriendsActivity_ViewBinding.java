/*
 * Connects InviteFriendsActivity to its layout by looking up eighteen required views into the
 * activity's fields. Six of those views get debounced click listeners, and each listener forwards
 * to one handler on the activity. The six clickable views are also kept in their own fields,
 * because unbind must detach their listeners after nulling the activity fields. Calling unbind
 * twice throws, since the first call clears target.
 */
package me.ralverex.ralverex.features.profile.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class InviteFriendsActivity_ViewBinding implements Unbinder {
  private InviteFriendsActivity target;

  /**
   * These six View fields hold the clickable views only so that unbind can remove their listeners,
   * and they are null after unbind.
   */
  private View backView;

  private View inviteView;

  private View loginView;

  private View getCoinsView;

  private View spendCoinsView;

  private View earnCoinsView;

  /**
   * target is final because the anonymous listeners capture it. They call the activity passed in
   * here, not the field that unbind clears.
   */
  public InviteFriendsActivity_ViewBinding(final InviteFriendsActivity target, View source) {
    this.target = target;

    // One local is reused for every clickable lookup, so each view must be copied into its own
    // field before the next lookup overwrites it.
    View view;
    // findRequiredView fails with the given description if the id is absent from source, so the
    // layout must contain every id bound here.
    view = Utils.findRequiredView(source, R.id.button_back, "field 'buttonBack' and method 'onBackClicked'");
    // castView checks the found view against Button and names the field if the type does not
    // match.
    target.buttonBack = Utils.castView(view, R.id.button_back, "field 'buttonBack'", Button.class);
    backView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap calls onBackClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.textRegisterDescription = Utils.findRequiredViewAsType(source, R.id.text_register_description, "field 'textRegisterDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_invite, "field 'buttonInvite' and method 'onInviteClicked'");
    target.buttonInvite = Utils.castView(view, R.id.button_invite, "field 'buttonInvite'", Button.class);
    inviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_login, "field 'buttonLogin' and method 'onLoginClicked'");
    target.buttonLogin = Utils.castView(view, R.id.button_login, "field 'buttonLogin'", Button.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_get_coins, "field 'viewGetCoins' and method 'onGetCoinsClicked'");
    // This target field is a plain View, so the found view is assigned directly with no cast.
    target.viewGetCoins = view;
    getCoinsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetCoinsClicked();
      }
    });
    // The title, arrow and text views in each section are bound for display only and get no
    // listener.
    target.viewGetCoinsTitle = Utils.findRequiredView(source, R.id.view_get_coins_title, "field 'viewGetCoinsTitle'");
    target.textGetCoinsTitle = Utils.findRequiredViewAsType(source, R.id.text_get_coins_title, "field 'textGetCoinsTitle'", TextView.class);
    target.imageGetCoinsArrow = Utils.findRequiredViewAsType(source, R.id.image_get_coins_arrow, "field 'imageGetCoinsArrow'", ImageView.class);
    target.textGetCoinsBothGetCoins = Utils.findRequiredViewAsType(source, R.id.text_get_coins_both_get_coins, "field 'textGetCoinsBothGetCoins'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_spend_coins, "field 'viewSpendCoins' and method 'onSpendCoinsClicked'");
    target.viewSpendCoins = view;
    spendCoinsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpendCoinsClicked();
      }
    });
    target.viewSpendCoinsTitle = Utils.findRequiredView(source, R.id.view_spend_coins_title, "field 'viewSpendCoinsTitle'");
    target.imageSpendCoinsArrow = Utils.findRequiredView(source, R.id.image_spend_coins_arrow, "field 'imageSpendCoinsArrow'");
    target.textSpendCoinsDescription = Utils.findRequiredViewAsType(source, R.id.text_spend_coins_description, "field 'textSpendCoinsDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_earn_coins, "field 'viewEarnCoins' and method 'onEarnCoinsClicked'");
    target.viewEarnCoins = view;
    earnCoinsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEarnCoinsClicked();
      }
    });
    target.viewEarnCoinsTitle = Utils.findRequiredView(source, R.id.view_earn_coins_title, "field 'viewEarnCoinsTitle'");
    target.imageEarnCoinsArrow = Utils.findRequiredView(source, R.id.image_earn_coins_arrow, "field 'imageEarnCoinsArrow'");
    target.textEarnCoinsDescription = Utils.findRequiredViewAsType(source, R.id.text_earn_coins_description, "field 'textEarnCoinsDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    InviteFriendsActivity target = this.target;
    // A second unbind fails here because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity fields are cleared first, and the listeners are detached afterwards through the
    // stored clickable views.
    target.buttonBack = null;
    target.textTitle = null;
    target.textRegisterDescription = null;
    target.buttonInvite = null;
    target.buttonLogin = null;
    target.viewGetCoins = null;
    target.viewGetCoinsTitle = null;
    target.textGetCoinsTitle = null;
    target.imageGetCoinsArrow = null;
    target.textGetCoinsBothGetCoins = null;
    target.viewSpendCoins = null;
    target.viewSpendCoinsTitle = null;
    target.imageSpendCoinsArrow = null;
    target.textSpendCoinsDescription = null;
    target.viewEarnCoins = null;
    target.viewEarnCoinsTitle = null;
    target.imageEarnCoinsArrow = null;
    target.textEarnCoinsDescription = null;

    // Removing the listener means the view no longer holds the listener that captures the
    // activity.
    backView.setOnClickListener(null);
    backView = null;
    inviteView.setOnClickListener(null);
    inviteView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    getCoinsView.setOnClickListener(null);
    getCoinsView = null;
    spendCoinsView.setOnClickListener(null);
    spendCoinsView = null;
    earnCoinsView.setOnClickListener(null);
    earnCoinsView = null;
  }
}
