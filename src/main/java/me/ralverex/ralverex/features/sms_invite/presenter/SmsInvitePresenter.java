/*
 * Drives the SMS-invite screen. It loads device contacts through a Contacts view model, keeps its
 * own copy in contactsList, and pushes that list or a filtered subset to SmsInviteActivity. The
 * model reports back through contactsListener: a finished load rebuilds contactsList and redraws
 * the screen, and a permission error starts the READ_CONTACTS prompt, whose answer returns to
 * onRequestPermissionsResultSafe. Selection lives in the model, and inviting is allowed only once
 * the selected count reaches the configured preselected size. Inviting opens the default SMS app
 * with every selected number, and the screen finishes when that app returns.
 */
package me.ralverex.ralverex.features.sms_invite.presenter;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Filter;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.model.Config;
import me.ralverex.ralverex.features.common.model.RequestBase;
import me.ralverex.ralverex.features.common.model.dto.Currency;
import me.ralverex.ralverex.features.common.model.utils.RequestError;
import me.ralverex.ralverex.features.common.presenter.BasePresenter;
import me.ralverex.ralverex.features.common.presenter.Requests;
import me.ralverex.ralverex.features.common.presenter.SearchFeature;
import me.ralverex.ralverex.features.common.presenter.SearchPresenterInterface;
import me.ralverex.ralverex.features.common.view.Toast;
import me.ralverex.ralverex.features.common.view.utils.Formatter;
import me.ralverex.ralverex.features.sms_invite.model.Contact;
import me.ralverex.ralverex.features.sms_invite.model.Contacts;
import me.ralverex.ralverex.features.sms_invite.view.SmsInviteActivity;
import me.ralverex.ralverex.utils.CommonUtils;

public class SmsInvitePresenter extends BasePresenter implements SmsInvitePresenterInterface, SearchPresenterInterface
{
  /**
   * Request code for the READ_CONTACTS prompt; onRequestPermissionsResultSafe acts only on results
   * that carry this value.
   */
  private static final int REQUEST_CONTACTS = 1;

  private Config config;
  private Contacts contacts;
  private SmsInviteActivity activity;
  /**
   * Presenter-side copy of the model's contacts, shown whenever the search is empty; setContacts
   * always rebuilds it as a new list.
   */
  private List contactsList;
  private SearchFeature searchFeature;

/*------------------------------------------------------------Creation-----------------------------------------------------------*/
           @Override public void onViewCreationStarted(Bundle savedInstanceState) {
    super.onViewCreationStarted(savedInstanceState);
    contacts = restoreOrCreateViewModel("Contacts", Contacts::new);
    config = App.getInjector().getConfig();
    // Registered before any request is made, so load, error and progress updates from contacts
    // reach this presenter.
    registerRequestListener(contacts, contactsListener);
    searchFeature = new SearchFeature(this);

    // Builds the list only when none exists yet; later loads refresh it through contactsListener.
    if (contactsList == null) {setContacts();}
  }

           @Override public void onViewCreationFinished(Bundle savedInstanceState) {
    super.onViewCreationFinished(savedInstanceState);

    // activity is first assigned here, so anything that touches it, such as updateView, must not
    // run before this point.
    activity = (SmsInviteActivity)getActivity();
    activity.setTitle(String.format(activity.getString(R.string.sms_invite_title), Formatter.formatIntegerNumber(config.getSmsInvite().getPreselectedSize())));

    searchFeature.onViewCreationFinished();
    // The system permission prompt is allowed only on a fresh start with no saved state, so a
    // recreated screen does not ask again.
    requestPhoneContacts(savedInstanceState == null);
    // Draws from what the model already holds, without waiting for the load started above.
    updateView();
  }

           @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any return from the SMS app closes this screen, whatever resultCode says.
    if (requestCode == Requests.REQUEST_SMS_INVITE) {activity.finish();}
  }

           @Override public void onResume() {
    super.onResume();

    // Reloads without prompting, so changes made while the screen was paused are picked up.
    if (Contacts.isAccessContactsPermissionGranted()) {requestPhoneContacts(false);}
  }

           @Override public void onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    searchFeature.onCreateOptionsMenu(menu);
  }

           @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The base class sees the item only when the search feature returns true; otherwise false is
    // returned and handling stops here.
    return searchFeature.onOptionsItemSelected(item) ? super.onOptionsItemSelected(item) : false;
  }

           @Override public boolean onBackPressed() {
    // Back goes to the base class only when the search feature does not consume it, for example
    // when it has nothing open to close.
    return searchFeature.onBackPressed() ? super.onBackPressed() : false;
  }

           @Override public boolean onFinishingAfterBackPress() {
    super.onFinishingAfterBackPress();
    getAnalytics().smsInviteContactsCloseClicked();
    return true;
  }

