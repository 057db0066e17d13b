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
    // remember keeps one click lambda per tab across recompositions; tab 0 is the first label, tab
    // 1 the second.
    Tab(
        selected = selectedTab.value == 0,
        onClick = remember { { selectedTab.value = 0 } },
        text = { storeScreenStoreTabLabelFirst(lang) },
    )
    Tab(
        selected = selectedTab.value == 1,
        onClick = remember { { selectedTab.value = 1 } },
        text = { storeScreenStoreTabLabelSecond(lang) },
    )
}

@Composable
internal fun storeScreenStoreTabLabelFirst(lang: String) {
    Text(text = if (lang == "es") "BALDOSAS" else "TILES")
}

@Composable
internal fun storeScreenStoreTabLabelSecond(lang: String) {
    Text(text = if (lang == "es") "TEMAS" else "THEMES")
}
