/*
 * Gives the dictionary model its own type while adding no methods beyond its parent.
 */
package me.ralverex.ralverex.features.keyboard.model;

import me.ralverex.ralverex.features.common.model.SimpleObjectDatabaseModelInterface;

public interface DictionaryDatabaseModelInterface extends SimpleObjectDatabaseModelInterface {
}
