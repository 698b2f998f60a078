package me.ralverex.ralverex.features.common.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

/**
 * Binds one step of the rate-us dialog: the stars when the step has them, and its optional cancel
 * and ok buttons.
 */
public class RateUsDialogFeature_ViewBinding implements Unbinder {
  private RateUsDialogFeature target;

  private View boundCancelView;

  private View boundOkView;

  public RateUsDialogFeature_ViewBinding(RateUsDialogFeature target, View source) {
    this.target = target;

    View view;
    // The gratitude step has no stars, so the lookup is optional; the field keeps its last value.
    RateUsStarsView viewStars = Utils.findOptionalViewAsType(source, R.id.view_stars, "field 'viewStars'", RateUsStarsView.class);
    if (viewStars != null) {
      target.viewStars = viewStars;
    }
    view = source.findViewById(R.id.button_cancel);
    if (view != null) {
      boundCancelView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onCancelClicked();
        }
      });
    }
    view = source.findViewById(R.id.button_ok);
    if (view != null) {
      boundOkView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onOkClicked();
        }
      });
    }
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    if (boundCancelView != null) {
      boundCancelView.setOnClickListener(null);
      boundCancelView = null;
    }
    if (boundOkView != null) {
      boundOkView.setOnClickListener(null);
      boundOkView = null;
    }
  }
}
