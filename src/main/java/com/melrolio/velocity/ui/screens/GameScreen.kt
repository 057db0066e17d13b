/*
 * Runs one play session. The screen reads the game state from GameViewModel flows, draws a grid of
 * GamePad tiles, plays a tap sound through its own SoundPool, and stacks a results panel and a
 * countdown panel on top. Entering composition loads the sound and calls startGame, each pad tap
 * calls onButtonClicked, and reaching FINISHED calls uploadResult. Effects keyed on trigger values
 * drive the mode-specific visuals: the Sequence preview, the Ghost fade and the Chameleon label.
 * GamePad builds each tile's brush and border from one priority chain: error, then distraction,
 * then active, then inactive.
 */
package com.melrolio.velocity.ui.screens

import android.media.AudioAttributes
import android.media.SoundPool
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrolio.velocity.R
import com.melrolio.velocity.data.audio.SoundManager
import com.melrolio.velocity.model.TileSkin
import com.melrolio.velocity.ui.theme.activePad
import com.melrolio.velocity.ui.theme.inactivePad
import com.melrolio.velocity.ui.theme.neonCyan
import com.melrolio.velocity.ui.theme.neonPink
import com.melrolio.velocity.util.ImageStorage
import com.melrolio.velocity.util.tr
import com.melrolio.velocity.viewmodel.GameState
import com.melrolio.velocity.viewmodel.GameViewModel
import kotlinx.coroutines.delay

/**
 * userId and userName reach only uploadResult. The back arrow and the Exit button both call
 * onFinish, so leaving the screen is left to the caller.
 */
