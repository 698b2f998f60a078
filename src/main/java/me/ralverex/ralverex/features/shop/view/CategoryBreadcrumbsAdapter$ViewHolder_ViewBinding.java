/*
 * Binds a breadcrumb row's arrow image and name text into its holder and sends taps on the name
 * text to the holder's onCategoryClicked. The click goes through a debouncing listener. unbind
 * releases those references and the listener, and calling it twice throws.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class CategoryBreadcrumbsAdapter$ViewHolder_ViewBinding implements Unbinder {
    private CategoryBreadcrumbsAdapter.ViewHolder target;
    private View textNameView;

    public CategoryBreadcrumbsAdapter$ViewHolder_ViewBinding(final CategoryBreadcrumbsAdapter.ViewHolder target, View view) {
        this.target = target;
        target.imageArrow = Utils.findRequiredViewAsType(view, R.id.image_arrow, "field 'imageArrow'", ImageView.class);
        // If text_name is missing, this fails with the quoted description. The view is kept in
        // textNameView so unbind can detach its click listener.
        View textName = Utils.findRequiredView(view, R.id.text_name, "field 'textName' and method 'onCategoryClicked'");
        target.textName = Utils.castView(textName, R.id.text_name, "field 'textName'", TextView.class);
        textNameView = textName;
        // The debouncing listener keeps rapid repeat taps from reaching onCategoryClicked several
        // times.
        textName.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCategoryClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CategoryBreadcrumbsAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared first, so a second unbind finds null and throws instead of touching
        // released views.
        this.target = null;
        target.imageArrow = null;
        target.textName = null;
        textNameView.setOnClickListener(null);
        textNameView = null;
    }
}
