/*
 * Generated ButterKnife binding that fills SmsInviteActivity's view fields from the inflated
 * layout and sends invite button clicks to onInviteClicked; unbind reverses this and can run only
 * once.
 */
package me.ralverex.ralverex.features.sms_invite.view;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

/*----------------------------------------------------------Auto generated----------------------------------------------------------*/
public class SmsInviteActivity_ViewBinding implements Unbinder
{
  private SmsInviteActivity target;
  private View viewButtonInvite;

  public SmsInviteActivity_ViewBinding(final SmsInviteActivity target, View source) {
    this.target = target;

    View view;
    // findRequired lookups throw if an id is missing from the layout, so a layout change fails at
    // bind time instead of later.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.viewSearchResultsNotFound = Utils.findRequiredView(source, R.id.view_search_results_not_found, "field 'viewSearchResultsNotFound'");
    // One lookup serves both the field and the click handler, and the view is kept so unbind can
    // detach the listener.
    view = Utils.findRequiredView(source, R.id.button_invite, "field 'buttonInvite' and method 'onInviteClicked'");
    target.buttonInvite = Utils.castView(view, R.id.button_invite, "field 'buttonInvite'", Button.class);
    viewButtonInvite = view;
    // The debouncing listener drops repeated clicks that arrive together, so one burst of taps
    // starts only one invite.
    view.setOnClickListener(new DebouncingOnClickListener() {
               @Override public void doClick(View clickedView) {target.onInviteClicked();}
    });
  }

           @Override public void unbind() {
    SmsInviteActivity target = this.target;
    // A second unbind finds a null target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.viewSearchResultsNotFound = null;
    target.buttonInvite = null;

    // Detaching the listener drops its reference to the activity.
    viewButtonInvite.setOnClickListener(null);
    viewButtonInvite = null;
  }
}
