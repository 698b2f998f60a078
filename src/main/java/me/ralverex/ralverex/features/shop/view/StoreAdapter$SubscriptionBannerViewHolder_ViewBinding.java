/*
 * Forwards clicks on the subscription banner button to the holder's onSubscriptionBannerClicked
 * and stores no view in the holder. unbind detaches that listener and may run only once.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class StoreAdapter$SubscriptionBannerViewHolder_ViewBinding implements Unbinder {
  private StoreAdapter.SubscriptionBannerViewHolder target;
  /**
   * This is the button's only reference, and unbind needs it to remove the listener.
   */
  private View viewSubscriptionBannerButtonListened;

  public StoreAdapter$SubscriptionBannerViewHolder_ViewBinding(final StoreAdapter.SubscriptionBannerViewHolder target, View source) {
    this.target = target;

    View viewSubscriptionBannerButton = Utils.findRequiredView(source, R.id.viewSubscriptionBannerButton, "method 'onSubscriptionBannerClicked'");
    viewSubscriptionBannerButtonListened = viewSubscriptionBannerButton;
    viewSubscriptionBannerButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscriptionBannerClicked();
      }
    });
  }

  @Override
  public void unbind() {
    StoreAdapter.SubscriptionBannerViewHolder target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewSubscriptionBannerButtonListened.setOnClickListener(null);
    viewSubscriptionBannerButtonListened = null;
  }
}
