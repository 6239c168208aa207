/*
 * Renders a badge: render creates an ARGB bitmap of the layout's size, fills the background, then
 * draws the parsed elements in order. Each element is sent by its type to a drawing routine that
 * reads values from the data map, so later elements paint over earlier ones. Text goes through
 * BadgeText, images through decodeImage and drawFitted, and barcodes through BadgeBarcodes.
 * Missing data yields a placeholder or nothing, depending on the element, and renderPng only wraps
 * render in PNG compression.
 */
package com.quarolio.kiosk.badges

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.Base64

/**
 * Draws a badge layout onto a bitmap. Image sources given as data URIs are decoded here; any
 * other source is handed to [resolveImage].
 */
class BadgeRenderer(
    fonts: BadgeFonts,
    private val resolveImage: (String) -> Bitmap? = { null },
) {
    private val text = BadgeText(fonts)

    fun render(layout: BadgeLayout, data: Map<String, String>): Bitmap {
        val bmp = Bitmap.createBitmap(layout.width, layout.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        // An unparseable or malformed background colour falls back to white rather than failing
        // the render.
        c.drawColor(parseColor(layout.backgroundColor, Color.WHITE))
        // The when has no else branch, so an element with an unknown type is skipped silently.
        for (el in layout.parsedElements()) when (el.type) {
            "rect" -> drawRect(c, el)
            "text" -> drawField(c, el, data)
            "static" -> drawStatic(c, el)
            "photo" -> drawPhoto(c, el, data)
            "barcode" -> drawBarcode(c, el, data)
            "inlineRow" -> drawInlineRow(c, el, data)
        }
        return bmp
    }

    fun renderPng(layout: BadgeLayout, data: Map<String, String>): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        // PNG is lossless, so Android ignores the quality argument of 100.
        render(layout, data).compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    // ---- elements -----------------------------------------------------------------------

    private fun drawRect(c: Canvas, el: BadgeElement) =
        roundRect(c, el.x, el.y, el.width, el.height, el.radius ?: 0f, fillPaint(parseColor(el.fill ?: "#e2e8f0")))

    private fun drawField(c: Canvas, el: BadgeElement, data: Map<String, String>) {
        // A missing field name, an absent key or a blank value draws nothing at all, so the prefix
        // never appears on its own.
        val raw = el.field?.let { data[it] }?.takeIf { it.isNotBlank() } ?: return
        text.draw(c, "${el.prefix ?: ""}$raw", el.x, el.y, el.fontSize, el.fontWeight,
            parseColor(el.color ?: DEFAULT_TEXT), el.align, el.maxWidth ?: 240f)
    }

    private fun drawStatic(c: Canvas, el: BadgeElement) {
        val s = el.text?.takeIf { it.isNotBlank() } ?: return
        text.draw(c, s, el.x, el.y, el.fontSize, el.fontWeight,
            parseColor(el.color ?: DEFAULT_TEXT), el.align, el.maxWidth ?: 240f)
    }

    private fun drawInlineRow(c: Canvas, el: BadgeElement, data: Map<String, String>) {
        val color = parseColor(el.color ?: DEFAULT_TEXT)
        val gap = el.gap ?: 12f
        val maxRow = el.maxWidth ?: 240f
        // Dots always survive this mapping, while text items whose value is missing or blank are
        // dropped, so the row closes up around them.
        val items = el.items.mapNotNull { item ->
            when (item.kind) {
                "dot" -> Segment.Dot(item.radius ?: 4f)
                "signedIn" -> signedIn(data)?.let { Segment.Text(it) }
                else -> item.field?.let { data[it] }?.takeIf { it.isNotBlank() }
                    ?.let { Segment.Text("${item.prefix ?: ""}$it") }
            }
        }
        // Dots only separate text: drop leading and repeated dots, then trailing ones.
        val resolved = mutableListOf<Segment>()
        // For example, [Dot, A, Dot, Dot, B, Dot] becomes [A, Dot, B, Dot] here, and the trailing
        // loop then leaves [A, Dot, B].
        for (seg in items) {
            if (seg is Segment.Dot && (resolved.isEmpty() || resolved.last() is Segment.Dot)) continue
            resolved.add(seg)
        }
        while (resolved.isNotEmpty() && resolved.last() is Segment.Dot) resolved.removeAt(resolved.size - 1)
        if (resolved.isEmpty()) return

        val widths = resolved.map {
            if (it is Segment.Dot) it.radius * 2f else text.measure((it as Segment.Text).value, el.fontSize, el.fontWeight)
        }.toMutableList()
        // Gaps count only between segments; widths 100, 8 and 60 with gap 12 give 168 + 24 = 192.
        fun total() = widths.sum() + gap * (resolved.size - 1).coerceAtLeast(0)
        // The first text segment is shortened first, and the last one only if the row is still too
        // wide. Example: maxRow 240, widths 200, 8 and 80, gap 12 give a total of 312, and the
        // others take 112, so the lead is ellipsized to 128. Each target is at least 40, so a very
        // crowded row can still overflow.
        if (total() > maxRow) {
            val leadIdx = resolved.indexOfFirst { it is Segment.Text }
            if (leadIdx >= 0) {
                val lead = resolved[leadIdx] as Segment.Text
                val others = total() - widths[leadIdx]
                lead.value = text.ellipsize(lead.value, (maxRow - others).coerceAtLeast(40f), el.fontSize, el.fontWeight)
                widths[leadIdx] = text.measure(lead.value, el.fontSize, el.fontWeight)
            }
            if (total() > maxRow) {
                val lastIdx = resolved.indexOfLast { it is Segment.Text }
                // The check against leadIdx stops a row with a single text segment from being
                // ellipsized twice.
                if (lastIdx >= 0 && lastIdx != leadIdx) {
                    val last = resolved[lastIdx] as Segment.Text
                    val others = total() - widths[lastIdx]
                    last.value = text.ellipsize(last.value, (maxRow - others).coerceAtLeast(40f), el.fontSize, el.fontWeight)
                    widths[lastIdx] = text.measure(last.value, el.fontSize, el.fontWeight)
                }
            }
        }

        var x = el.x
        resolved.forEachIndexed { i, seg ->
            if (i > 0) x += gap
            when (seg) {
                is Segment.Dot -> {
                    // The dot is centred fontSize * 0.32 above el.y, the same y passed to
                    // text.draw, so it lines up with the text rather than sitting on el.y.
                    c.drawCircle(x + seg.radius, el.y - el.fontSize * 0.32f, seg.radius, fillPaint(color))
                    x += seg.radius * 2f
                }
                is Segment.Text -> {
                    // The value was already fitted above, so its measured width plus 8 is passed
                    // as the limit, and x then advances by the measured width only.
                    text.draw(c, seg.value, x, el.y, el.fontSize, el.fontWeight, color, "left", widths[i] + 8f, false)
                    x += widths[i]
                }
            }
        }
    }

    private fun drawPhoto(c: Canvas, el: BadgeElement, data: Map<String, String>) {
        val source = el.field?.let { data[it] }?.takeIf { it.isNotBlank() }
        val photo = source?.let { decodeImage(it) }
        // With no usable image, badgeSecondary draws nothing and tenantLogo draws an empty tile.
        // Any other field draws a grey box, round when the shape is circle, labelled "No photo".
        if (photo == null) {
            if (el.field == "badgeSecondary") return
            if (el.field == "tenantLogo") {
                roundRect(c, el.x, el.y, el.width, el.height, 6f, fillPaint(parseColor("#f1f5f9"))); return
            }
            roundRect(c, el.x, el.y, el.width, el.height, if (el.shape == "circle") el.width / 2f else 8f, fillPaint(parseColor("#e2e8f0")))
            text.draw(c, "No photo", el.x + el.width / 2f, el.y + el.height / 2f + 5f, 12f,
                "normal", parseColor("#94a3b8"), "center", el.width)
            return
        }
        // The tenantLogo and badgeSecondary images are letterboxed (contain) unless the shape is
        // circle, while all other photos are cropped to fill (cover).
        val bordered = el.field == "tenantLogo" || el.field == "badgeSecondary"
        val clip = Path().apply {
            if (el.shape == "circle") {
                addCircle(el.x + el.width / 2f, el.y + el.height / 2f, el.width / 2f, Path.Direction.CW)
            } else {
                val r = clampRadius(if (bordered) 10f else 8f, el.width, el.height)
                addRoundRect(RectF(el.x, el.y, el.x + el.width, el.y + el.height), r, r, Path.Direction.CW)
            }
        }
        // Saving and restoring around clipPath keeps the clip from cutting off the elements drawn
        // after this one.
        c.save(); c.clipPath(clip)
        drawFitted(c, photo, el.x, el.y, el.width, el.height, cover = el.shape == "circle" || !bordered)
        c.restore()
    }

    private fun drawBarcode(c: Canvas, el: BadgeElement, data: Map<String, String>) {
        // The field defaults to visitId, and a missing or blank value draws a bordered placeholder
        // labelled QR or Barcode.
        val value = data[el.field ?: "visitId"]?.takeIf { it.isNotBlank() }
        if (value == null) {
            roundRect(c, el.x, el.y, el.width, el.height, 4f, fillPaint(parseColor("#f8fafc")))
            val border = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 1f; color = parseColor("#e2e8f0") }
            roundRect(c, el.x, el.y, el.width, el.height, 4f, border)
            text.draw(c, if (el.format == "qr") "QR" else "Barcode", el.x + el.width / 2f,
                el.y + el.height / 2f + 4f, 11f, "normal", parseColor("#94a3b8"), "center", el.width)
            return
        }
        // Only the code128 path is given the element height and the showText flag; the qr call
        // takes the value alone.
        val bmp = if (el.format == "qr") BadgeBarcodes.INSTANCE.qr(value)
        else BadgeBarcodes.INSTANCE.code128(value, el.height, el.showText == true)
        // Barcodes are always letterboxed so that no bars or modules are cropped.
        drawFitted(c, bmp, el.x, el.y, el.width, el.height, cover = false)
    }

    // ---- helpers ------------------------------------------------------------------------

    private fun drawFitted(c: Canvas, img: Bitmap, dx: Float, dy: Float, w: Float, h: Float, cover: Boolean) {
        // Example with a 200x100 image in a 100x100 box: cover gives s = 1 and draws 200x100 at x
        // offset -50, while contain gives s = 0.5 and draws 100x50 at y offset 25.
        val s = if (cover) maxOf(w / img.width, h / img.height) else minOf(w / img.width, h / img.height)
        val dw = img.width * s; val dh = img.height * s
        val ox = dx + (w - dw) / 2f; val oy = dy + (h - dh) / 2f
        c.drawBitmap(img, null, RectF(ox, oy, ox + dw, oy + dh), Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
    }

    // For a data URI, everything after the first comma is Base64-decoded and the media type is not
    // checked. Bad Base64 is caught, and bytes that BitmapFactory cannot decode yield null, so
    // both cases end in the placeholder.
    private fun decodeImage(uri: String): Bitmap? =
        if (uri.startsWith("data:")) {
            val comma = uri.indexOf(',')
            if (comma < 0) null else runCatching {
                Base64.decode(uri.substring(comma + 1), Base64.DEFAULT)
            }.getOrNull()?.let { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }
        } else resolveImage(uri)

    private fun signedIn(data: Map<String, String>): String? {
        // The date and time are joined with two spaces, and either one is used alone when the
        // other is blank.
        val date = data["signedInDate"]?.trim().orEmpty()
        val time = data["signedInTime"]?.trim().orEmpty()
        return when {
            date.isEmpty() && time.isEmpty() -> null
            date.isEmpty() -> time
            time.isEmpty() -> date
            else -> "$date  $time"
        }
    }

    private fun fillPaint(color: Int): Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color; style = Paint.Style.FILL }

    private fun roundRect(c: Canvas, x: Float, y: Float, w: Float, h: Float, r: Float, p: Paint) {
        val rr = clampRadius(r, w, h)
        c.drawRoundRect(RectF(x, y, x + w, y + h), rr, rr, p)
    }

    // The radius is capped at half the shorter side; r = 10 with w = 12 and h = 40 gives 6.
    private fun clampRadius(r: Float, w: Float, h: Float) = minOf(r, minOf(w, h) / 2f)

    sealed interface Segment {
        // The value is a var so that drawInlineRow can replace it with the ellipsized text in
        // place.
        data class Text(var value: String) : Segment
        data class Dot(val radius: Float) : Segment
    }

    companion object {
        private const val DEFAULT_TEXT = "#0f172a"
        private const val REGULAR = "fonts/inter-400.ttf"
        private const val BOLD = "fonts/inter-700.ttf"

        /**
         * The bundled fonts are loaded twice, once as Typefaces and once as raw bytes for
         * FontAdvances. A missing asset throws an IOException from assets.open.
         */
        fun withBundledFonts(
            context: android.content.Context,
            resolveImage: (String) -> Bitmap? = { null },
        ): BadgeRenderer {
            fun asset(file: String) =
                context.assets.open(file).use { it.readBytes() }
            return BadgeRenderer(
                BadgeFonts(
                    android.graphics.Typeface.createFromAsset(context.assets, REGULAR),
                    android.graphics.Typeface.createFromAsset(context.assets, BOLD),
                    FontAdvances(asset(REGULAR)),
                    FontAdvances(asset(BOLD)),
                ),
                resolveImage,
            )
        }

        fun parseColor(input: String, fallback: Int = Color.BLACK): Int {
            var s = input.trim()
            // The short form #abc is expanded to #aabbcc because Color.parseColor accepts only the
            // 6- and 8-digit forms. Anything it still rejects returns the fallback.
            if (s.length == 4 && s.startsWith("#")) s = "#" + s.substring(1).map { "$it$it" }.joinToString("")
            return runCatching { Color.parseColor(s) }.getOrDefault(fallback)
        }
    }
}
