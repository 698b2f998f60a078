/*
 * Drives the profile edit screen: it fills the form from the shared profile model, checks the
 * required fields, and sends an update request whose outcome either closes the screen or shows a
 * retryable error. onViewCreationStarted must run before any other callback, because it sets
 * activity and profile and registers the listener. Save first marks empty fields, then aborts
 * whatever the profile is running and starts an update. It then records for analytics which fields
 * differ from the stored data, whether or not the request was sent. Removal happens on a separate
 * screen, and its OK result is passed back to this screen's caller before this screen finishes.
 */
package me.ralverex.ralverex.features.profile.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.app.DatePickerDialog
import android.widget.DatePicker
import com.google.android.material.datepicker.MaterialStyledDatePickerDialog
import java.util.Calendar
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.common.presenter.Requests
import me.ralverex.ralverex.features.profile.model.Profile
import me.ralverex.ralverex.features.profile.view.ProfileEditActivity
import me.ralverex.ralverex.features.profile.view.ProfileRemoveActivity
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.TimeUtils

class ProfileEditPresenter : BasePresenter(), ProfileEditPresenterInterface {
    private lateinit var activity: ProfileEditActivity
    private lateinit var profile: Profile
    /**
     * The profile is shared, so it can report events for other requests. Each callback returns
     * early unless the profile is in the UpdateProfile state, so only this screen's update closes
     * it or shows an error here.
     */
    private val profileListener = object : RequestBase.Listener {
        override fun onStateUpdatedWithoutError() {
            if (profile.state != Profile.State.UpdateProfile) return

            activity.finish()
        }

        override fun onError(error: RequestError) {
            if (profile.state != Profile.State.UpdateProfile) return

            // Retry re-runs the whole save path, so validation and analytics repeat with the
            // current field values.
            activity.showErrorSnackBarWithRetryOnNetworkError(error) { onActionDoneClicked() }
        }

        override fun updateProgress() { updateProgressVisibility() }
    }


    override fun onViewCreationStarted(savedInstanceState: Bundle?) {
        super.onViewCreationStarted(savedInstanceState)

        activity = getActivity() as ProfileEditActivity

        // The profile comes from the app injector, not from a per-screen restored view model like
        // the one ProfileRemovePresenter uses.
        profile = App.injector.profile

        registerRequestListener(profile, profileListener)
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        val data = profile.data

        // Fill the fields from the profile only on first creation; restored state keeps the user's edits
        if (savedInstanceState == null) {
            data!!.apply {
                activity.init(username, firstName, lastName, gender, birthday, email)
            }
        }

        // Email is editable only when CommonUtils reports the stored email as empty. data must be
        // non-null here, or the !! throws.
        activity.setEmailEnabled(CommonUtils.isStringEmpty(data!!.email))
    }

    override fun isContentViewHiddenInitial(): Boolean = false

    override fun onBirthdayClicked() {
        // The picker allows dates from exactly 120 years before now up to now. With no birthday
        // entered, it opens at today.
        val dateNow = Calendar.getInstance()
        val minimumDate = TimeUtils.cloneCalendar(dateNow).apply {
            add(Calendar.YEAR, -120)
        }
        val maximumDate = TimeUtils.cloneCalendar(dateNow)
        val initialDate = activity.getBirthday() ?: dateNow

        // monthOfYear uses the same zero-based numbering as the Calendar.MONTH value passed in
        // below. TimeUtils turns the picked day into a GMT0 calendar.
        val dateSetListener = DatePickerDialog.OnDateSetListener { _: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int ->
            activity.setBirthday(TimeUtils.createCalendarTimezoneGMT0(year, monthOfYear, dayOfMonth))
        }

        MaterialStyledDatePickerDialog(
            activity, R.style.DatePickerApp_LightBg, dateSetListener,
            initialDate.get(Calendar.YEAR), initialDate.get(Calendar.MONTH), initialDate.get(Calendar.DAY_OF_MONTH)
        ).apply {
            // Limits are set on the inner DatePicker before show(), so the dialog opens already
            // bounded.
            datePicker.minDate = minimumDate.timeInMillis
            datePicker.maxDate = maximumDate.timeInMillis
            show()
        }
    }

