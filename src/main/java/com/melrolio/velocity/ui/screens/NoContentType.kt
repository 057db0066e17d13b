/*
 * Returns null for any input, so no grid item gets a content type.
 */
package com.melrolio.velocity.ui.screens

import kotlin.jvm.internal.Lambda

object NoContentType : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
