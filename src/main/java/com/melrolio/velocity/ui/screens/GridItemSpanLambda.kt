/*
 * Turns a span function that takes a tile skin into the index-based span callback of a lazy grid.
 * The grid's span scope passes through unchanged, and the skin is found as items[index].
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.melrolio.velocity.model.TileSkin
import kotlin.jvm.internal.Lambda

class GridItemSpanLambda(
    private val span: Function2<LazyGridItemSpanScope, TileSkin, GridItemSpan>,
    private val items: List<TileSkin>,
) : Lambda<GridItemSpan>(2), Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        return span(scope, items[index])
    }
}