/*-------------------------------------------------------------Search------------------------------------------------------------*/
           @Override public void onSearchTextChanged() {
    filter();
    // Scrolls back to the top so the new results start from the first row.
    activity.resetScrolling();
  }

           @Override public void onSearchStateChanged(boolean open) {
  }

  private void filter()
  {
    // Filter runs performFiltering on a worker thread and publishes on the UI thread, so results
    // arrive asynchronously.
    filter.filter(searchFeature.getSearch());
  }

  private final Filter filter = new Filter() {
             @Override protected FilterResults performFiltering(CharSequence filterString) {
      FilterResults filterResults = new FilterResults();
      // An empty search leaves values null, which publishResults treats as showing every contact.
      if (!CommonUtils.isStringEmpty(filterString))
      {
        filterResults.values = contacts.find(filterString.toString());
      }
      return filterResults;
    }

             @Override protected void publishResults(CharSequence filterString, FilterResults filterResults) {
      // Null values mean the full contactsList; otherwise the matches from contacts.find are
      // shown.
      activity.showContacts(filterResults.values != null ? (List)filterResults.values : contactsList);
      // Must run after showContacts, because it reads the adapter's new item count.
      updateVisibility();
    }
  };

  private void setContacts()
  {
    // Copies into a new list so the adapter never holds the model's own list, and a model with no
    // contacts yet gives an empty list instead of null.
    contactsList = contacts.getContacts() == null ? new ArrayList<>() : new ArrayList<>(contacts.getContacts());
  }

/*-------------------------------------------------------------Events------------------------------------------------------------*/
           @Override public void onContactSelectionChanged(Contact contact) {
    // Toggles the selection: the new state is the inverse of the current state for this contact
    // id.
    contacts.changeContactSelection(!contacts.isContactSelected(contact.getContactId()), contact.getContactId());
    updateInviteButton();
  }

           @Override public boolean isContactSelected(int contactId) {
    return contacts.isContactSelected(contactId);
  }

           @Override public void onInviteClicked() {
    // Below the threshold nothing is sent, but the analytics event at the end still fires with the
    // counts.
    if (contacts.getSelectedContactsNumber() >= config.getSmsInvite().getPreselectedSize()) {
      try {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        StringBuilder phones = new StringBuilder("smsto:");
        List selectedContacts = contacts.getSelectedContacts();
        // Joins the numbers with ";" and adds none after the last, so contacts 111 and 222 give
        // "smsto:111;222".
        for (int i = 0; i < selectedContacts.size(); i++)
        {
          phones.append(((Contact)selectedContacts.get(i)).getPhoneNumber());
          if (i != selectedContacts.size()-1)
          {
            phones.append(";");
          }
        }
        smsIntent.setData(Uri.parse(phones.toString()));
        // The message is filled with the invite URL from the launching intent's "inviteFriendUrl"
        // extra and the registration bonus, formatted in USD without a fraction.
        smsIntent.putExtra("sms_body", String.format(getContext().getString(R.string.invite_friends_send_link_message), getIntent().getStringExtra("inviteFriendUrl"), Formatter.formatPriceWithoutFraction(App.getInjector().getConfig().getInviteFriends().getBonusPointsForRegistrationInUsd(), Currency.getUSD())));

        String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(App.getInjector().getApplicationContext());
        if (defaultSmsPackage == null)
        {
          // No default SMS app: nothing to send through, and no analytics event either
          Toast.showToast(R.string.sms_invite_error_no_sms_app, true);
          return;
        }
        // Restricts the intent to the default SMS app, so no chooser is shown.
        smsIntent.setPackage(defaultSmsPackage);
        startActivityForResult(smsIntent, Requests.REQUEST_SMS_INVITE);
        // Progress stays visible until the SMS app returns and onActivityResult finishes the
        // screen.
        activity.setProgressDialogSmallVisibility(true);
      }
      catch (ActivityNotFoundException anfe)
      {
        Toast.showToast(R.string.sms_invite_error_no_sms_app, true);
      }
    }
    // Reports whether the threshold was met, together with the selection counts and percentages
    // the model tracks.
    getAnalytics().smsInviteContactsInviteClicked(contacts.getSelectedContactsNumber() >= config.getSmsInvite().getPreselectedSize(), contacts.getSelectedContactsNumber(), contacts.getChangedSelectionContactsNumber(), contacts.getUnselectedContactsNumber(), contacts.getAddedSelectedContactsNumber(), contacts.getChangedSelectionContactsPercent(), contacts.getUnselectedContactsPercent(), contacts.getAddedSelectedContactsPercent());
  }


