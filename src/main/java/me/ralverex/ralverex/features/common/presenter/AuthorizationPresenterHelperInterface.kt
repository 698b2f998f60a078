/*
 * Requires implementers to expose a readable and writable nullable string, lastTag.
 */
package me.ralverex.ralverex.features.common.presenter

interface AuthorizationPresenterHelperInterface {
    var lastTag: String?
}
