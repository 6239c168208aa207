package com.quarolio.kiosk.badges

import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.floor

/**
 * Draws and measures badge text.
 *
 * Text is laid out from the bundled fonts' own per-code-point advances ([BadgeFonts]) rather than
 * [Paint.measureText], one draw call per code point with the cursor moved by that advance.
 */
internal class BadgeText(private val fonts: BadgeFonts) {

    /**
     * Paints one text element: wrapped if [wrapText], aligned horizontally on [x], with the first
     * line's baseline at [top] and each further line 1.25 × [fontSize] below the previous one.
     */
    fun draw(
        canvas: Canvas,
        text: String,
        x: Float,
        top: Float,
        fontSize: Float,
        weight: String?,
        color: Int,
        align: String?,
        maxWidth: Float,
        wrapText: Boolean = true,
    ) {
        val paint = paint(fontSize, weight, color)
        val advances = fonts.advances(weight)
        val lines = if (wrapText) wrap(text, maxWidth, fontSize) else listOf(text)
        lines.forEachIndexed { iteration, line ->
            val lineWidth = measure(line, fontSize, weight)
            val originX = when (align) {
                "center" -> x - lineWidth / 2f
                "right" -> x - lineWidth
                else -> x
            }
            // The paint stays left-aligned: one call per code point, the cursor does the alignment.
            val baselineY = top + iteration * fontSize * 1.25f
            // Every line restarts at its own aligned origin, and the cursor advances only by
            // bundled advances, so drawn width equals measure(line).
            var cursorX = originX
            codePoints(line).forEach { grapheme ->
                canvas.drawText(grapheme, cursorX, baselineY, paint)
                // Advance is looked up by the first code point of each unit, so a surrogate pair
                // moves the cursor once, not twice.
                cursorX += advances.advance(grapheme.codePointAt(0), fontSize)
            }
        }
    }

    private fun paint(fontSize: Float, weight: String?, color: Int): Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = fonts.forWeight(weight)
            textSize = fontSize
            this.color = color
            // Unhinted, subpixel-positioned glyphs to match the bundled advances.
            isLinearText = true
            isSubpixelText = true
        }

    /**
     * Fits the line into [maxWidth], cutting it (binary search on the length) and putting a
     * trailing … on it. Trailing whitespace before the … is trimmed.
     */
    fun ellipsize(text: String, maxWidth: Float, fontSize: Float, weight: String?): String {
        // Text that already fits is returned unchanged, with no … appended.
        if (measure(text, fontSize, weight) <= maxWidth) return text
        var low = 0
        var high = text.length
        // Starts as a bare …, so the result is never empty, even when nothing fits.
        var best = "…"
        while (low <= high) {
            val mid = (low + high) / 2
            // A cut that would land inside a surrogate pair is moved back before the pair.
            val cut = if (mid in 1 until text.length && Character.isSurrogatePair(text[mid - 1], text[mid])) mid - 1 else mid
            // The trimEnd keeps a cut before a space from giving "word …".
            val candidate = "${text.substring(0, cut).trimEnd()}…"
            if (measure(candidate, fontSize, weight) <= maxWidth) {
                best = candidate
                low = mid + 1
            } else {
                high = mid - 1
            }
        }
        return best
    }

    /** Pixel width of a single line, summed from the bundled per-code-point advances. */
    fun measure(text: String, fontSize: Float, weight: String?): Float {
        val advances = fonts.advances(weight)
        return codePoints(text).sumOf { advances.advance(it.codePointAt(0), fontSize).toDouble() }.toFloat()
    }

    // Character-budgeted word wrap (about 0.55 em per character, at least 8 characters a line).
    // Words are never split, and at most three lines are kept.
    fun wrap(text: String, maxWidth: Float, fontSize: Float): List<String> {
        val charWidth = fontSize * 0.55f
        // Example: fontSize 20 gives charWidth 11, so maxWidth 200 allows floor(18.18) = 18
        // characters. maxWidth 50 would give 4, raised to 8.
        val charsPerLine = maxOf(8, floor(maxWidth / charWidth).toInt())
        // Short text is kept on one line without splitting at spaces.
        if (text.length <= charsPerLine) return listOf(text)
        val lines = mutableListOf<String>()
        var current = ""
        for (word in text.split(" ")) {
            val next = if (current.isEmpty()) word else "$current $word"
            // A word longer than charsPerLine stays whole on its own line, because it is only
            // moved down when current is non-empty.
            if (next.length > charsPerLine && current.isNotEmpty()) {
                lines.add(current)
                current = word
            } else {
                current = next
            }
        }
        if (current.isNotEmpty()) lines.add(current)
        // Lines after the third are dropped with no … marker.
        return lines.take(3)
    }

    // Splits into code points so a surrogate pair is drawn and measured as one unit.
    private fun codePoints(text: String): List<String> {
        val graphemes = mutableListOf<String>()
        var index = 0
        while (index < text.length) {
            // charCount is 2 for a supplementary code point, so the pair's two chars stay
            // together.
            val end = index + Character.charCount(text.codePointAt(index))
            graphemes.add(text.substring(index, end))
            index = end
        }
        return graphemes
    }
}
