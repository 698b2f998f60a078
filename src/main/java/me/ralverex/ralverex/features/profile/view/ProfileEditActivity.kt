/*
 * Profile editing screen that acts as a passive view for ProfileEditPresenter. onCreate forwards
 * text edits, keyboard actions, gender picks and birthday focus to presenter callbacks, and builds
 * the gender dropdown. The presenter pushes stored values in through init, reads the fields back
 * with the getters and reports validation through the show*Error and showKeyboardFor* methods.
 * Birthday text is written and parsed with the same TimeUtils format, so a value set by init or
 * setBirthday reads back through getBirthday.
 */
package me.ralverex.ralverex.features.profile.view

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.annotation.StringRes
import butterknife.BindView
import butterknife.OnClick
import java.util.Calendar
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.AutoCompleteTextViewAdapter
import me.ralverex.ralverex.features.common.view.AutoCompleteTextViewEx
import me.ralverex.ralverex.features.common.view.BaseActivity
import me.ralverex.ralverex.features.common.view.EditTextEx
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.features.profile.presenter.ProfileEditPresenter
import me.ralverex.ralverex.features.profile.presenter.ProfileEditPresenterInterface
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.TimeUtils

class ProfileEditActivity : BaseActivity() {
    @BindView(R.id.edit_username)
    lateinit var editUsername: EditTextEx

    @BindView(R.id.edit_first_name)
    lateinit var editFirstName: EditTextEx

    @BindView(R.id.edit_last_name)
    lateinit var editLastName: EditTextEx

    @BindView(R.id.edit_gender)
    lateinit var editGender: AutoCompleteTextViewEx

    @BindView(R.id.edit_birthday)
    lateinit var editBirthday: EditTextEx

    @BindView(R.id.edit_email)
    lateinit var editEmail: EditTextEx

    @BindView(R.id.view_first_name)
    lateinit var viewFirstName: TextInputLayoutEx

    @BindView(R.id.view_last_name)
    lateinit var viewLastName: TextInputLayoutEx

    @BindView(R.id.view_email)
    lateinit var viewEmail: TextInputLayoutEx

    @BindView(R.id.view_username)
    lateinit var viewUsername: TextInputLayoutEx

