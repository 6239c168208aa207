/*
 * Renders a RollCall into an A4 PDF through Android's PdfDocument. paginateRollCall first splits
 * the rows into pages using the same vertical spacing that writeRollCallPdf later uses to advance
 * its y cursor, so the two must change together. writeRollCallPdf then draws each page's title,
 * heading, optional warning, column headers and rows, and writes the finished document to the
 * caller's stream. fit shortens each cell so it stays inside its column.
 */
@file:JvmName("RollCallKt")

package com.quarolio.kiosk.ui.onsite

import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument

import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.math.min

// Page geometry on A4 portrait (595 x 842 pt).
private const val PAGE_W = 595
private const val PAGE_H = 842
private const val MARGIN = 40f
private const val TITLE_H = 18f
private const val HEADING_H = 18f
private const val WARNING_H = 16f
private const val COLUMNS_H = 30f
private const val ROW_H = 20f

/**
 * Truncates [s] with a trailing ellipsis so it fits [maxWidth]. Names and companies are arbitrary
 * user strings; without this a long one paints straight over the next column.
 */
private fun fit(
    s: String,
    paint: Paint,
    maxWidth: Float,
): String {
    if (paint.measureText(s) <= maxWidth) return s
    val ellipsis = "…"
    var end = s.length
    // Drops one character at a time until the prefix plus the ellipsis fits. If even the ellipsis
    // alone is too wide, the result is just the ellipsis.
    while (end > 0 && paint.measureText(s, 0, end) + paint.measureText(ellipsis) > maxWidth) end--
    return s.substring(0, end) + ellipsis
}

/**
 * Lays the roll call out as the pages [writeRollCallPdf] will draw: each page says which page it
 * is, and a long list continues rather than disappearing off the bottom of A4.
 *
 * Only the first page carries the freshness warning.
 */
fun paginateRollCall(
    call: RollCall,
    zone: TimeZone = TimeZone.getDefault(),
): List<RollCallPage> {
    // Heading times include the date. The rows use writeRollCallPdf's separate HH:mm clock, and
    // both print in the same zone.
    val format =
        SimpleDateFormat("d MMM yyyy HH:mm", Locale.UK).apply { timeZone = zone }

    // The rows that fit under [onFirstPage]'s chrome.
    fun rowsFitting(onFirstPage: Boolean): Int {
        val tableTop =
            MARGIN + TITLE_H + HEADING_H +
                (if (onFirstPage && call.warning != null) WARNING_H else 0f) +
                COLUMNS_H
        // The table's last baseline must stay at least 1 pt above the bottom margin. Without a
        // warning the table top is 40+18+18+30 = 106, giving (842-40-106-1)/20 = 34 rows. With a
        // warning it is 122, giving 33 rows.
        return ((PAGE_H - MARGIN - tableTop - 1f) / ROW_H).toInt()
    }

    val pages = mutableListOf<List<RollCallRow>>()
    var next = 0

    // The loop always emits at least one page, so an empty roll call still gets a page with its
    // heading and the empty-list message. For example, 40 rows under a warning split into pages of
    // 33 and 7.
    while (true) {
        val capacity = rowsFitting(onFirstPage = pages.isEmpty())
        pages += call.rows.subList(next, min(next + capacity, call.rows.size))
        next += capacity
        if (next >= call.rows.size) break
    }

    // The total page count is only known once the loop ends, so the headings are built in this
    // second pass.
    return pages.mapIndexed { index, rows ->
        RollCallPage(
            heading =
                "${call.rows.size} on site · generated ${format.format(Date(call.generatedAt))}" +
                    " · page ${index + 1} of ${pages.size}",
            warning = call.warning.takeIf { index == 0 },
            rows = rows,
        )
    }
}

/**
 * Writes the roll call as a multi-page A4 PDF: title, a stamp saying which list this is, then one
 * row per visitor.
 *
 * [zone] is the zone the times are printed in and defaults to the device's.
 */
