/*
 * Shows the invite screen: a contact list, a not-found panel and an invite button, all driven by
 * SmsInvitePresenter. Beyond its views and the adapter, the activity keeps no state. Row clicks
 * and button clicks go to the presenter, which answers by calling showContacts, show and the
 * invite button setters. Rows read their checked state back from the presenter, so selection is
 * held in one place.
 */
package me.ralverex.ralverex.features.sms_invite.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.List;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.BaseActivity;
import me.ralverex.ralverex.features.common.view.utils.Formatter;
import me.ralverex.ralverex.features.common.view.utils.RecyclerViewUtils;
import me.ralverex.ralverex.features.sms_invite.model.Contact;
import me.ralverex.ralverex.features.sms_invite.presenter.SmsInvitePresenter;
import me.ralverex.ralverex.features.sms_invite.presenter.SmsInvitePresenterInterface;

public class SmsInviteActivity extends BaseActivity
{
  @BindView(R.id.list) RecyclerView list;
  @BindView(R.id.view_search_results_not_found) View viewSearchResultsNotFound;
  @BindView(R.id.button_invite) Button buttonInvite;
  private SmsInvitePresenterInterface presenter;
  private SmsInviteContactsAdapter adapter;

  public enum ContentType
  {
    Content,
    SearchResultsNotFound,
    NoPermission
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sms_invite, R.id.view_content);

    // The adapter forwards row clicks and checked-state queries to the presenter instead of
    // keeping selection itself.
    adapter = new SmsInviteContactsAdapter(list, new SmsInviteContactsAdapter.Listener()
    {
               @Override public void onContactClicked(Contact contact) {
        presenter.onContactSelectionChanged(contact);
      }

               @Override public boolean isContactSelected(int contactId) {
        return presenter.isContactSelected(contactId);
      }
    });

    // Runs only after the adapter exists, so presenter code reached from here can already use
    // showContacts and isAdapterEmpty.
    onViewCreationFinished();
  }

           @Override protected SmsInvitePresenterInterface createPresenter() {
    // Keeps a typed reference for the adapter callbacks and the button click while handing the
    // same instance to the base class.
    return presenter = new SmsInvitePresenter();
  }

  /**
   * Switches only between the list and the not-found panel; other parts of the screen are left
   * alone.
   */
  public void show(ContentType contentType)
  {
    if (contentType == ContentType.Content)
    {
      list.setVisibility(View.VISIBLE);
      viewSearchResultsNotFound.setVisibility(View.GONE);
    }
    else if (contentType == ContentType.SearchResultsNotFound)
    {
      list.setVisibility(View.GONE);
      viewSearchResultsNotFound.setVisibility(View.VISIBLE);
    }
    else if (contentType == ContentType.NoPermission)
    {
      list.setVisibility(View.VISIBLE);
      viewSearchResultsNotFound.setVisibility(View.GONE);
    }
  }

  /**
   * Replaces the whole list in the adapter.
   */
  public void showContacts(List contacts) {adapter.update(contacts);}

  /**
   * Reflects the list last passed to showContacts, so during a search it counts matches, not all
   * contacts.
   */
  public boolean isAdapterEmpty() {return adapter.getItemCount() == 0;}

  public void setInviteButtonEnabled(boolean enabled) {buttonInvite.setEnabled(enabled);}

  public void updateInviteButton(int selectedContactsNumber, int preselectedSize)
  {
    // The label gets the selected count and the required count, both formatted as integers.
    buttonInvite.setText(String.format(getString(R.string.sms_invite_button), Formatter.formatIntegerNumber(selectedContactsNumber), Formatter.formatIntegerNumber(preselectedSize)));
  }

  public void resetScrolling() {RecyclerViewUtils.resetScrolling(list);}

/*-------------------------------------------------------------Events-----------------------------------------------------------*/
  @OnClick(R.id.button_invite) void onInviteClicked() {presenter.onInviteClicked();}
}