    override fun onUsernameChanged() { }

    /**
     * Editing a field clears its required-field error. Username and gender have no error to clear,
     * so their handlers are empty.
     */
    override fun onFirstNameChanged() {
        activity.showFirstNameError(null)
    }

    override fun onLastNameChanged() {
        activity.showLastNameError(null)
    }

    override fun onGenderChanged() { }

    override fun onEmailChanged() {
        activity.showEmailError(null)
    }

    override fun onActionDoneClicked() {
        onSaveClicked()
    }

    override fun onSaveClicked() {
        updateErrors()

        // The request is sent only when first name, last name and email are all non-empty.
        // Username, gender and birthday may be blank or null.
        if (activity.getFirstName().isNotEmpty() && activity.getLastName().isNotEmpty() && activity.getEmail().isNotEmpty()) {
            profile.abort()
            profile.requestUpdateProfile(
                username = activity.getUsername(),
                firstName = activity.getFirstName(),
                lastName = activity.getLastName(),
                gender = activity.getGender(),
                birthday = activity.getBirthday(),
                email = activity.getEmail()
            )
        }

        // Each flag is set only for a field whose current value differs from the stored data.
        // Unchanged fields are never flagged.
        analytics.startEditProfile()
        val data = profile.data
        if (activity.getUsername() != data!!.username) analytics.setEditProfileNicknameEdited(true)
        if (activity.getFirstName() != data.firstName) analytics.setEditProfileNameEdited(true)
        if (activity.getLastName() != data.lastName) analytics.setEditProfileSurnameEdited(true)
        if (activity.getGender() != data.gender) analytics.setEditProfileGenderEdited(true)
        // Birthdays are compared as yyyyMMdd strings, so two calendars on the same day at
        // different times count as unchanged.
        if (TimeUtils.calendarToString(activity.getBirthday(), TimeUtils.DATE_FORMAT_YYYYMMDD, false) !=
            TimeUtils.calendarToString(data.birthday, TimeUtils.DATE_FORMAT_YYYYMMDD, false)) {
            analytics.setEditProfileBirthdayEdited(true)
        }
        if (activity.getEmail() != data.email) analytics.setEditProfileEmailEdited(true)
        analytics.sendEditProfile()
    }

    /**
     * Marks every empty required field, then moves the keyboard to the first empty one in form
     * order: first name, last name, email. Example: first name filled and the other two empty
     * gives two errors and focuses last name.
     */
    private fun updateErrors() {
        if (activity.getFirstName().isEmpty()) activity.showFirstNameError(R.string.profile_edit_field_required)
        if (activity.getLastName().isEmpty()) activity.showLastNameError(R.string.profile_edit_field_required)
        if (activity.getEmail().isEmpty()) activity.showEmailError(R.string.profile_edit_field_required)

        when {
            activity.getFirstName().isEmpty() -> activity.showKeyboardForFirstName()
            activity.getLastName().isEmpty() -> activity.showKeyboardForLastName()
            activity.getEmail().isEmpty() -> activity.showKeyboardForEmail()
        }
    }

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        // The small progress shows only while the profile is busy with this screen's update, not
        // with other profile requests.
        activity.setProgressDialogSmallVisibility(profile.state == Profile.State.UpdateProfile && profile.isUpdating)
    }

    override fun onProfileRemoveClicked() {
        startActivityForResult(Intent(context, ProfileRemoveActivity::class.java), Requests.REQUEST_PROFILE_REMOVE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Only an OK result from the removal screen forwards a profileRemoved extra to this
        // screen's caller and closes the screen. Cancelling removal leaves the edit form open.
        if (requestCode == Requests.REQUEST_PROFILE_REMOVE && resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("profileRemoved", true))
            activity.finish()
        }
    }
}
