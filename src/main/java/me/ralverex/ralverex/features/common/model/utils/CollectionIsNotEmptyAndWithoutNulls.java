package me.ralverex.ralverex.features.common.model.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotate a model attribute by this annotation if its list has to be non empty and without nulls.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CollectionIsNotEmptyAndWithoutNulls {
}
