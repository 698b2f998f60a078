/*
 * Adds no members to SimpleObjectDatabaseModelInterface; it gives the config model its own type.
 */
package me.ralverex.ralverex.features.common.model;

public interface ConfigDatabaseModelInterface extends SimpleObjectDatabaseModelInterface {
}
