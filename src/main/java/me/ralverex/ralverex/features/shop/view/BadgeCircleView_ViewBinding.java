/*
 * ButterKnife binding that looks up the required text_count TextView in the source view and
 * assigns it to BadgeCircleView.textCount. unbind clears that field and may run only once; a
 * second call throws IllegalStateException.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class BadgeCircleView_ViewBinding implements Unbinder {
  private BadgeCircleView target;

  @UiThread
  public BadgeCircleView_ViewBinding(BadgeCircleView target, View source) {
    this.target = target;

    target.textCount = Utils.findRequiredViewAsType(source, R.id.text_count, "field 'textCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BadgeCircleView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textCount = null;
  }
}
