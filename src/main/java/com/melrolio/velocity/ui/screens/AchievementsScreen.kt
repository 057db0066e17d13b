/*
 * Renders the achievements list for the signed-in profile. The profile flow from AuthViewModel
 * supplies the unlocked ids, and AchievementCard draws each AchievementRegistry entry with a flag
 * saying whether its id is among them. The list opens with an unlocked-out-of-total line. After
 * it, each category in categoriesInOrder adds a heading and then its own achievements.
 * LocalLanguage picks the Spanish or English text for headings and cards, and the screen
 * recomposes each time the profile flow emits.
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrolio.velocity.model.Achievement
import com.melrolio.velocity.model.AchievementRegistry
import com.melrolio.velocity.ui.theme.deepSpace
import com.melrolio.velocity.ui.theme.neonCyan
import com.melrolio.velocity.ui.theme.neonPink
import com.melrolio.velocity.util.LocalLanguage
import com.melrolio.velocity.util.tr
import com.melrolio.velocity.viewmodel.AuthViewModel

/**
 * Every achievement by category, marked unlocked or locked from the profile. A secret one keeps
 * its title and description hidden until it is unlocked.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AchievementsScreen(authViewModel: AuthViewModel, onBackClicked: () -> Unit) {
    val profile by authViewModel.profile.collectAsState()
    // A null profile gives an empty collection, so every achievement shows locked and the header
    // reads 0.
    val unlocked = profile?.unlockedAchievements.orEmpty()
    // Compared only with "es" below, so any other value falls back to the English texts.
    val lang = LocalLanguage.current

    Scaffold(
        topBar = {
            TopAppBar(title = { Text(tr("ACHIEVEMENTS", "LOGROS"), fontWeight = FontWeight.Black) }, navigationIcon = { BackNavigationIcon(onBackClicked) }, colors = TopAppBarDefaults.topAppBarColors(containerColor = deepSpace, titleContentColor = neonCyan))
        }, containerColor = deepSpace
    ) { padding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 24.dp), contentPadding = PaddingValues(vertical = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The header is one item placed ahead of every category section.
            item {
                // Counts registry entries whose id is unlocked, so unlocked ids that match no
                // achievement are not counted. For example, 3 matching ids among 20 achievements
                // reads "3 / 20".
                val count = AchievementRegistry.achievements.count { it.id in unlocked }
                Text(
                    text = tr("$count / ${AchievementRegistry.achievements.size} UNLOCKED", "$count / ${AchievementRegistry.achievements.size} DESBLOQUEADOS"),
                    color = Color.Yellow,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // Each category adds one heading item followed by its filtered items. Sections
            // therefore follow categoriesInOrder, and achievements keep their registry order
            // within a section.
            AchievementRegistry.categoriesInOrder.forEach { category ->
                item {
                    Text(
                        text = if (lang == "es") category.titleEs else category.titleEn,
                        modifier = Modifier.padding(top = 12.dp),
                        color = neonPink,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                // The registry is filtered again for each category. A category with no
                // achievements shows only its heading.
                items(AchievementRegistry.achievements.filter { it.category == category }) { achievement ->
                    AchievementCard(achievement, achievement.id in unlocked, lang)
                }
            }
        }
    }
}

/**
 * Draws one achievement as a row: an icon, then name, description and status. Unlocked cards use
 * neonCyan for the icon, name and border, and yellow for the status. Locked cards use gray. The
 * secret rule only hides text: the icon is still drawn, and the reward points show in either
 * state.
 */
@Composable
fun AchievementCard(achievement: Achievement, isUnlocked: Boolean, lang: String) {
    val color = if (isUnlocked) neonCyan else Color.Gray
    // A secret achievement that is already unlocked shows normally. Only secret and locked
    // together replaces the name and description with "???".
    val hidden = achievement.isSecret && !isUnlocked
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.05f), RoundedCornerShape(16.dp))
            .border(1.dp, color.copy(alpha = 0.3f), RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // contentDescription is null, so accessibility services skip the icon and rely on the
        // texts beside it.
        Icon(imageVector = achievement.icon, contentDescription = null, modifier = Modifier.size(36.dp), tint = color)
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the text column the width left after the 36 dp icon and the 12 dp gap,
        // so long texts wrap inside the card.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = if (hidden) "???" else if (lang == "es") achievement.nameEs else achievement.nameEn,
                color = color,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Text(
                text = if (hidden) "???" else if (lang == "es") achievement.descEs else achievement.descEn,
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 13.sp
            )
            // Two spaces separate status and reward. An unlocked achievement with rewardPoints 50
            // reads "UNLOCKED  +50" in English.
            Text(
                text = (if (isUnlocked) tr("UNLOCKED", "DESBLOQUEADO") else tr("LOCKED", "BLOQUEADO")) + "  +${achievement.rewardPoints}",
                color = if (isUnlocked) Color.Yellow else Color.Gray,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
