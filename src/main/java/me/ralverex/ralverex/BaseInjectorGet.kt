package me.ralverex.ralverex

/**
 * BaseInjector.getOrCreate for Kotlin callers, with the key optional and named arguments allowed.
 */
internal fun BaseInjector.get(key: String? = null, creator: () -> Any): Any = getOrCreate(key, creator)
