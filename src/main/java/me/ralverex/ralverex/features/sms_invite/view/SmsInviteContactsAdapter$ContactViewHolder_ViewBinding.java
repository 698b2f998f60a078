/*
 * Generated ButterKnife binding for one contact row: it fills the holder's image, checkbox and
 * divider fields and sends clicks on the whole row to onContactClicked. Unbind clears these
 * fields, removes the click listener and can run only once.
 */
package me.ralverex.ralverex.features.sms_invite.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

/*----------------------------------------------------------Auto generated----------------------------------------------------------*/
public class SmsInviteContactsAdapter$ContactViewHolder_ViewBinding implements Unbinder
{
  private SmsInviteContactsAdapter.ContactViewHolder target;
  private View viewItem;

  public SmsInviteContactsAdapter$ContactViewHolder_ViewBinding(final SmsInviteContactsAdapter.ContactViewHolder target, View source) {
    this.target = target;

    target.imageProfile = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'imageProfile'", ImageView.class);
    target.checkName = Utils.findRequiredViewAsType(source, R.id.check_name, "field 'checkName'", CheckBox.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    // The row container is looked up only for its click handler and is not stored on the holder.
    viewItem = Utils.findRequiredView(source, R.id.view_item, "method 'onContactClicked'");
    // Repeated clicks that arrive together are dropped, so a burst of taps toggles the contact
    // once.
    viewItem.setOnClickListener(new DebouncingOnClickListener() {
               @Override public void doClick(View clickedView) {target.onContactClicked();}
    });
  }

           @Override public void unbind() {
    SmsInviteContactsAdapter.ContactViewHolder target = this.target;
    // A second unbind finds a null target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageProfile = null;
    target.checkName = null;
    target.divider = null;

    // Detaching the listener drops its reference to the holder.
    viewItem.setOnClickListener(null);
    viewItem = null;
  }
}
