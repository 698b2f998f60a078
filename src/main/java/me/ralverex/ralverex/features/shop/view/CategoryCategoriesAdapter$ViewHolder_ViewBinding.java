/*
 * Binds a category chip's name text into its holder and sends taps on it, through a debouncing
 * listener, to the holder's onCategoryClicked. unbind clears the field and detaches the listener,
 * and a repeat call throws because target is already null.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class CategoryCategoriesAdapter$ViewHolder_ViewBinding implements Unbinder {
    private CategoryCategoriesAdapter.ViewHolder target;
    private View textNameView;

    public CategoryCategoriesAdapter$ViewHolder_ViewBinding(final CategoryCategoriesAdapter.ViewHolder target, View view) {
        this.target = target;
        // If text_name is missing, this fails with the quoted description. The view is kept so
        // unbind can remove its click listener.
        View textName = Utils.findRequiredView(view, R.id.text_name, "field 'textName' and method 'onCategoryClicked'");
        target.textName = Utils.castView(textName, R.id.text_name, "field 'textName'", TextView.class);
        textNameView = textName;
        textName.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCategoryClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CategoryCategoriesAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields, so any later unbind call reaches the exception
        // above.
        this.target = null;
        target.textName = null;
        textNameView.setOnClickListener(null);
        textNameView = null;
    }
}
