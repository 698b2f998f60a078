/*
 * Marker interface that gives the splash presenter the shared presenter contract.
 */
package me.ralverex.ralverex.features.common.presenter

interface SplashPresenterInterface : PresenterInterface
