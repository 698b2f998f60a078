/*
 * Marker interface for the birthdays database model, adding no members.
 */
package me.ralverex.ralverex.features.birthdays.model;

import me.ralverex.ralverex.features.common.model.DatabaseBase;

public interface BirthdaysDatabaseModelInterface extends DatabaseBase.DatabaseModelInterface {
}
