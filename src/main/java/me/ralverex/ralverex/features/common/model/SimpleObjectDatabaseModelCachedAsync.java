/*
 * Like the cached model, except that set updates memory at once and hands the row write to a
 * SimpleAsyncTask, so get returns the new value before it reaches the table.
 */
package me.ralverex.ralverex.features.common.model;

import java.lang.reflect.Type;

import me.ralverex.ralverex.utils.CommonUtils;
import me.ralverex.ralverex.utils.SimpleAsyncTask;

public abstract class SimpleObjectDatabaseModelCachedAsync extends SimpleObjectDatabaseModel implements SimpleObjectDatabaseModelInterface
{
    private volatile boolean isLoaded;
    private Object value;

    public SimpleObjectDatabaseModelCachedAsync(Type type)
    {
        super(type);
    }

    @Override
    public Object get()
    {
        if (!isLoaded)
        {
            value = super.get();
            isLoaded = true;
        }
        return value;
    }

    @Override
    public void set(Object value)
    {
        this.value = value;
        isLoaded = true;
        // Serialized here on the caller's thread, so the task only writes a string; a null value
        // is passed through and makes setJsonString clear the table.
        new SetTask().execute((value == null ? null : CommonUtils.toJson(value)));
    }

    private class SetTask extends SimpleAsyncTask
    {
        @Override
        protected void onPostExecute()
        {
        }

        @Override
        protected Object doInBackground(Object json)
        {
            return doInBackground((String) json);
        }

        protected Void doInBackground(String json)
        {
            setJsonString(json);
            return null;
        }
    }
}
