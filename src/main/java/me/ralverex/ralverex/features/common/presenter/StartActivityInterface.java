/*
 * Lets code start activities, with or without a result, from a given context.
 */
package me.ralverex.ralverex.features.common.presenter;

import android.content.Context;
import android.content.Intent;

public interface StartActivityInterface {
    Context getContext();
    void startActivity(Intent intent);
    void startActivityForResult(Intent intent, int requestCode);
}
