/*
 * Gives the version 6 country model its own type while adding no methods.
 */
package me.ralverex.ralverex.features.profile.model;

import me.ralverex.ralverex.features.common.model.SimpleObjectDatabaseModelInterface;

public interface EUCountriesDatabaseModelVersion6Interface extends SimpleObjectDatabaseModelInterface {
}
