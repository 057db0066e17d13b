/*
 * Turns a per-skin key function into an index-based key callback by looking up items[index] on
 * each call.
 */
package com.melrolio.velocity.ui.screens

import com.melrolio.velocity.model.TileSkin
import kotlin.jvm.internal.Lambda

class GridItemKey(
    private val key: Function1<TileSkin, Any>,
    private val items: List<TileSkin>,
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
