// A stand-in for Google Pay's task-to-activity-result bridge, because play-services-wallet is not
// served here (see Wallet.java). A failed task comes back to the activity as RESULT_ERROR with its
// Status, through the activity's own pending result; none ever succeeds.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;
    private static final String EXTRA_STATUS = "com.google.android.gms.wallet.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(activity, done -> {
            // This wallet's tasks only fail, so no payment data is ever handed back.
            Exception e = done.getException();
            Intent data = new Intent().putExtra(EXTRA_STATUS, e instanceof ApiException
                    ? ((ApiException) e).getStatus() : new Status(CommonStatusCodes.INTERNAL_ERROR));
            try {
                activity.createPendingResult(requestCode, data,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE).send(activity, RESULT_ERROR, null);
            } catch (PendingIntent.CanceledException ignored) {
                // The activity is gone: nobody waits for the result.
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_STATUS);
    }
}
