/*
 * Binds the views of the fragment's delivery address screen into the target's fields by id, and
 * wires its two buttons to handler methods through debouncing click listeners. The constructor
 * does all the lookups. unbind reverses them by nulling every bound field and detaching both
 * listeners, and it may run only once. The two button views are kept in their own fields so their
 * listeners can still be removed after the target reference is cleared.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.AutoCompleteTextViewEx;
import me.ralverex.ralverex.features.common.view.EditTextEx;
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx;

public final class DeliveryAddressFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; unbind sets this to null, and that null is how a second
   * unbind is detected.
   */
  private DeliveryAddressFragment target;

  /**
   * Kept apart from the fragment's Button field so unbind can detach the listener from the exact
   * view it was set on.
   */
  private View buttonDeliveryAddressEditView;

  private View buttonNextView;

  /**
   * Every lookup here is required, so a source missing any of these ids makes the constructor
   * throw, with the quoted field description in the error message.
   */
  public DeliveryAddressFragment_ViewBinding(DeliveryAddressFragment target, View source) {
    this.target = target;

    // Reused holder for the two views that need both a typed field and a click handler.
    View view;
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);
    target.viewScroll = Utils.findRequiredViewAsType(source, R.id.view_scroll, "field 'viewScroll'", ViewGroup.class);
    // Bound as a plain View with no type check, unlike the typed fields around it.
    target.viewDeliveryAddressShort = Utils.findRequiredView(source, R.id.view_delivery_address_short, "field 'viewDeliveryAddressShort'");
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.textDeliveryAddress = Utils.findRequiredViewAsType(source, R.id.text_delivery_address, "field 'textDeliveryAddress'", TextView.class);
    target.textEmailTitle = Utils.findRequiredViewAsType(source, R.id.text_email_title, "field 'textEmailTitle'", TextView.class);
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.text_email, "field 'textEmail'", TextView.class);
    // Looked up untyped first so the same instance can be cast into the Button field and also
    // receive the click listener.
    view = Utils.findRequiredView(source, R.id.button_delivery_address_edit, "field 'buttonDeliveryAddressEdit' and method 'onDeliveryAddressEditClicked'");
    target.buttonDeliveryAddressEdit = Utils.castView(view, R.id.button_delivery_address_edit, "field 'buttonDeliveryAddressEdit'", Button.class);
    buttonDeliveryAddressEditView = view;
    // DebouncingOnClickListener suppresses a rapid repeat click, so a quick double tap reaches the
    // handler once; the anonymous class captures the constructor's target parameter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeliveryAddressEditClicked();
      }
    });
    target.viewDeliveryAddressFull = Utils.findRequiredView(source, R.id.view_delivery_address_full, "field 'viewDeliveryAddressFull'");
    target.editFirstName = Utils.findRequiredViewAsType(source, R.id.edit_first_name, "field 'editFirstName'", EditTextEx.class);
    target.editLastName = Utils.findRequiredViewAsType(source, R.id.edit_last_name, "field 'editLastName'", EditTextEx.class);
    target.editCountry = Utils.findRequiredViewAsType(source, R.id.edit_country, "field 'editCountry'", AutoCompleteTextViewEx.class);
    // The field is editAddressLine1 but the layout id is edit_autocomplete_address_line_1; the two
    // must not be assumed to match by name.
    target.editAddressLine1 = Utils.findRequiredViewAsType(source, R.id.edit_autocomplete_address_line_1, "field 'editAddressLine1'", AutoCompleteTextViewEx.class);
    target.editAddressLine2 = Utils.findRequiredViewAsType(source, R.id.edit_address_line_2, "field 'editAddressLine2'", EditTextEx.class);
    target.viewPostcode = Utils.findRequiredViewAsType(source, R.id.view_postcode, "field 'viewPostcode'", TextInputLayoutEx.class);
    target.editPostcode = Utils.findRequiredViewAsType(source, R.id.edit_postcode, "field 'editPostcode'", EditTextEx.class);
    target.editCity = Utils.findRequiredViewAsType(source, R.id.edit_city, "field 'editCity'", EditTextEx.class);
    target.viewState = Utils.findRequiredViewAsType(source, R.id.view_state, "field 'viewState'", TextInputLayoutEx.class);
    target.editState = Utils.findRequiredViewAsType(source, R.id.edit_state, "field 'editState'", AutoCompleteTextViewEx.class);
    // Each country-specific input is bound as a TextInputLayoutEx wrapper plus its inner field,
    // and the South Korea one also has a plain parent view.
    target.viewBrazilCpf = Utils.findRequiredViewAsType(source, R.id.view_brazil_cpf, "field 'viewBrazilCpf'", TextInputLayoutEx.class);
    target.editBrazilCpf = Utils.findRequiredViewAsType(source, R.id.edit_brazil_cpf, "field 'editBrazilCpf'", EditTextEx.class);
    target.viewSouthKoreaPcccParent = Utils.findRequiredView(source, R.id.view_south_korea_pccc_parent, "field 'viewSouthKoreaPcccParent'");
    target.viewSouthKoreaPccc = Utils.findRequiredViewAsType(source, R.id.view_south_korea_pccc, "field 'viewSouthKoreaPccc'", TextInputLayoutEx.class);
    target.editSouthKoreaPccc = Utils.findRequiredViewAsType(source, R.id.edit_south_korea_pccc, "field 'editSouthKoreaPccc'", EditTextEx.class);
    target.viewTurkeyIdentityNumber = Utils.findRequiredViewAsType(source, R.id.view_turkey_identity_number, "field 'viewTurkeyIdentityNumber'", TextInputLayoutEx.class);
    target.editTurkeyIdentityNumber = Utils.findRequiredViewAsType(source, R.id.edit_turkey_identity_number, "field 'editTurkeyIdentityNumber'", EditTextEx.class);
    target.viewEmail = Utils.findRequiredViewAsType(source, R.id.view_email, "field 'viewEmail'", TextInputLayoutEx.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'editEmail'", EditTextEx.class);
    // Same pattern as the edit button: one lookup feeds both the Button field and the listener.
    view = Utils.findRequiredView(source, R.id.button_next, "field 'buttonNext' and method 'onNextClicked'");
    target.buttonNext = Utils.castView(view, R.id.button_next, "field 'buttonNext'", Button.class);
    buttonNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Read into a local before the field is cleared so the nulling below still reaches the
    // fragment.
    DeliveryAddressFragment target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references stops the fragment from holding the view hierarchy after its views
    // are gone.
    target.scroll = null;
    target.viewScroll = null;
    target.viewDeliveryAddressShort = null;
    target.textName = null;
    target.textDeliveryAddress = null;
    target.textEmailTitle = null;
    target.textEmail = null;
    target.buttonDeliveryAddressEdit = null;
    target.viewDeliveryAddressFull = null;
    target.editFirstName = null;
    target.editLastName = null;
    target.editCountry = null;
    target.editAddressLine1 = null;
    target.editAddressLine2 = null;
    target.viewPostcode = null;
    target.editPostcode = null;
    target.editCity = null;
    target.viewState = null;
    target.editState = null;
    target.viewBrazilCpf = null;
    target.editBrazilCpf = null;
    target.viewSouthKoreaPcccParent = null;
    target.viewSouthKoreaPccc = null;
    target.editSouthKoreaPccc = null;
    target.viewTurkeyIdentityNumber = null;
    target.editTurkeyIdentityNumber = null;
    target.viewEmail = null;
    target.editEmail = null;
    target.buttonNext = null;

    // The listeners hold the captured fragment, so they are cleared from the views before the view
    // references themselves are dropped.
    buttonDeliveryAddressEditView.setOnClickListener(null);
    buttonDeliveryAddressEditView = null;
    buttonNextView.setOnClickListener(null);
    buttonNextView = null;
  }
}
