/*
 * Screen that shows build, identity and A/B details and passes taps on to a presenter.
 * createPresenter() stores the presenter in a field that every tap handler calls into. Each
 * handler first asks checkClick() and returns without reaching the presenter when it answers true.
 * Data flows the other way through the public setters, which write labelled text into the bound
 * views or show and hide the access-token and user-id rows.
 */
package me.ralverex.ralverex.features.dev.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import butterknife.BindView
import butterknife.OnCheckedChanged
import butterknife.OnClick

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.BaseActivity
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.dev.presenter.DevPresenter
import me.ralverex.ralverex.features.dev.presenter.DevPresenterInterface

/**
 * Lint's SetTextI18n check is silenced because the plain setters below put concatenated English
 * literals straight into TextViews.
 */
@SuppressLint("SetTextI18n")
class DevActivity : BaseActivity() {

    /**
     * These lateinit views are bound by ButterKnife; reading one before binding throws
     * UninitializedPropertyAccessException.
     */
    @BindView(R.id.text_segment)
    lateinit var textSegment: TextView

    @BindView(R.id.text_version_name)
    lateinit var textVersionName: TextView

    @BindView(R.id.text_package_name)
    lateinit var textPackageName: TextView

    @BindView(R.id.text_uuid)
    lateinit var textUuid: TextView

    @BindView(R.id.button_access_token_copy)
    lateinit var buttonAccessTokenCopy: Button

    @BindView(R.id.text_access_token)
    lateinit var textAccessToken: TextView

    @BindView(R.id.button_user_id_copy)
    lateinit var buttonUserIdCopy: Button

    @BindView(R.id.text_user_id)
    lateinit var textUserId: TextView

    @BindView(R.id.button_device_id_copy)
    lateinit var buttonDeviceIdCopy: Button

    @BindView(R.id.text_device_id)
    lateinit var textDeviceId: TextView

    @BindView(R.id.check_analytics_events_logging)
    lateinit var checkAnalyticsEventsLogging: CheckBox

    /**
     * Assigned only in createPresenter(); a handler that ran before that call would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: DevPresenterInterface

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content view is set before onViewCreationFinished(), so that step runs against the
        // inflated dev layout.
        setContentView(R.layout.dev)
        onViewCreationFinished()
    }

    override fun createPresenter(): DevPresenterInterface {
        presenter = DevPresenter()
        return presenter
    }

    fun setSegment(segment: Int) {
        // For example, segment 3 shows as "A/B segment: 3".
        textSegment.text = "A/B segment: $segment"
    }

    fun setVersionName(versionName: String) {
        textVersionName.text = "Version name: $versionName"
    }

    fun setPackageName(packageName: String) {
        textPackageName.text = "Package name: $packageName"
    }

    fun setUuid(uuid: String) {
        // The label is appended between setInterBoldTypeface() and unsetTypeface(), and the value
        // after it. The newline puts the UUID on its own line. The other spanned setters below
        // follow the same pattern.
        textUuid.text = SpannedStringBuilder(context)
            .setInterBoldTypeface()
            .append("UUID:\n")
            .unsetTypeface()
            .append(uuid)
            .build()
    }

    fun setAccessToken(accessToken: String) {
        textAccessToken.text = SpannedStringBuilder(context)
            .setInterBoldTypeface()
            .append("Access Token:\n")
            .unsetTypeface()
            .append(accessToken)
            .build()
    }

    /**
     * The Long is turned into text with toString(), so 42 shows as "User ID:" with 42 on the next
     * line.
     */
    fun setUserId(userId: Long) {
        textUserId.text = SpannedStringBuilder(context)
            .setInterBoldTypeface()
            .append("User ID:\n")
            .unsetTypeface()
            .append(userId.toString())
            .build()
    }

    fun setAccessTokenVisibility(visible: Boolean) {
        // GONE, not INVISIBLE, so a hidden row also gives up its layout space. The text and its
        // copy button always change together.
        textAccessToken.visibility = if (visible) View.VISIBLE else View.GONE
        buttonAccessTokenCopy.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setUserIdVisibility(visible: Boolean) {
        textUserId.visibility = if (visible) View.VISIBLE else View.GONE
        buttonUserIdCopy.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setDeviceId(accessToken: String) {
        textDeviceId.text = SpannedStringBuilder(context)
            .setInterBoldTypeface()
            .append("Device Id (ANDROID_ID):\n")
            .unsetTypeface()
            .append(accessToken)
            .build()
    }

    @OnClick
    fun onAbTestsClicked() {
        // A true result from checkClick() drops the tap before the presenter sees it; the same
        // gate opens every handler below.
        if (checkClick()) return
        presenter.onAbTestsClicked()
    }

    @OnClick
    fun onAnalyticsEventsClicked() {
        if (checkClick()) return
        presenter.onAnalyticsEventsClicked()
    }

    @OnCheckedChanged
    fun onAnalyticsEventsLoggingCheckedChanged() {
        // By the time this runs the box has already toggled, so when checkClick() returns true the
        // toggle is undone to keep the shown state in line with the presenter.
        if (checkClick()) {
            checkAnalyticsEventsLogging.isChecked = !checkAnalyticsEventsLogging.isChecked
            return
        }
        presenter.onAnalyticsEventsLoggingCheckedChanged()
    }

    /**
     * Reads the box as it is now; inside the checked-changed handler this is already the toggled
     * value.
     */
    fun isAnalyticsEventsLoggingChecked() = checkAnalyticsEventsLogging.isChecked

    fun setAnalyticsEventsLoggingChecked(checked: Boolean) {
        // Sets the shown state directly, without going through checkClick().
        checkAnalyticsEventsLogging.isChecked = checked
    }

    @OnClick
    fun onUuidCopyClicked() {
        if (checkClick()) return
        presenter.onUuidCopyClicked()
    }

    @OnClick
    fun onAccessTokenCopyClicked() {
        if (checkClick()) return
        presenter.onAccessTokenCopyClicked()
    }

    @OnClick
    fun onUserIdCopyClicked() {
        if (checkClick()) return
        presenter.onUserIdCopyClicked()
    }

    @OnClick
    fun onDeviceIdCopyClicked() {
        if (checkClick()) return
        presenter.onDeviceIdCopyClicked()
    }

    @OnClick
    fun onRestartClicked() {
        if (checkClick()) return
        presenter.onRestartClicked()
    }

    @OnClick
    fun onExportInternalStorageClicked() {
        if (checkClick()) return
        presenter.onExportInternalStorageClicked()
    }

    @OnClick
    fun onImportInternalStorageClicked() {
        if (checkClick()) return
        presenter.onImportInternalStorageClicked()
    }

}
