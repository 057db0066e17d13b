/*
 * Turns a per-theme key function into an index-based key callback by looking up items[index] on
 * each call.
 */
package com.melrolio.velocity.ui.screens

import com.melrolio.velocity.model.GameTheme
import kotlin.jvm.internal.Lambda

class ThemeGridItemKey(
    private val key: Function1<GameTheme, Any>,
    private val items: List<GameTheme>,
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
