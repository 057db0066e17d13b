/*
 * Draws the two store tabs and their labels. Tapping a tab writes its index into the shared
 * selectedTab state, and both tabs read that state to mark which one is selected. Labels are in
 * Spanish when lang is "es" and in English for any other value.
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun StoreScreenTabs(
    selectedTab: MutableState<Int>,
    lang: String,
) {
    // remember keeps one click lambda per tab across recompositions; tab 0 is tiles, tab 1
    // themes.
    Tab(
        selected = selectedTab.value == 0,
        onClick = remember { { selectedTab.value = 0 } },
        text = { TilesTabLabel(lang) },
    )
    Tab(
        selected = selectedTab.value == 1,
        onClick = remember { { selectedTab.value = 1 } },
        text = { ThemesTabLabel(lang) },
    )
}

@Composable
internal fun TilesTabLabel(lang: String) {
    Text(text = if (lang == "es") "BALDOSAS" else "TILES")
}

@Composable
internal fun ThemesTabLabel(lang: String) {
    Text(text = if (lang == "es") "TEMAS" else "THEMES")
}
