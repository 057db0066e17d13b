package com.melrolio.velocity

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melrolio.velocity.model.Achievement
import com.melrolio.velocity.model.RewardResult
import com.melrolio.velocity.ui.theme.deepSpace
import com.melrolio.velocity.ui.theme.neonCyan
import com.melrolio.velocity.ui.theme.neonPink
import com.melrolio.velocity.util.AchievementManager
import com.melrolio.velocity.util.RewardManager
import com.melrolio.velocity.util.localLanguage
import com.melrolio.velocity.util.tr

import kotlinx.coroutines.delay

/**
 * Shows each unlock from AchievementManager as a banner that slides in from the top, stays five
 * seconds, then slides out.
 */
@Composable
fun AchievementNotificationBanner() {
    val achievementFlow = AchievementManager.achievementUnlockedFlow
    var currentAchievement by remember { mutableStateOf<Achievement?>(null) }
    var isVisible by remember { mutableStateOf(false) }
    val currentLang = localLanguage.current

    // Keyed on Unit, so the collector starts once when this enters composition and is cancelled
    // only when it leaves.
    LaunchedEffect(Unit) {
        // collect handles one achievement at a time, so a new unlock is not shown until the
        // current one's full 5.5 s cycle has finished.
        achievementFlow.collect { achievement ->
            currentAchievement = achievement
            isVisible = true
            delay(5000)
            isVisible = false
            // Gives the exit animation time to finish before the next item replaces
            // currentAchievement, so the outgoing banner does not change text mid-slide.
            delay(500)
        }
    }

    AnimatedVisibility(
        visible = isVisible,
        modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(16.dp).padding(top = 16.dp),
        enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut()
    ) {
        // currentAchievement is never cleared, so the banner keeps its content while it animates
        // out.
        val achievement = currentAchievement ?: return@AnimatedVisibility
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(16.dp, RoundedCornerShape(12.dp), ambientColor = neonPink)
                .background(deepSpace.copy(alpha = 0.95f), RoundedCornerShape(12.dp))
                .border(2.dp, neonPink, RoundedCornerShape(12.dp))
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = achievement.icon,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = neonPink
            )
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Any language other than "es" falls back to English.
                Text(
                    text = if (currentLang == "es") "¡LOGRO DESBLOQUEADO!" else "ACHIEVEMENT UNLOCKED!",
                    color = neonCyan,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = if (currentLang == "es") achievement.titleEs else achievement.title,
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }
}

/**
 * Same show, wait and hide cycle as the achievement banner, driven by RewardManager.rewardFlow.
 */
@Composable
fun RewardNotificationBanner() {
    val rewardFlow = RewardManager.rewardFlow
    var currentReward by remember { mutableStateOf<RewardResult?>(null) }
    var isVisible by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        rewardFlow.collect { reward ->
            currentReward = reward
            isVisible = true
            delay(5000)
            isVisible = false
            delay(500)
        }
    }

    // The extra 100dp top padding places this banner lower than the achievement banner, which uses
    // 16dp.
    AnimatedVisibility(
        visible = isVisible,
        modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(16.dp).padding(top = 100.dp),
        enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut()
    ) {
        // currentReward stays set after hiding so the exit animation still has content to draw.
        val reward = currentReward ?: return@AnimatedVisibility
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(16.dp, RoundedCornerShape(12.dp), ambientColor = Color.Yellow)
                .background(deepSpace.copy(alpha = 0.95f), RoundedCornerShape(12.dp))
                .border(2.dp, Color.Yellow, RoundedCornerShape(12.dp))
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Decorative only; the coin text below carries the meaning.
            Icon(
                imageVector = Icons.Default.MonetizationOn,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = Color.Yellow
            )
            Spacer(Modifier.width(16.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = tr("+${reward.totalCoins} Coins", "+${reward.totalCoins} Monedas"),
                    color = Color.Yellow,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                // An empty reasons list leaves only the coin total line.
                reward.reasons.forEach { reason ->
                    Text(
                        text = reason,
                        color = Color.White.copy(alpha = 0.7f),
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
