/*
 * Binds the three claimed-badge views of MainFragmentPreviousCurrentProductsClaimed by id from
 * source, and unbind sets them to null again. The lookups throw when an id is missing from the
 * layout.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class MainFragmentPreviousCurrentProductsClaimed_ViewBinding implements Unbinder {
    /**
     * Set to null by the first unbind; a second call finds it null and throws.
     */
    private MainFragmentPreviousCurrentProductsClaimed target;

    public MainFragmentPreviousCurrentProductsClaimed_ViewBinding(MainFragmentPreviousCurrentProductsClaimed target, View source) {
        this.target = target;

        // Both badge images and the counter text are required, whichever of them the view shows.
        target.imageClaimed = Utils.findRequiredViewAsType(source, R.id.image_claimed, "field 'imageClaimed'", ImageView.class);
        target.imageClaimedWithCounter = Utils.findRequiredViewAsType(source, R.id.image_claimed_with_counter, "field 'imageClaimedWithCounter'", ImageView.class);
        target.textClaimedCounter = Utils.findRequiredViewAsType(source, R.id.text_claimed_counter, "field 'textClaimedCounter'", TextView.class);
    }

    @Override
    public void unbind() {
        MainFragmentPreviousCurrentProductsClaimed target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageClaimed = null;
        target.imageClaimedWithCounter = null;
        target.textClaimedCounter = null;
    }
}
