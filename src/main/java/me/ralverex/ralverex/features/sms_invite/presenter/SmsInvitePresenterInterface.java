/*
 * Actions SmsInviteActivity forwards from its contact rows and invite button: toggling a contact,
 * checking selection by id and starting the invite.
 */
package me.ralverex.ralverex.features.sms_invite.presenter;

import me.ralverex.ralverex.features.common.presenter.PresenterInterface;
import me.ralverex.ralverex.features.sms_invite.model.Contact;

public interface SmsInvitePresenterInterface extends PresenterInterface
{
  void onContactSelectionChanged(Contact contact);
  boolean isContactSelected(int contactId);
  void onInviteClicked();
}