    /**
     * Assigned only in createPresenter. The listeners read it lazily when events fire, so an event
     * before that call would throw UninitializedPropertyAccessException.
     */
    private lateinit var presenter: ProfileEditPresenterInterface
    /**
     * Holds the gender selection. Both init and getGender use its selectedItem, so it must exist
     * before init is called.
     */
    private lateinit var gendersAdapter: AutoCompleteTextViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.profile_edit, R.id.scroll)

        editUsername.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onUsernameChanged()
            }
        })

        editFirstName.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onFirstNameChanged()
            }
        })

        editLastName.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onLastNameChanged()
            }
        })

        editEmail.setListener(object : EditTextEx.SimpleListener() {
            override fun onTextChanged(edit: EditText) {
                presenter.onEmailChanged()
            }

            // Returning false lets the default editor-action handling run after the presenter has
            // been told about Done.
            override fun onEditorAction(edit: EditText, actionId: Int): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    presenter.onActionDoneClicked()

                return false
            }
        })

        editGender.setListener(object : EditTextEx.SimpleListener() {
            override fun onEditorAction(edit: EditText, actionId: Int): Boolean {
                // An actionId of 0 (IME_ACTION_UNSPECIFIED) is treated like Next, moving focus to
                // the birthday field.
                if (actionId == 0 || actionId == EditorInfo.IME_ACTION_NEXT)
                    editBirthday.requestFocus()

                return false
            }
        })
        gendersAdapter = AutoCompleteTextViewAdapter(
            editGender,
            listOf(ProfileType.Gender.Male, ProfileType.Gender.Female),
            onItemClickListener = { _, _, _, _ ->
                presenter.onGenderChanged()
            }
        )
        editGender.setAdapter(gendersAdapter)

        // Focusing the birthday field, for example by moving there from the gender field, opens
        // the presenter's birthday flow as a click does.
        editBirthday.setOnFocusChangeListener { editBirthday, hasFocus ->
            if (hasFocus)
                presenter.onBirthdayClicked()
        }
        // With no key listener the keyboard cannot edit the birthday text, so it changes only
        // through init or setBirthday.
        editBirthday.keyListener = null

        onViewCreationFinished()
    }

    override fun createPresenter(): ProfileEditPresenterInterface {
        presenter = ProfileEditPresenter()
        return presenter
    }

    /**
     * Null strings are passed through CommonUtils.safeString before display. A null birthday
     * leaves the field's current text unchanged instead of clearing it.
     */
    fun init(
        username: String?,
        firstName: String?,
        lastName: String?,
        gender: ProfileType.Gender?,
        birthday: Calendar?,
        email: String?
    ) {
        editUsername.setText(CommonUtils.safeString(username))
        editFirstName.setText(CommonUtils.safeString(firstName))
        editLastName.setText(CommonUtils.safeString(lastName))
        gendersAdapter.selectedItem = gender
        if (birthday != null)
            editBirthday.setText(TimeUtils.calendarToString(birthday, TimeUtils.DATE_FORMAT_YYYYMMDD, false))
        editEmail.setText(CommonUtils.safeString(email))
    }

    fun getUsername(): String {
        return CommonUtils.getTextViewText(editUsername)
    }

    fun getFirstName(): String {
        return CommonUtils.getTextViewText(editFirstName)
    }

    fun getLastName(): String {
        return CommonUtils.getTextViewText(editLastName)
    }

    fun getGender(): ProfileType.Gender? {
        // The adapter stores an untyped item, so it is cast back to the nullable gender type.
        return gendersAdapter.selectedItem as ProfileType.Gender?
    }

    /**
     * Empty text means no birthday and returns null. Any other text is parsed with the same format
     * and flag used when writing it, so a value written by init or setBirthday reads back the
     * same.
     */
    fun getBirthday(): Calendar? {
        return if (CommonUtils.getTextViewText(editBirthday).isEmpty()) null else TimeUtils.stringToCalendar(
            CommonUtils.getTextViewText(editBirthday),
            TimeUtils.DATE_FORMAT_YYYYMMDD,
            false
        )
    }

    fun setBirthday(birthday: Calendar?) {
        // Unlike init, this passes the calendar to calendarToString even when it is null.
        editBirthday.setText(TimeUtils.calendarToString(birthday, TimeUtils.DATE_FORMAT_YYYYMMDD, false))
    }

    fun setEmailEnabled(enabled: Boolean) {
        // Only toggles whether the email field is enabled; its text is left as it is.
        editEmail.isEnabled = enabled
    }

    fun getEmail(): String {
        return CommonUtils.getTextViewText(editEmail)
    }

    @OnClick
    fun onBirthdayClicked() {
        // Forwards to the same presenter callback as the birthday focus listener.
        presenter.onBirthdayClicked()
    }

    @OnClick
    fun onSaveClicked() {
        // Validation and saving happen in the presenter, which reads the values back through the
        // getters above.
        presenter.onSaveClicked()
    }

    @OnClick
    fun onAccountRemoveClicked() {
        // The removal request is handed straight to the presenter's onProfileRemoveClicked, with
        // no confirmation step in this activity.
        presenter.onProfileRemoveClicked()
    }

    fun showFirstNameError(@StringRes error: Int?) {
        // The nullable string resource id is passed unchanged to the matching TextInputLayoutEx;
        // the last-name and email variants below work the same way.
        viewFirstName.setError(error)
    }

    fun showLastNameError(@StringRes error: Int?) {
        viewLastName.setError(error)
    }

    fun showEmailError(@StringRes error: Int?) {
        viewEmail.setError(error)
    }

    fun showKeyboardForFirstName() {
        // The keyboard request goes through CommonUtils.postShowSoftKeyboard for the first-name
        // field; the last-name and email variants below target their own fields.
        CommonUtils.postShowSoftKeyboard(editFirstName)
    }

    fun showKeyboardForLastName() {
        CommonUtils.postShowSoftKeyboard(editLastName)
    }

    fun showKeyboardForEmail() {
        CommonUtils.postShowSoftKeyboard(editEmail)
    }
}
