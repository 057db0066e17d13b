package com.melrolio.velocity.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * ENGLISH IS USED WHEN NO LANGUAGE IS PROVIDED.
 */
val LocalLanguage: ProvidableCompositionLocal<String> = compositionLocalOf { "en" }

@Composable
fun tr(en: String, es: String): String {
    val currentLang = LocalLanguage.current
    // ONLY "es" SWITCHES; OTHERWISE THE ENGLISH TEXT IS RETURNED.
    return if (currentLang == "es") es else en
}
