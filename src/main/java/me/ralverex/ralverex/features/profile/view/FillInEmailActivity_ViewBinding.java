/*
 * Binds FillInEmailActivity's email field and proceed button from a view tree. Proceed clicks go
 * through a debouncing listener to onProceedClicked. unbind clears both fields and detaches that
 * listener.
 */
package me.ralverex.ralverex.features.profile.view;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.EditTextEx;

public class FillInEmailActivity_ViewBinding implements Unbinder {

    private FillInEmailActivity target;

    private View proceedView;

    public FillInEmailActivity_ViewBinding(FillInEmailActivity target, View source) {
        this.target = target;

        target.editEmail = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'editEmail'", EditTextEx.class);
        // The description names both the field and the method, so the error for a missing view
        // identifies every binding that needed it.
        View proceedView = Utils.findRequiredView(source, R.id.button_proceed, "field 'buttonProceed' and method 'onProceedClicked'");
        target.buttonProceed = Utils.castView(proceedView, R.id.button_proceed, "field 'buttonProceed'", Button.class);
        // The view is kept so that unbind can remove its click listener later.
        this.proceedView = proceedView;
        proceedView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onProceedClicked();
            }
        });
    }

    @Override
    public void unbind() {
        FillInEmailActivity target = this.target;
        // A second unbind fails here because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editEmail = null;
        target.buttonProceed = null;

        proceedView.setOnClickListener(null);
        proceedView = null;
    }

}
