/*
 * Callback contract that takes one argument of type T and returns nothing.
 */
package me.ralverex.ralverex.features.common.model.utils;

public interface RunnableWithParameter<T> {
    void run(T parameter);
}
