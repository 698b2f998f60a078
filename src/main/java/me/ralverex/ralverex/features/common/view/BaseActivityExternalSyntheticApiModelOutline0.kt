/*
 * Declares an empty internal abstract class with no members or behavior.
 */
package me.ralverex.ralverex.features.common.view

internal abstract class BaseActivityExternalSyntheticApiModelOutline0
