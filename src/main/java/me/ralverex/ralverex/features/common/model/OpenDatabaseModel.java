/*
 * Opens the shared database once on a separate thread and reports progress through the request
 * start and stop hooks inherited from its base.
 */
package me.ralverex.ralverex.features.common.model;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.utils.CommonUtils;

public class OpenDatabaseModel extends RequestBase
{
    private boolean isOpened;
    private final Database database = App.getInjector().getDatabase();

    public void requestOpenDatabaseIfRequired(boolean enableExternalStorage)
    {
        if (!isUpdating() && !isOpened)
        {
            startRequest(null);
            new Thread(() -> {
                database.open(enableExternalStorage);
                // The flag is set on the main thread once open returns, after which later calls do
                // nothing.
                CommonUtils.postToMainThread(() ->
                {
                    isOpened = true;
                    stopRequest();
                });
            }).start();
        }
    }
}
