/*
 * Puts the view with id web_view from source into the fragment's webView field;
 * findRequiredViewAsType throws if no such view exists or it is not a WebView.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

/**
 * Binds the lifestyle page's WebView into the fragment.
 */
public final class LifestyleFragment_ViewBinding implements Unbinder {
  private LifestyleFragment target;

  @UiThread
  public LifestyleFragment_ViewBinding(LifestyleFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LifestyleFragment target = this.target;
    // unbind may run once: it clears the field and forgets the fragment, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