fun writeRollCallPdf(
    call: RollCall,
    stream: OutputStream,
    zone: TimeZone = TimeZone.getDefault(),
) {
    val clock =
        SimpleDateFormat("HH:mm", Locale.UK).apply {
            timeZone = zone
        }

    val titlePaint =
        Paint().apply {
            textSize = 18f
            typeface = Typeface.DEFAULT_BOLD
            isAntiAlias = true
        }
    val bodyPaint =
        Paint().apply {
            textSize = 10f
            isAntiAlias = true
        }
    val headPaint =
        Paint(bodyPaint).apply {
            typeface = Typeface.DEFAULT_BOLD
        }
    val warnPaint =
        Paint(headPaint).apply {
            color = 0xFFB42318.toInt()
        }
    val rulePaint =
        Paint().apply {
            strokeWidth = 0.6f
            style = Paint.Style.STROKE
        }

    /** The text x-origin of each column: Visitor, Company, Visiting, Signed in. */
    val columnX = listOf(62f, 230f, 360f, 480f)

    val document = PdfDocument()
    try {
        // PDF page numbers start at 1, matching the "page N of M" heading.
        paginateRollCall(call, zone).forEachIndexed { index, page ->
            val pdfPage =
                document.startPage(
                    PdfDocument.PageInfo
                        .Builder(PAGE_W, PAGE_H, index + 1)
                        .create(),
                )
            val canvas = pdfPage.canvas

            var y = MARGIN + TITLE_H
            canvas.drawText("Roll call: ${call.siteName}", MARGIN, y, titlePaint)
            y += HEADING_H

            canvas.drawText(page.heading, MARGIN, y, bodyPaint)
            page.warning?.let {
                y += WARNING_H
                canvas.drawText(it, MARGIN, y, warnPaint)
            }
            // With the 6 pt added after the column headers, this makes up COLUMNS_H (30), which
            // rowsFitting assumes.
            y += 24f

            canvas.drawText("Visitor", columnX[0], y, headPaint)
            canvas.drawText("Company", columnX[1], y, headPaint)
            canvas.drawText("Visiting", columnX[2], y, headPaint)
            canvas.drawText("Signed in", columnX[3], y, headPaint)
            y += 6f
            canvas.drawLine(MARGIN, y, PAGE_W - MARGIN, y, rulePaint)

            // This checks the whole roll call rather than this page, so the message appears only
            // on the single page produced for an empty list.
            if (call.rows.isEmpty()) {
                y += ROW_H
                canvas.drawText("No visitors are signed in.", MARGIN, y, bodyPaint)
            }
            // Each row advances ROW_H before drawing, so the first baseline falls a full row below
            // the rule.
            page.rows.forEach { row ->
                y += ROW_H
                // An empty box to tick each visitor off.
                canvas.drawRect(40f, y - 10f, 51f, y + 1f, rulePaint)
                // Truncate each cell to its column, or a long name lays itself over the next one.
                canvas.drawText(fit(row.visitorName, bodyPaint, 160f), columnX[0], y, bodyPaint)
                canvas.drawText(
                    fit(row.visitorCompany.orEmpty(), bodyPaint, 122f),
                    columnX[1],
                    y,
                    bodyPaint,
                )
                canvas.drawText(fit(row.host.orEmpty(), bodyPaint, 112f), columnX[2], y, bodyPaint)
                // A row that never reached the server says so on the page: on paper it is otherwise
                // identical to one the server knows about.
                val signedIn = clock.format(Date(row.signedInAt)) + if (row.notOnServer) "  (this kiosk only)" else ""
                canvas.drawText(signedIn, columnX[3], y, bodyPaint)
            }

            document.finishPage(pdfPage)
        }
        // Writing happens only after every page is finished, and the finally block closes the
        // document even when drawing or writing throws.
        document.writeTo(stream)
    } finally {
        document.close()
    }
}
