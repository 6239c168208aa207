/*
 * Draws on-screen keyboards for a kiosk in Jetpack Compose: a letter keyboard with a switchable
 * numbers page, and a separate numeric pad. Neither keeps the typed text. Each key reports through
 * callbacks, and the caller passes the current text back in so the letter keyboard can decide when
 * to capitalize. Backspace keys do not act on taps; a coroutine watches the key's pressed state
 * and deletes once on press, then repeatedly while held. Caps and page state live in remembered
 * state inside the keyboard.
 */
package com.quarolio.kiosk.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Custom kiosk keyboard. Key presses are passed to [onType].
 * When [onDone] is given, a Done key is shown; otherwise the bottom row ends with a backspace key.
 */
@Composable
fun CustomKeyboard(
    onType: (Char) -> Unit,
    onBackspace: () -> Unit,
    onDone: (() -> Unit)? = null,
    onClear: (() -> Unit)? = null,
    isDoneEnabled: Boolean = true,
    numberMode: Boolean = false,
    text: String = "",
    modifier: Modifier = Modifier
) {
    // Caps starts on so the first letter is uppercase; it acts as a one-shot shift that a letter
    // key turns off.
    var caps by remember { mutableStateOf(true) }
    // Seeded from numberMode only on first composition; because remember has no key, a later
    // change to numberMode does not switch the page.
    var showNumbers by remember { mutableStateOf(numberMode) }

    // Capitalize again at the start of the text and after a space
    LaunchedEffect(text) {
        // Runs whenever text changes and only ever turns caps on. For example, text "ab " ends in
        // a space, so caps becomes true; a caller clearing the text to "" does the same.
        if (text.isEmpty() || text.last() == ' ') caps = true
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFFD1D5DB))
            .padding(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        if (showNumbers) {
            // The number page sends characters unchanged and leaves caps alone.
            NUM_ROWS.forEach { row ->
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    row.forEach { char ->
                        KeyButton(char = char.toString(), onClick = { onType(char) }, modifier = Modifier.weight(1f))
                    }
                }
            }
        } else {
            ALPHA_ROWS.forEachIndexed { rowIndex, row ->
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Row index 2 is the z–m row. It gets a caps key on the left and a backspace
                    // on the right, each weighted 1.4, so 7 + 2.8 = 9.8 units, close to the 10 and
                    // 9 of the rows above.
                    if (rowIndex == 2) {
                        SpecialKey(
                            label = if (caps) "CAPS" else "caps",
                            onClick = { caps = !caps },
                            modifier = Modifier.weight(1.4f),
                            isAccent = caps
                        )
                    }
                    row.forEach { char ->
                        val display = if (caps) char.uppercaseChar() else char
                        KeyButton(
                            char = display.toString(),
                            onClick = {
                                onType(display)
                                caps = false
                            },
                            modifier = Modifier.weight(1f)
                        )
                    }
                    if (rowIndex == 2) {
                        // The deletion happens in SpecialKey's press effect because repeatOnHold
                        // is set; the tap handler does nothing for this key.
                        SpecialKey(
                            label = "⌫",
                            onClick = onBackspace,
                            modifier = Modifier.weight(1.4f),
                            repeatOnHold = true
                        )
                    }
                }
            }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Switching pages keeps the current caps state.
            SpecialKey(
                label = if (showNumbers) "ABC" else "123",
                onClick = { showNumbers = !showNumbers },
                modifier = Modifier.weight(1.3f)
            )
            // Always shown; it does nothing when onClear is null.
            SpecialKey(label = "Clear", onClick = { onClear?.invoke() }, modifier = Modifier.weight(1.2f))
            // Sets caps right away instead of waiting for the text-driven effect to see the
            // trailing space.
            SpecialKey(
                label = "Space",
                onClick = {
                    onType(' ')
                    caps = true
                },
                modifier = Modifier.weight(3f)
            )
            // With onDone given, the bottom row has no backspace. The letter page still has one in
            // row 2, but the number page then has no backspace at all.
            if (onDone != null) {
                SpecialKey(
                    label = "Done",
                    onClick = onDone,
                    modifier = Modifier.weight(1.5f),
                    isAccent = true,
                    isEnabled = isDoneEnabled
                )
            } else {
                SpecialKey(
                    label = "⌫",
                    onClick = onBackspace,
                    modifier = Modifier.weight(1.3f),
                    repeatOnHold = true
                )
            }
        }
    }
}

/**
 * Stored lowercase; uppercase is derived per key at display time.
 */
private val ALPHA_ROWS = listOf(
    listOf('q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p'),
    listOf('a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l'),
    listOf('z', 'x', 'c', 'v', 'b', 'n', 'm')
)

private val NUM_ROWS = listOf(
    listOf('1', '2', '3'),
    listOf('4', '5', '6'),
    listOf('7', '8', '9'),
    listOf('.', '0', '@')
)

@Composable
private fun KeyButton(
    char: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each KeyButton owns its interaction source. indication = null removes the press ripple.
    Box(
        modifier = modifier
            .height(52.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            char,
            color = Color(0xFF111827),
            fontSize = 19.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun SpecialKey(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isAccent: Boolean = false,
    isEnabled: Boolean = true,
    repeatOnHold: Boolean = false
) {
    val interactionSource = remember { MutableInteractionSource() }
    // Pressed is read from the same source handed to clickable below, so the effect sees the real
    // touch state.
    val pressed by interactionSource.collectIsPressedAsState()
    // Disabled keys never start the repeat loop.
    if (repeatOnHold && isEnabled) {
        // Fire once on press, then repeat while the key stays held
        LaunchedEffect(pressed) {
            if (!pressed) return@LaunchedEffect
            onClick()
            delay(400)
            while (isActive) {
                onClick()
                delay(50)
            }
        }
    }
    val bg = if (isAccent) MaterialTheme.colorScheme.primary else Color(0xFFADB5BD)
    val textColor = if (isAccent) Color.White else Color(0xFF111827)
    Box(
        modifier = modifier
            .height(52.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(bg.copy(alpha = if (isEnabled) 1f else 0.4f))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = isEnabled,
                onClick = { if (!repeatOnHold) onClick() }
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            label,
            color = textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
fun NumberPad(
    onType: (Char) -> Unit,
    onBackspace: () -> Unit,
    onClear: () -> Unit,
    modifier: Modifier = Modifier
) {
    // 'C' and '⌫' are control keys, told apart from digits by their character in the click
    // handler.
    val rows = listOf(
        listOf('1', '2', '3'),
        listOf('4', '5', '6'),
        listOf('7', '8', '9'),
        listOf('C', '0', '⌫')
    )
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        rows.forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { char ->
                    val isBackspace = char == '⌫'
                    // Called inside the loop, so each key keeps its own source by call position;
                    // this stays stable because the rows never change.
                    val interactionSource = remember { MutableInteractionSource() }
                    val pressed by interactionSource.collectIsPressedAsState()
                    if (isBackspace) {
                        // Backspace fires on press and repeats while held
                        LaunchedEffect(pressed) {
                            if (!pressed) return@LaunchedEffect
                            onBackspace()
                            delay(400)
                            while (isActive) {
                                onBackspace()
                                delay(50)
                            }
                        }
                    }
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(64.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(Color.White)
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = {
                                    when (char) {
                                        'C' -> onClear()
                                        '⌫' -> {}
                                        else -> onType(char)
                                    }
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            char.toString(),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }
    }
}
