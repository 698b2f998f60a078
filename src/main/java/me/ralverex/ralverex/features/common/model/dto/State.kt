/*
 * Holds a title paired with a state, both read-only strings.
 */
package me.ralverex.ralverex.features.common.model.dto

class State(
        val title: String,
        val state: String)