@Composable
fun GameScreen(
    viewModel: GameViewModel,
    userId: String,
    userName: String,
    isEmailVerified: Boolean,
    isEmailProvider: Boolean,
    onFinish: () -> Unit
) {
    val context = LocalContext.current
    // Each collectAsState subscribes for as long as the screen is composed, so every recomposition
    // reads the latest emitted value.
    val currentTime by viewModel.currentTime.collectAsState()
    val selectedIndices by viewModel.selectedButtonIndices.collectAsState()
    val distractionIndex by viewModel.distractionIndex.collectAsState()
    val errorIndex by viewModel.errorIndex.collectAsState()
    val destroyerDistractions by viewModel.destroyerDistractions.collectAsState()
    val errors by viewModel.errors.collectAsState()
    val gameType by viewModel.gameType.collectAsState()
    val gameState by viewModel.gameState.collectAsState()
    val clicksDone by viewModel.clicksDone.collectAsState()
    val gridSize by viewModel.gridSize.collectAsState()
    val selectedSkin by viewModel.selectedSkin.collectAsState()
    val selectedShape by viewModel.selectedShape.collectAsState()
    val selectedTheme by viewModel.selectedTheme.collectAsState()
    val isTimeOut by viewModel.isTimeOut.collectAsState()
    
    val sequenceTarget by viewModel.sequenceTarget.collectAsState()
    val sequencePreviewTrigger by viewModel.sequencePreviewTrigger.collectAsState()
    val overloadPads by viewModel.overloadPads.collectAsState()
    val chameleonTargetColor by viewModel.chameleonTargetColor.collectAsState()
    val chameleonColors by viewModel.chameleonColors.collectAsState()
    val ghostTriggerTimestamp by viewModel.ghostTriggerTimestamp.collectAsState()
    
    val scrollState = rememberScrollState()

    // The SoundPool is remembered, so recompositions reuse one pool. It can mix up to five
    // overlapping streams and is released only in the DisposableEffect below.
    val soundPool = remember {
        SoundPool.Builder()
            .setMaxStreams(5)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build()
            )
            .build()
    }
    // Holds the id that SoundPool.load returns. It is set once in the first LaunchedEffect and
    // passed to every play call.
    val soundId = remember { mutableStateOf(0) }

    // The Unit key runs this once per entry into composition. The sound is queued for loading
    // before startGame, so the id is already stored when the countdown effect first plays it.
    LaunchedEffect(Unit) { 
        soundId.value = soundPool.load(context, R.raw.impact, 1)
        viewModel.startGame() 
    }

    // The effect reruns on every gameState change but uploads only when the new state is FINISHED,
    // so each entry into FINISHED triggers one upload.
    LaunchedEffect(gameState) {
        if (gameState == GameState.FINISHED) {
            viewModel.uploadResult(userId, userName)
        }
    }

    // Background music starts with the screen. onDispose stops all SoundManager audio and frees
    // the SoundPool when the screen leaves composition.
    DisposableEffect(Unit) {
        SoundManager.playMusic(context, R.raw.velocity)
        onDispose {
            SoundManager.stopAll()
            soundPool.release()
        }
    }
    
    // Sequence Preview Logic
    val previewingSequence = remember { mutableStateOf<List<Int>>(emptyList()) }
    // Each new trigger value cancels the previous run and starts a fresh one. With a trigger of 0
    // or an empty target nothing happens. Otherwise the target indices stay lit for 1000 ms and
    // are then cleared, which also unlocks pad taps.
    LaunchedEffect(sequencePreviewTrigger) {
        if (sequencePreviewTrigger > 0 && sequenceTarget.isNotEmpty()) {
            previewingSequence.value = sequenceTarget
            delay(1000) // Show sequence for 1 second
            previewingSequence.value = emptyList()
        }
    }

    // Ghost Logic
    val ghostAlpha = remember { Animatable(1f) }
    // Each new timestamp restarts the fade. The alpha snaps back to fully visible, then tweens to
    // 0 over 1000 ms. A timestamp that arrives mid-fade cancels the running animation, so the fade
    // starts over from 1.
    LaunchedEffect(ghostTriggerTimestamp) {
        if (ghostTriggerTimestamp > 0L) {
            ghostAlpha.snapTo(1f)
            ghostAlpha.animateTo(
                targetValue = 0f,
                animationSpec = tween(1000)
            )
        }
    }

    val countdown by viewModel.countdown.collectAsState()
    // Runs once per countdown value. For 3, 2 and 1 the impact sound plays at rate 2.0. When it
    // reaches 0, it plays at rate 0.5 only if gameState was PLAYING at that recomposition. Muting
    // silences both cases.
    LaunchedEffect(countdown) {
        if (!SoundManager.isMuted) {
            if (countdown > 0) {
                // High pitch for the countdown sound (2.0x speed)
                soundPool.play(soundId.value, 1f, 1f, 0, 0, 2.0f)
            } else if (countdown == 0 && gameState == GameState.PLAYING) {
                // Lower pitch for "Go!" (0.5x speed)
                soundPool.play(soundId.value, 1f, 1f, 0, 0, 0.5f)
            }
        }
    }

    // Children of the Box are drawn in order, so the results panel covers the grid and the
    // countdown panel, drawn last, covers everything.
    Box(modifier = Modifier.fillMaxSize().background(selectedTheme.backgroundColor)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .padding(horizontal = 24.dp, vertical = 16.dp)
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // SpaceBetween with the 48 dp Spacer on the right mirrors the 48 dp back button, which
            // keeps the Chameleon label centred.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = onFinish,
                    modifier = Modifier.size(48.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "Exit",
                        tint = selectedTheme.hudColor
                    )
                }
                
                if (gameType == "Chameleon") {
                    // Matches exact Color values only. Any target color outside these six shows
                    // the generic label.
                    val colorName = when (chameleonTargetColor) {
                        Color.Red -> tr("RED", "ROJO")
                        Color.Blue -> tr("BLUE", "AZUL")
                        Color.Yellow -> tr("YELLOW", "AMARILLO")
                        Color.Cyan -> tr("CYAN", "CIAN")
                        Color.Magenta -> tr("MAGENTA", "MAGENTA")
                        Color.Green -> tr("GREEN", "VERDE")
                        else -> tr("TARGET COLOR", "COLOR OBJETIVO")
                    }
                    
                    // The label is drawn in the target color itself, on a half-transparent black
                    // backing so it stays readable on any theme.
                    Text(
                        text = colorName,
                        modifier = Modifier
                            .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
                            .padding(horizontal = 16.dp, vertical = 4.dp),
                        color = chameleonTargetColor,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 2.sp
                    )
                }

                // Placeholder for right side symmetry
                Spacer(modifier = Modifier.size(48.dp))
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Maps the grid name to rows and columns. Any unrecognised name falls back to 3 x 3,
            // the same as "Small".
            val gridConfig = when(gridSize) {
                "Medium" -> 4 to 4
                "Big" -> 5 to 5
                "Small" -> 3 to 3
                else -> 3 to 3
            }
            val rows = gridConfig.first
            val cols = gridConfig.second
            
            val skin = selectedSkin
            // Keyed on skin, so the custom tile image is loaded again only when the skin changes.
            // Non-custom skins give null.
            val customBitmap = remember(skin) { 
                if (skin.isCustom) ImageStorage.loadCustomTile(context) else null 
            }
            
            // Manual Grid for Explicit Alignment
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Pads are numbered row by row. In a 4 x 4 grid, r = 2 and c = 1 give index 2 * 4
                // + 1 = 9, which is the index used against every viewModel list and map.
                for (r in 0 until rows) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        for (c in 0 until cols) {
                            val index = r * cols + c
                            val isPreviewing = previewingSequence.value.contains(index)
                            // While a Sequence preview is showing, the lit pads are the preview
                            // indices and not the player's selections. Once the preview clears,
                            // selectedIndices decides again.
                            val isActive = if (gameType == "Sequence" && previewingSequence.value.isNotEmpty()) {
                                isPreviewing
                            } else {
                                selectedIndices.contains(index)
                            }
                            
                            val isOverload = overloadPads.contains(index)
                            // Overload wins with red. Otherwise the destroyer color is used, then
                            // the chameleon color. If neither map holds the index the value is
                            // null, and GamePad falls back to neonCyan.
                            val finalDistractionColor = if (isOverload) Color.Red else destroyerDistractions[index] ?: chameleonColors[index]
                            
                            // Only active pads in Ghost mode follow the fading alpha. All other
                            // pads stay at 1.
                            val ghostVisibility = if (gameType == "Ghost" && isActive) ghostAlpha.value else 1f
                            // A fading Ghost pad still counts as active until its alpha drops to
                            // 0.05. At 0.03, for example, it is drawn with inactive styling.
                            val visibleIsActive = if (gameType == "Ghost" && isActive) ghostVisibility > 0.05f else isActive

                            // A pad counts as a distraction if any of four sources names its
                            // index. Its alpha modifier applies the Ghost fade only while that
                            // fade is at least 0.01.
                            GamePad(
                                index = index,
                                isActive = visibleIsActive,
                                isDistraction = distractionIndex == index || destroyerDistractions.containsKey(index) || isOverload || chameleonColors.containsKey(index),
                                isError = errorIndex == index,
                                distractionColor = finalDistractionColor,
                                skin = skin,
                                shape = selectedShape,
                                customBitmap = customBitmap,
                                onClick = { 
                                    if (previewingSequence.value.isEmpty()) { // Locked during preview
                                        // Taps are ignored while a preview list is non-empty.
                                        // Otherwise the sound plays at full volume on both
                                        // channels with priority 0, no loop and rate 1.0, and then
                                        // the click reaches the view model.
                                        if (!SoundManager.isMuted) soundPool.play(soundId.value, 1f, 1f, 0, 0, 1f)
                                        viewModel.onButtonClicked(index) 
                                    }
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .aspectRatio(1f)
                                    .alpha(if (gameType == "Ghost" && isActive && ghostVisibility >= 0.01f) ghostVisibility else 1f)
                            )
                        }
                    }
                }
            }
        }

        // The results panel appears only while gameState is FINISHED. Its empty clickable consumes
        // taps, so pads underneath cannot be hit.
        if (gameState == GameState.FINISHED) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.85f))
                    .clickable {},
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth(0.85f)
                        .background(selectedTheme.surfaceColor, RoundedCornerShape(24.dp))
                        .border(2.dp, selectedTheme.primaryColor, RoundedCornerShape(24.dp))
                        .padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // isTimeOut picks both the title and its color: red for a timeout, the theme's
                    // primary color otherwise.
                    Text(
                        text = if (isTimeOut) {
                            tr("MISSION FAILED", "MISIÓN FALLIDA")
                        } else {
                            tr("MISSION COMPLETE", "MISIÓN COMPLETADA")
                        },
                        color = if (isTimeOut) Color.Red else selectedTheme.primaryColor,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 1.sp
                    )
                    
                    Spacer(modifier = Modifier.height(8.dp))

                    Text(
                        text = tr(gameType.uppercase(), gameType.uppercase()),
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(modifier = Modifier.height(24.dp))

                    // currentTime is shown exactly as the view model formats it.
                    Text(
                        text = currentTime,
                        color = Color.White,
                        fontSize = 48.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                    
                    Text(
                        text = tr("RECORD", "RÉCORD"),
                        color = selectedTheme.primaryColor.copy(alpha = 0.8f),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(modifier = Modifier.height(32.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Retry calls startGame on the same screen without leaving it. The panel
                        // stays until gameState moves off FINISHED.
                        Button(
                            onClick = { viewModel.startGame() },
                            modifier = Modifier.weight(1f).height(56.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = selectedTheme.primaryColor
                            )
                        ) {
                            Text(
                                text = tr("RETRY", "REPETIR"),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1
                            )
                        }
                        
                        Button(
                            onClick = onFinish,
                            modifier = Modifier.weight(1f).height(56.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.Transparent
                            ),
                            border = BorderStroke(1.dp, Color.White.copy(alpha = 0.3f))
                        ) {
                            Text(
                                text = tr("EXIT", "SALIR"),
                                color = Color.White,
                                fontSize = 16.sp,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        }

        // The countdown panel shows only while countdown is above 0. The tap detector with an
        // empty handler consumes taps, so pads cannot be pressed before the start.
        if (countdown > 0) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
                    .pointerInput(Unit) {
                        detectTapGestures { /* Block interaction */ }
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "$countdown",
                    modifier = Modifier.shadow(24.dp, ambientColor = neonPink),
                    color = neonPink,
                    fontSize = 150.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}

/**
 * Draws one pad. A shape, a background brush and a border are picked from the flags in priority
 * order, error then distraction then active then inactive. The custom image, the hatching and the
 * gloss are then layered on top. The pad does not track its own selection and only reports taps
 * through onClick.
 */
@Composable
fun GamePad(
    index: Int,
    isActive: Boolean,
    isDistraction: Boolean,
    isError: Boolean,
    distractionColor: Color? = null,
    skin: TileSkin,
    shape: String = "Square",
    customBitmap: ImageBitmap? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // RoundedCornerShape(50) means 50 percent corners, so a square pad becomes a circle. Any other
    // shape name gets 12 dp corners.
    val padShape = if (shape == "Circle") RoundedCornerShape(50) else RoundedCornerShape(12.dp)
    
    // Every pad runs its own infinite transition, whether or not the current skin uses the
    // animated values.
    val infiniteTransition = rememberInfiniteTransition()
    // Sweeps from 0 to 800 px in 2000 ms, then jumps back to 0. It slides the highlight on
    // animated linear gradients.
    val offsetX by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 800f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        )
    )

    // Swings between 0.85 and 1.15 and back, 1000 ms each way. It scales the gold skin's radial
    // radius from 170 to 230 px.
    val scale by infiniteTransition.animateFloat(
        initialValue = 0.85f,
        targetValue = 1.15f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        )
    )

    // An error always wins over the other states, so a pad that is both in error and a distraction
    // is drawn red.
    val background = if (isError) {
        Brush.radialGradient(colors = listOf(Color(0xFFFF5252), Color(0xFFD32F2F)))
    } else if (isDistraction) {
        // Distraction color defaults to neonCyan when none is given, at 90 to 70 percent alpha.
        val base = distractionColor ?: neonCyan
        Brush.radialGradient(
            colors = listOf(
                base.copy(alpha = 0.9f), 
                base.copy(alpha = 0.7f)
            )
        )
    } else if (isActive) {
        // Custom active pads get a transparent brush so the Image drawn inside the Box shows
        // through.
        if (skin.isCustom && customBitmap != null) {
            Brush.radialGradient(colors = listOf(Color.Transparent, Color.Transparent))
        } else if (skin.id == "silver" && skin.isAnimated) {
            // Metallic silver with a moving highlight
            Brush.linearGradient(
                colors = listOf(
                    skin.primaryColor,
                    Color.White.copy(alpha = 0.9f),
                    skin.primaryColor
                ),
                start = Offset(offsetX - 200f, offsetX - 200f),
                end = Offset(offsetX, offsetX)
            )
        } else if (skin.id == "gold" && skin.isAnimated) {
            // Pulsing gold - light core -> gold -> outer gold
            Brush.radialGradient(
                colors = listOf(
                    Color(0xFFFFF176), // Light yellow core
                    skin.primaryColor, // Gold
                    skin.secondaryColor ?: Color(0xFFFFA000) // Amber outer
                ),
                radius = 200f * scale
            )
        } else if (skin.isAnimated && skin.isGradient && skin.secondaryColor != null) {
            // The stripe runs from (offsetX, offsetX) to 100 px beyond it. At offsetX = 300 the
            // band spans (300, 300) to (400, 400), and the gradient's edge colors fill the pad
            // outside that band.
            Brush.linearGradient(
                colors = listOf(skin.primaryColor, skin.secondaryColor, skin.primaryColor),
                start = Offset(offsetX, offsetX),
                end = Offset(offsetX + 100f, offsetX + 100f)
            )
        } else if (skin.isGradient && skin.secondaryColor != null) {
            // A static gradient with no explicit start or end, spanning the whole pad.
            Brush.linearGradient(colors = listOf(skin.primaryColor, skin.secondaryColor))
        } else {
            // Solid vibrant glow
            Brush.radialGradient(
                colors = listOf(
                    skin.primaryColor.copy(alpha = 1f),
                    skin.primaryColor.copy(alpha = 0.8f)
                )
            )
        }
    } else {
        // Dimmed inactive pad
        Brush.radialGradient(
            colors = listOf(
                inactivePad.copy(alpha = 0.4f),
                inactivePad.copy(alpha = 0.2f)
            )
        )
    }

    // Follows the same priority order as the background. An active pad uses the skin's glow color,
    // or activePad if the skin has none.
    val borderColor = if (isError) Color.Red 
                      else if (isDistraction) (distractionColor ?: neonCyan).copy(alpha = 0.8f)
                      else if (isActive) skin.glowColor ?: activePad 
                      else neonCyan.copy(alpha = 0.2f)

    // Clipping comes before the background and the click, so the brush and the touch ripple both
    // stay inside the round or square shape.
    Box(
        modifier = modifier
            .clip(padShape)
            .background(background)
            .border(2.dp, borderColor, padShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Render custom image if active
        if (isActive && skin.isCustom && customBitmap != null && !isError && !isDistraction) {
            // The custom image replaces the brush only for a plain active pad. Error and
            // distraction states hide it so their colors show.
            Image(
                bitmap = customBitmap,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        if (isDistraction) {
            // Draws black diagonal hatching at 40 percent alpha over distraction pads, so they can
            // be told apart from active pads even when the colors are alike.
            Canvas(modifier = Modifier.fillMaxSize().alpha(0.4f)) {
                val strokeWidth = 2f
                val gap = 20f
                // Starting one pad-height to the left makes each 45 degree line, from (x, 0) to (x
                // + height, height), also cover the lower-left corner. A 100 x 100 px pad gets
                // lines from x = -100 to x = 80, ten in all.
                var startX = -size.height
                while (startX < size.width) {
                    drawLine(
                        color = Color.Black,
                        start = Offset(startX, 0f),
                        end = Offset(startX + size.height, size.height),
                        strokeWidth = strokeWidth
                    )
                    // Lines are 20 px apart horizontally. The loop stops once a line would start
                    // past the right edge.
                    startX += gap
                }
            }
        }
        
        // Only show glossy reflection if NOT a custom active image
        if (!skin.isCustom || !isActive || isError || isDistraction) {
            // Glossy reflection
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.55f)
                    .align(Alignment.TopCenter)
                    .padding(horizontal = 2.dp, vertical = 2.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.White.copy(alpha = 0.35f),
                                Color.White.copy(alpha = 0.15f),
                                Color.Transparent
                            )
                        ),
                        RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp, bottomStart = 0.dp, bottomEnd = 0.dp)
                    )
            )
        }
    }
}
