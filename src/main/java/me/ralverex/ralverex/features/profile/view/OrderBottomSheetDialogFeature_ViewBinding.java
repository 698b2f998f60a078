/*
 * Wires the order bottom sheet's views and click handlers to an OrderBottomSheetDialogFeature,
 * then later undoes that wiring. The constructor looks up each view in the source view by resource
 * id and stores it on a field of the target. It also attaches debounced click listeners that call
 * the target's handler methods, and keeps the views with listeners in this object's own fields.
 * unbind may run once after construction: it nulls the target's fields, then detaches each stored
 * listener.
 */
package me.ralverex.ralverex.features.profile.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class OrderBottomSheetDialogFeature_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  private OrderBottomSheetDialogFeature target;

  /**
   * Kept apart from target.buttonClose so unbind can still reach the view to detach its listener
   * after the target's fields are cleared.
   */
  private View buttonCloseView;

  private View textTrackingNumberCopyView;

  private View textTrackingNumberSiteView;

  private View textSupportView;

  /**
   * Stays null when the layout has no image_order_id_copy view, because that lookup is optional.
   */
  private View imageOrderIdCopyView;

  public OrderBottomSheetDialogFeature_ViewBinding(final OrderBottomSheetDialogFeature target,
      View source) {
    this.target = target;

    // Each required lookup throws IllegalStateException naming the quoted field if the id is
    // absent from source or the found view is not of the requested class, so a layout mismatch
    // fails here instead of later as a NullPointerException.
    target.viewDesignBottomSheet = Utils.findRequiredViewAsType(source, R.id.design_bottom_sheet, "field 'viewDesignBottomSheet'", ViewGroup.class);
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);
    target.viewHeader = Utils.findRequiredView(source, R.id.view_header, "field 'viewHeader'");
    View view;
    view = Utils.findRequiredView(source, R.id.button_close, "field 'buttonClose'");
    target.buttonClose = view;
    buttonCloseView = view;
    // The anonymous listener captures target and keeps it reachable from the view until unbind
    // clears the listener. A click that arrives before the previous debounced click's re-enable
    // has run on the main thread is dropped, so a quick double tap calls onCloseClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.viewOrderBlock = Utils.findRequiredView(source, R.id.view_order_block, "field 'viewOrderBlock'");
    target.viewIndicators = Utils.findRequiredViewAsType(source, R.id.view_indicators, "field 'viewIndicators'", ViewGroup.class);
    target.textOrderId = Utils.findRequiredViewAsType(source, R.id.text_order_id, "field 'textOrderId'", TextView.class);
    target.textOrdered = Utils.findRequiredViewAsType(source, R.id.text_ordered, "field 'textOrdered'", TextView.class);
    target.textProcessed = Utils.findRequiredViewAsType(source, R.id.text_processed, "field 'textProcessed'", TextView.class);
    target.textDeliveryTime = Utils.findRequiredViewAsType(source, R.id.text_delivery_time, "field 'textDeliveryTime'", TextView.class);
    target.viewDeliveryAddress = Utils.findRequiredView(source, R.id.view_delivery_address, "field 'viewDeliveryAddress'");
    target.textDeliveryAddress = Utils.findRequiredViewAsType(source, R.id.text_delivery_address, "field 'textDeliveryAddress'", TextView.class);
    target.viewTrackingNumber = Utils.findRequiredView(source, R.id.view_tracking_number, "field 'viewTrackingNumber'");
    // Looked up first and cast separately so the one View reference can be stored on the target
    // and also kept in textTrackingNumberCopyView for unbind.
    view = Utils.findRequiredView(source, R.id.text_tracking_number_copy, "field 'textTrackingNumberCopy'");
    target.textTrackingNumberCopy = Utils.castView(view, R.id.text_tracking_number_copy, "field 'textTrackingNumberCopy'", TextView.class);
    textTrackingNumberCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackingNumberCopyClicked();
      }
    });
    target.textTrackingNumber = Utils.findRequiredViewAsType(source, R.id.text_tracking_number, "field 'textTrackingNumber'", TextView.class);
    view = Utils.findRequiredView(source, R.id.text_tracking_number_site, "field 'textTrackingNumberSite'");
    target.textTrackingNumberSite = Utils.castView(view, R.id.text_tracking_number_site, "field 'textTrackingNumberSite'", TextView.class);
    textTrackingNumberSiteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackingNumberSiteClicked();
      }
    });
    target.textTrackingNumberDescription = Utils.findRequiredViewAsType(source, R.id.text_tracking_number_description, "field 'textTrackingNumberDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.text_support, "field 'textSupport'");
    target.textSupport = Utils.castView(view, R.id.text_support, "field 'textSupport'", TextView.class);
    textSupportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSupportClicked();
      }
    });
    // Plain findViewById instead of a required lookup, so a missing view yields null and skips the
    // listener instead of throwing; this view is not stored on the target.
    view = source.findViewById(R.id.image_order_id_copy);
    if (view != null) {
      imageOrderIdCopyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onOrderIdCopyClicked();
        }
      });
    }
  }

  @Override
  public void unbind() {
    // Read into a local before this.target is cleared so the rest of the method can still null the
    // target's fields.
    OrderBottomSheetDialogFeature target = this.target;
    // A second call fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewDesignBottomSheet = null;
    target.scroll = null;
    target.viewHeader = null;
    target.buttonClose = null;
    target.pager = null;
    target.textName = null;
    target.viewOrderBlock = null;
    target.viewIndicators = null;
    target.textOrderId = null;
    target.textOrdered = null;
    target.textProcessed = null;
    target.textDeliveryTime = null;
    target.viewDeliveryAddress = null;
    target.textDeliveryAddress = null;
    target.viewTrackingNumber = null;
    target.textTrackingNumberCopy = null;
    target.textTrackingNumber = null;
    target.textTrackingNumberSite = null;
    target.textTrackingNumberDescription = null;
    target.textSupport = null;

    // The four required holders are non-null after a completed constructor, so they need no null
    // check; setting the listener to null also drops its captured reference to the target.
    buttonCloseView.setOnClickListener(null);
    buttonCloseView = null;
    textTrackingNumberCopyView.setOnClickListener(null);
    textTrackingNumberCopyView = null;
    textTrackingNumberSiteView.setOnClickListener(null);
    textTrackingNumberSiteView = null;
    textSupportView.setOnClickListener(null);
    textSupportView = null;
    // Mirrors the optional lookup in the constructor.
    if (imageOrderIdCopyView != null) {
      imageOrderIdCopyView.setOnClickListener(null);
      imageOrderIdCopyView = null;
    }
  }
}
