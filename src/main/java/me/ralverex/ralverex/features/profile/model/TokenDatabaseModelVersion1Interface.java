/*
 * Marker type for the first-version token model; it adds nothing to its parent interface.
 */
package me.ralverex.ralverex.features.profile.model;

import me.ralverex.ralverex.features.common.model.SimpleObjectDatabaseModelInterface;

public interface TokenDatabaseModelVersion1Interface extends SimpleObjectDatabaseModelInterface {
}
