/*
 * Maps every GameTheme to null, so items in a theme grid get no content type.
 */
package com.melrolio.velocity.ui.screens

import com.melrolio.velocity.model.GameTheme
import kotlin.jvm.internal.Lambda

object NoThemeContentType : Lambda<Nothing?>(1), Function1<GameTheme, Nothing?> {
    override fun invoke(it: GameTheme): Nothing? {
        return null
    }
}
