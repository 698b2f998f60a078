/*
 * Binds a ConnectWithFacebookButton to its layout by looking up one required TextView and storing
 * it in the target's field. unbind clears that field, and it may run only once.
 */
package me.ralverex.ralverex.features.profile.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class ConnectWithFacebookButton_ViewBinding implements Unbinder {

    private ConnectWithFacebookButton target;

    public ConnectWithFacebookButton_ViewBinding(ConnectWithFacebookButton target, View source) {
        this.target = target;

        target.textConnectWithFacebookDescription = Utils.findRequiredViewAsType(source, R.id.text_connect_with_facebook_description, "field 'textConnectWithFacebookDescription'", TextView.class);
    }

    @Override
    public void unbind() {
        ConnectWithFacebookButton target = this.target;
        // target is set to null on the first call, so a second unbind fails here instead of
        // silently passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textConnectWithFacebookDescription = null;
    }

}
