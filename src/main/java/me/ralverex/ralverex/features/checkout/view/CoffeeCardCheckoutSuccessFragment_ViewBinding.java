/*
 * Binds the success screen. The constructor looks up two images into the fragment's fields and
 * forwards debounced taps on the OK button to onOkClicked. Unbind nulls those fields and detaches
 * the listener, and it throws if called twice.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class CoffeeCardCheckoutSuccessFragment_ViewBinding implements Unbinder {
  private CoffeeCardCheckoutSuccessFragment target;

  private View buttonOkView;

  public CoffeeCardCheckoutSuccessFragment_ViewBinding(final CoffeeCardCheckoutSuccessFragment target, View source) {
    this.target = target;

    View view;
    target.imageCloud0 = Utils.findRequiredViewAsType(source, R.id.image_cloud_0, "field 'imageCloud0'", ImageView.class);
    target.imageCloud1 = Utils.findRequiredViewAsType(source, R.id.image_cloud_1, "field 'imageCloud1'", ImageView.class);
    // Only a handler is bound here, with no field, so afterward the button is reachable only
    // through buttonOkView, which unbind needs to remove the listener.
    view = Utils.findRequiredView(source, R.id.button_ok, "method 'onOkClicked'");
    buttonOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CoffeeCardCheckoutSuccessFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageCloud0 = null;
    target.imageCloud1 = null;

    buttonOkView.setOnClickListener(null);
    buttonOkView = null;
  }
}
