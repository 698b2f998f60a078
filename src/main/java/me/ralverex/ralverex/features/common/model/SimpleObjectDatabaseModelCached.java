/*
 * Keeps the last read or written object in memory, so only the first get reads the table, and each
 * set updates both the row and the cache.
 */
package me.ralverex.ralverex.features.common.model;

import java.lang.reflect.Type;

public abstract class SimpleObjectDatabaseModelCached extends SimpleObjectDatabaseModel implements SimpleObjectDatabaseModelInterface
{
    private volatile boolean isLoaded;
    private Object value;

    public SimpleObjectDatabaseModelCached(Type type)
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
        super.set(value);
        this.value = value;
        isLoaded = true;
    }
}
