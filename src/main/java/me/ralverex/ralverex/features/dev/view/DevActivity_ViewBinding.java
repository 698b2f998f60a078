/*
 * Wires a DevActivity to its layout. The constructor stores seven text views, one checkbox and
 * three buttons in the activity's fields, and attaches listeners to the checkbox and nine buttons
 * that call the activity's handler methods. Each view with a listener is also kept in a field of
 * this binding, so unbind can detach its listener after the activity's fields are cleared.
 * Construct one binding per layout and call unbind once.
 */
package me.ralverex.ralverex.features.dev.view;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class DevActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; while it is non-null the binding is still active.
     */
    private DevActivity target;

    /**
     * Views with listeners are held here as well as in the activity, because some of them, such as
     * the ab tests and restart buttons, have no activity field and unbind still needs them to
     * remove listeners.
     */
    private View checkAnalyticsEventsLoggingView;
    private View buttonAccessTokenCopyView;
    private View buttonUserIdCopyView;
    private View buttonDeviceIdCopyView;
    private View buttonAbTestsView;
    private View buttonAnalyticsEventsView;
    private View buttonUuidCopyView;
    private View buttonRestartView;
    private View buttonExportInternalStorageView;
    private View buttonImportInternalStorageView;

    /**
     * Every lookup is required: a missing id or a view of the wrong class throws at once, naming
     * the field or method in the message, so the layout must contain every id below.
     */
    public DevActivity_ViewBinding(DevActivity target, View source) {
        this.target = target;

        // Reused for each view that gets both a field and a listener, or only a listener.
        View view;
        target.textSegment = Utils.findRequiredViewAsType(source, R.id.text_segment, "field 'textSegment'", TextView.class);
        target.textVersionName = Utils.findRequiredViewAsType(source, R.id.text_version_name, "field 'textVersionName'", TextView.class);
        target.textPackageName = Utils.findRequiredViewAsType(source, R.id.text_package_name, "field 'textPackageName'", TextView.class);
        target.textUuid = Utils.findRequiredViewAsType(source, R.id.text_uuid, "field 'textUuid'", TextView.class);
        target.textAccessToken = Utils.findRequiredViewAsType(source, R.id.text_access_token, "field 'textAccessToken'", TextView.class);
        view = Utils.findRequiredView(source, R.id.check_analytics_events_logging, "field 'checkAnalyticsEventsLogging' and method 'onAnalyticsEventsLoggingCheckedChanged'");
        // The view is found once and then cast, so one lookup serves both the field and the
        // listener.
        target.checkAnalyticsEventsLogging = Utils.castView(view, R.id.check_analytics_events_logging, "field 'checkAnalyticsEventsLogging'", CheckBox.class);
        checkAnalyticsEventsLoggingView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean checked) {
                        // The checked value is dropped and the handler takes no argument, so it
                        // must read the state from checkAnalyticsEventsLogging itself.
                        target.onAnalyticsEventsLoggingCheckedChanged();
                    }
                });
        view = Utils.findRequiredView(source, R.id.button_access_token_copy, "field 'buttonAccessTokenCopy' and method 'onAccessTokenCopyClicked'");
        target.buttonAccessTokenCopy = Utils.castView(view, R.id.button_access_token_copy, "field 'buttonAccessTokenCopy'", Button.class);
        buttonAccessTokenCopyView = view;
        // The debouncing listener drops a click that follows another before its posted reset runs,
        // so a rapid double tap invokes the handler only once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.onAccessTokenCopyClicked();
                    }
                });
        // Each lookup is independent, so reordering these statements changes only which missing
        // view is reported first.
        target.textUserId = Utils.findRequiredViewAsType(source, R.id.text_user_id, "field 'textUserId'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_user_id_copy, "field 'buttonUserIdCopy' and method 'onUserIdCopyClicked'");
        target.buttonUserIdCopy = Utils.castView(view, R.id.button_user_id_copy, "field 'buttonUserIdCopy'", Button.class);
        buttonUserIdCopyView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.onUserIdCopyClicked();
                    }
                });
        target.textDeviceId = Utils.findRequiredViewAsType(source, R.id.text_device_id, "field 'textDeviceId'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_device_id_copy, "field 'buttonDeviceIdCopy' and method 'onDeviceIdCopyClicked'");
        target.buttonDeviceIdCopy = Utils.castView(view, R.id.button_device_id_copy, "field 'buttonDeviceIdCopy'", Button.class);
        buttonDeviceIdCopyView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.onDeviceIdCopyClicked();
                    }
                });
        // From here on the buttons have no field in the activity; their views are kept only in
        // this binding, for unbind.
        view = Utils.findRequiredView(source, R.id.button_ab_tests, "method 'onAbTestsClicked'");
        buttonAbTestsView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.onAbTestsClicked();
                    }
                });
        view = Utils.findRequiredView(source, R.id.button_analytics_events, "method 'onAnalyticsEventsClicked'");
        buttonAnalyticsEventsView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.onAnalyticsEventsClicked();
                    }
                });
        view = Utils.findRequiredView(source, R.id.button_uuid_copy, "method 'onUuidCopyClicked'");
        buttonUuidCopyView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.onUuidCopyClicked();
                    }
                });
        // Restart, export and import are wired like the other buttons; what they do is left to the
        // activity's handlers.
        view = Utils.findRequiredView(source, R.id.button_restart, "method 'onRestartClicked'");
        buttonRestartView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.onRestartClicked();
                    }
                });
        view = Utils.findRequiredView(source, R.id.button_export_internal_storage, "method 'onExportInternalStorageClicked'");
        buttonExportInternalStorageView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.onExportInternalStorageClicked();
                    }
                });
        view = Utils.findRequiredView(source, R.id.button_import_internal_storage, "method 'onImportInternalStorageClicked'");
        buttonImportInternalStorageView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.onImportInternalStorageClicked();
                    }
                });
    }

    /**
     * Clears the activity's view fields first, then detaches each listener and drops the binding's
     * own references. After that the views no longer call into the activity and the activity no
     * longer holds its views.
     */
    @Override
    public void unbind() {
        DevActivity target = this.target;
        // A second call throws, so unbinding twice fails loudly instead of quietly repeating the
        // work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before any other step, so even if a later line throws, a repeat call still fails
        // fast.
        this.target = null;

        target.textSegment = null;
        target.textVersionName = null;
        target.textPackageName = null;
        target.textUuid = null;
        target.textAccessToken = null;
        target.checkAnalyticsEventsLogging = null;
        target.buttonAccessTokenCopy = null;
        target.textUserId = null;
        target.buttonUserIdCopy = null;
        target.textDeviceId = null;
        target.buttonDeviceIdCopy = null;

        ((CompoundButton) checkAnalyticsEventsLoggingView).setOnCheckedChangeListener(null);
        // The checkbox's change listener is the one attached in the constructor, so that is the
        // listener removed, not a click listener.
        checkAnalyticsEventsLoggingView = null;
        // The anonymous listeners capture the activity, so removing them ends the views'
        // references back to it.
        buttonAccessTokenCopyView.setOnClickListener(null);
        buttonAccessTokenCopyView = null;
        buttonUserIdCopyView.setOnClickListener(null);
        buttonUserIdCopyView = null;
        buttonDeviceIdCopyView.setOnClickListener(null);
        buttonDeviceIdCopyView = null;
        buttonAbTestsView.setOnClickListener(null);
        buttonAbTestsView = null;
        buttonAnalyticsEventsView.setOnClickListener(null);
        buttonAnalyticsEventsView = null;
        buttonUuidCopyView.setOnClickListener(null);
        buttonUuidCopyView = null;
        buttonRestartView.setOnClickListener(null);
        buttonRestartView = null;
        buttonExportInternalStorageView.setOnClickListener(null);
        buttonExportInternalStorageView = null;
        buttonImportInternalStorageView.setOnClickListener(null);
        buttonImportInternalStorageView = null;
    }
}
