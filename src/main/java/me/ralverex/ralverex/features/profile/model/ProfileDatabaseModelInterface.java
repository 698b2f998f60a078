/*
 * Gives the profile model a type for the injector and the upgrade steps, adding no methods.
 */
package me.ralverex.ralverex.features.profile.model;

import me.ralverex.ralverex.features.common.model.SimpleObjectDatabaseModelInterface;

public interface ProfileDatabaseModelInterface extends SimpleObjectDatabaseModelInterface {
}