/*--------------------------------------------------------------View-------------------------------------------------------------*/
  private void updateView()
  {
    // With an active search the filter redraws the list asynchronously; otherwise the full list is
    // shown at once.
    if (searchFeature.getSearch().isEmpty())
    {
      activity.showContacts(contactsList);
    }
    else
    {
      filter();
    }
    updateInviteButton();
    updateVisibility();
  }

  private void updateVisibility()
  {
    // Content is visible once the model has loaded contacts, even if that list is empty.
    activity.setContentVisibility(contacts.getContacts() != null);
    if (Contacts.isAccessContactsPermissionGranted())
    {
      // The not-found state replaces the list only when a search is typed and yields no rows; an
      // empty contact book with no search still shows the content state.
      if (!CommonUtils.isStringEmpty(searchFeature.getSearch()) && activity.isAdapterEmpty())
      {
        activity.show(SmsInviteActivity.ContentType.SearchResultsNotFound);
      }
      else
      {
        activity.show(SmsInviteActivity.ContentType.Content);
      }
    }
    else
    {
      activity.show(SmsInviteActivity.ContentType.NoPermission);
    }
    // Search is offered only when permission is granted and at least one row is shown.
    searchFeature.setVisibility(Contacts.isAccessContactsPermissionGranted() && !activity.isAdapterEmpty());
  }

  private void updateInviteButton()
  {
    // With a preselected size of 5, four selected contacts keep the button disabled, and the label
    // receives 4 and 5.
    activity.setInviteButtonEnabled(contacts.getSelectedContactsNumber() >= config.getSmsInvite().getPreselectedSize());
    activity.updateInviteButton(contacts.getSelectedContactsNumber(), config.getSmsInvite().getPreselectedSize());
  }

  @Override
  public void updateProgressVisibility()
  {
    super.updateProgressVisibility();
    // The initial progress shows only during the first load, when nothing is loaded yet and the
    // model is updating; later reloads keep the list on screen.
    setInitialProgressVisibility(contacts.getContacts() == null && contacts.isUpdating());
  }

/*-----------------------------------------------------------Permission----------------------------------------------------------*/
           @Override public void onRequestPermissionsResultSafe(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResultSafe(requestCode, permissions, grantResults);

    if (requestCode == REQUEST_CONTACTS)
    {
      // An empty grantResults, as when the prompt is interrupted, is treated as a denial.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
      {
        requestPhoneContacts(true);
      }
      // Runs on both grant and denial, so the screen switches between the NoPermission and content
      // states.
      updateVisibility();
    }
  }

  private void requestReadContactsPermission()
  {
    // The answer arrives in onRequestPermissionsResultSafe under REQUEST_CONTACTS.
    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
  }

  private void requestPhoneContacts(boolean requestSystemPermission)
  {
    // The outcome arrives later through contactsListener rather than being returned here.
    contacts.requestPhoneContacts(requestSystemPermission);
  }

/*-------------------------------------------------------------Listeners-----------------------------------------------------------*/
  private final RequestBase.Listener contactsListener = new RequestBase.Listener()
  {
             @Override public void onStateUpdatedNotUpdating() {
      // Rebuilds contactsList before redrawing so updateView shows the freshly loaded contacts.
      setContacts();
      updateView();
    }

             @Override public void onError(RequestError error) {
      // Other error types are ignored here.
      if (error.getErrorType() == Contacts.Error.ReadContactsPermissionRequired)
      {
        requestReadContactsPermission();
      }
    }

             @Override public void updateProgress() {updateProgressVisibility();}
  };
}
