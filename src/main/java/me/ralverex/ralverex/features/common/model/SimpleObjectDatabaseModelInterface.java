/*
 * Contract for models that store and read back a single object.
 */
package me.ralverex.ralverex.features.common.model;

import java.lang.reflect.Type;

public interface SimpleObjectDatabaseModelInterface extends DatabaseBase.DatabaseModelInterface
{
    Object get();
    Object get(Type type);
    void set(Object value);
    void setObject(Object value);
}
