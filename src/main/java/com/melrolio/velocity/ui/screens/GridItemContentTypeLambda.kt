/*
 * Turns a per-skin content-type function into the index-based form a lazy grid calls, by looking
 * up items[index].
 */
package com.melrolio.velocity.ui.screens

import com.melrolio.velocity.model.TileSkin
import kotlin.jvm.internal.Lambda

class GridItemContentTypeLambda(
    private val contentType: Function1<TileSkin, Any?>,
    private val items: List<TileSkin>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
