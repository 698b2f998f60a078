/*
 * Renders contacts as checkable rows in a vertical RecyclerView. The adapter holds only the list
 * it was last given; each bind asks Listener whether the row's contact is checked. A row tap flips
 * the checkbox at once and reports the contact to Listener, which owns the real selection. The
 * constructor attaches the adapter to the RecyclerView with a linear layout and extra spacing
 * around the first and last rows.
 */
package me.ralverex.ralverex.features.sms_invite.view;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.utils.ImageUtils;
import me.ralverex.ralverex.features.sms_invite.model.Contact;
import me.ralverex.ralverex.utils.CommonUtils;

public class SmsInviteContactsAdapter extends RecyclerView.Adapter<SmsInviteContactsAdapter.ContactViewHolder>
{
  private final Listener listener;
  /**
   * Starts empty so getItemCount works before the first update.
   */
  private List contacts = new ArrayList<>();

  /**
   * Implemented in SmsInviteActivity, which forwards both calls to the presenter.
   */
  interface Listener
  {
    void onContactClicked(Contact contact);
    boolean isContactSelected(int contactId);
  }

  SmsInviteContactsAdapter(RecyclerView recyclerView, Listener listener)
  {
    this.listener = listener;
    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    recyclerView.setAdapter(this);
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
    {
                   @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        // Views without an adapter position, such as ones being removed, get no extra space.
        if (position != RecyclerView.NO_POSITION)
        {
          // Adds 8 dp above the first row and 84 dp below the last; a one-row list gets both, and
          // rows in between get none.
          outRect.set(0, CommonUtils.dpToPx(view.getContext(), position == 0 ? 8 : 0), 0, CommonUtils.dpToPx(view.getContext(), position == getItemCount() - 1 ? 84 : 0));
        }
      }
    });
  }

  void update(List contacts)
  {
    this.contacts = contacts;
    // Every row rebinds, since notifyDataSetChanged carries no details of what changed.
    notifyDataSetChanged();
  }

           @Override public int getItemCount() {return contacts.size();}

           @Override
  public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_invite_contact, parent, false));
  }

           @Override public void onBindViewHolder(ContactViewHolder viewHolder, int position) {
    viewHolder.populate(position);
  }


  class ContactViewHolder extends RecyclerView.ViewHolder
  {
    @BindView(R.id.image_profile) ImageView imageProfile;
    @BindView(R.id.check_name) CheckBox checkName;
    @BindView(R.id.divider) View divider;
    private Contact contact;

    ContactViewHolder(View view)
    {
      super(view);
      ButterKnife.bind(this, view);
    }

    void populate(int position)
    {
      // The holder keeps its contact, so a later click reports the contact bound last rather than
      // one looked up by a stale position.
      contact = (Contact)contacts.get(position);
      ImageUtils.loadUri(imageProfile, contact.getPhotoUri(), R.drawable.birthdays_profile);
      checkName.setText(contact.getName());
      // The checked state is read again on every bind, so recycled rows never keep another
      // contact's checkbox state.
      checkName.setChecked(listener.isContactSelected(contact.getContactId()));
      // The last row has no divider.
      divider.setVisibility(position != getItemCount()-1 ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.view_item) void onContactClicked()
    {
      // Flipping the box first gives immediate feedback; the listener then toggles the stored
      // selection, so the two stay in step.
      checkName.toggle();
      listener.onContactClicked(contact);
    }
  }
}
