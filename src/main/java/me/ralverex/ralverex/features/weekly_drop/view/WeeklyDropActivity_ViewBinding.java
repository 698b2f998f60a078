/*
 * Binds WeeklyDropActivity to its content container and bottom navigation bar. The constructor
 * resolves the container, the bar and its labels into activity fields, and wires the lifestyle,
 * weekly drop and shopping tabs to the activity's click handlers. unbind nulls the seven activity
 * fields and removes the three listeners, and it may run only once.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class WeeklyDropActivity_ViewBinding implements Unbinder {
  private WeeklyDropActivity target;

  /**
   * These three fields hold the clickable tabs for unbind; only the lifestyle tab is also stored
   * in an activity field.
   */
  private View lifestyleView;

  private View weeklyDropView;

  private View shoppingView;

  public WeeklyDropActivity_ViewBinding(final WeeklyDropActivity target, View source) {
    this.target = target;

    target.viewContentFragments = Utils.findRequiredView(source, R.id.view_content_fragments, "field 'viewContentFragments'");
    target.viewBottomNavigationBar = Utils.findRequiredViewAsType(source, R.id.view_bottom_navigation_bar, "field 'viewBottomNavigationBar'", ViewGroup.class);
    target.viewBottomNavigationBarBottom = Utils.findRequiredView(source, R.id.view_bottom_navigation_bar_bottom, "field 'viewBottomNavigationBarBottom'");
    target.textWeeklyDrop = Utils.findRequiredViewAsType(source, R.id.text_weekly_drop, "field 'textWeeklyDrop'", TextView.class);
    target.textShopping = Utils.findRequiredViewAsType(source, R.id.text_shopping, "field 'textShopping'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.view_lifestyle, "field 'viewLifestyle' and method 'onLifestyleClicked'");
    target.viewLifestyle = view;
    lifestyleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLifestyleClicked();
      }
    });
    target.textLifestyle = Utils.findRequiredViewAsType(source, R.id.text_lifestyle, "field 'textLifestyle'", TextView.class);
    // The weekly drop and shopping tabs have no activity field, so the view lives only in this
    // binding and the message names just the handler.
    view = Utils.findRequiredView(source, R.id.view_weekly_drop, "method 'onWeeklyDropClicked'");
    weeklyDropView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeeklyDropClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_shopping, "method 'onShoppingClicked'");
    shoppingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShoppingClicked();
      }
    });
  }

  @Override
  public void unbind() {
    WeeklyDropActivity target = this.target;
    // The null check makes a repeat unbind throw instead of touching views that were already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewContentFragments = null;
    target.viewBottomNavigationBar = null;
    target.viewBottomNavigationBarBottom = null;
    target.textWeeklyDrop = null;
    target.textShopping = null;
    target.viewLifestyle = null;
    target.textLifestyle = null;

    // Without these fields, the listeners, which capture the activity, could not be detached from
    // the two tabs the activity never stored.
    lifestyleView.setOnClickListener(null);
    lifestyleView = null;
    weeklyDropView.setOnClickListener(null);
    weeklyDropView = null;
    shoppingView.setOnClickListener(null);
    shoppingView = null;
  }
}
