package me.ralverex.ralverex.features.common.model.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotate a model attribute by this annotation if it has to be set.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Required {
}
