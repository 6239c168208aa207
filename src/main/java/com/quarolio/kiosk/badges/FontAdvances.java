/*
 * Parses a TrueType/OpenType byte array once in the constructor and answers scaled advance widths
 * for code points. The table directory must be read first, since head, hhea, hmtx and cmap are
 * located through table(), which throws IllegalStateException when any of those tables is missing.
 * readCmap builds a code point to glyph map from one cmap subtable, and advance() looks a glyph up
 * there and reads its width from the hmtx-derived array, scaled by unitsPerEm. After construction
 * the state is only read.
 */
package com.quarolio.kiosk.badges;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;

/**
 * TrueType advance widths, read directly from the font bytes: the sfnt table directory,
 * `hmtx` for advances, and `cmap` (format 12 or 4) for code point → glyph index.
 */
public final class FontAdvances {
    /**
     * ByteBuffer.wrap defaults to big-endian order, which matches TrueType, so every getShort and
     * getInt reads font data directly.
     */
    private final ByteBuffer buf;

    /** Table tag → offset. */
    private final Map<String, /* data offset */ Integer> tables;
    /**
     * Read as unsigned 16 bits from head offset 18, the divisor in advance().
     */
    private final int unitsPerEm;

    /** Advance width per glyph index, in font units. */
    private final int[] advances;

    /** Code point → glyph index. */
    private final Map<Integer, Integer> cmap;

    public FontAdvances(byte[] bytes) {
        // Order matters: tables must be filled before table() is used for head, hhea, hmtx and
        // cmap.
        buf = ByteBuffer.wrap(bytes);
        tables = readTableDirectory();
        unitsPerEm = buf.getShort(table("head") + 18) & 0xffff;
        advances = readAdvances();
        cmap = readCmap();
    }

    /**
     * cmap format 12 — sequential map groups.
     */
    private Map<Integer, Integer> format12(int at) {
        // numGroups sits at subtable offset 12; the 12-byte groups of startChar, endChar and
        // startGlyph follow at offset 16.
        int groups = buf.getInt(at + 12);

        Map<Integer, Integer> map = new HashMap<>();
        for (int g = 0; g < groups; g++) {
            int entry = at + 16 + g * 12;
            int startChar = buf.getInt(entry);
            int endChar = buf.getInt(entry + 4);
            int startGlyph = buf.getInt(entry + 8);
            // The loop ends with break at endChar rather than c <= endChar, so a range ending at
            // Integer.MAX_VALUE cannot overflow into an endless loop; for example, group
            // 0x20..0x7E with startGlyph 3 maps 'A' (0x41) to 3 + 33 = 36.
            if (startChar <= endChar) {
                for (int c = startChar; ; c++) {
                    map.put(c, startGlyph + (c - startChar));
                    if (c == endChar) break;
                }
            }
        }
        return map;
    }

    /** cmap format 4 — segment mapping for the BMP. */
    private Map<Integer, Integer> format4(int at) {
        // segCountX2 is at offset 6; endCode starts at 14, then a 2-byte pad, then startCode,
        // idDelta and idRangeOffset arrays of segs entries each.
        int segs = (buf.getShort(at + 6) & 0xffff) / 2;
        int ends = at + 14;
        int starts = ends + 2 * segs + 2;
        int deltas = starts + 2 * segs;
        int ranges = deltas + 2 * segs;

        Map<Integer, Integer> map = new HashMap<>();
        for (int s = 0; s < segs; s++) {
            int end = buf.getShort(ends + 2*s) & 0xffff;
            int start = buf.getShort(starts + 2*s) & 0xffff;
            short delta = buf.getShort(deltas + 2*s);
            int rangeAt = ranges + 2*s;
            int rangeOff = buf.getShort(rangeAt) & 0xffff;

            if (start > end) continue;
            for (int c = start; ; c++) {
                if (c != 0xffff) {
                    int glyph;
                    if (rangeOff == 0) {
                        // With no range offset the glyph is (code + delta) mod 65536; for example,
                        // 'A' (65) with delta -29 gives glyph 36.
                        glyph = (c + delta) & 0xffff;
                    } else {
                        // A nonzero offset is measured from this segment's own idRangeOffset slot,
                        // so rangeAt plus the offset plus twice the position in the segment lands
                        // on the glyphIdArray entry.
                        int idx = rangeAt + rangeOff + (c - start) * 2;
                        int g = buf.getShort(idx) & 0xffff;
                        glyph = g == 0 ? 0 : (g + delta) & 0xffff;
                    }
                    // Glyph 0 (missing glyph) is not stored, and 0xffff is skipped above, so
                    // lookups for those fall to advance()'s default.
                    if (glyph != 0) map.put(c, glyph);
                }
                if (c == end) break;
            }
        }
        return map;
    }

    /** hmtx: one (advance, lsb) pair per hhea numberOfHMetrics, then lsb-only entries reusing the last advance. */
    private int[] readAdvances() {
        // numberOfHMetrics is at hhea offset 34; only that many advances are read, skipping each
        // 2-byte lsb within the 4-byte records.
        int count = buf.getShort(table("hhea") + 34) & 0xffff;
        int hmtx = table("hmtx");
        int[] out = new int[count];
        for (int i = 0; i < count; i++) {
            out[i] = buf.getShort(hmtx + 4*i) & 0xffff;
        }
        return out;
    }

    /** Prefers a format-12 (full Unicode) subtable, falls back to format 4 (BMP). */
    private Map<Integer, Integer> readCmap() {
        int t           = table("cmap");
        int numTables   = buf.getShort(t + 2) & 0xffff;

        // Each 8-byte encoding record after the 4-byte cmap header holds platform, encoding and an
        // offset relative to the cmap table; only that offset, made absolute, is used for
        // selection.
        Iterable records = RangesKt.until(0, numTables);
        List<Triple> subtables = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(records, 10));
        Iterator iterator = records.iterator();
        while (iterator.hasNext()) {
            int rec = t + 4 + ((IntIterator) iterator).nextInt() * 8;
            subtables.add(new Triple(
                (int) buf.getShort(rec),          // platform
                (int) buf.getShort(rec + 2),  // encoding
                t + buf.getInt(rec + 4)
            ));
        }

        List<Integer> offsets = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(subtables, 10));
        for (Triple subtable : subtables) {
            offsets.add(((Number) subtable.getThird()).intValue());
        }

        Integer at = null;
        for (Integer offset : offsets) {
            // The first format-12 subtable found is used regardless of platform or encoding;
            // format 4 is tried only if none exists.
            if (buf.getShort(offset) == 12) {
                at = offset;
                break;
            }
        }
        if (at != null) return format12(at);

        at = null;
        for (Integer offset : offsets) {
            if (buf.getShort(offset) == 4) {
                at = offset;
                break;
            }
        }
        if (at != null) return format4(at);

        throw new IllegalStateException("font has no Unicode cmap");
    }

    /** sfnt directory: a 12-byte header, then 16-byte records of (tag, checksum, offset, length). */
    private Map<String, /* data offset */ Integer> readTableDirectory() {
        // numTables is an unsigned 16-bit value at file offset 4.
        int numTables = buf.getShort(4) & 0xffff;
        Iterable records = RangesKt.until(0, numTables);

        int initialCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(records, 10));
        if (initialCapacity < 0x10) initialCapacity = 0x10;

        Map<String, Integer> out = new LinkedHashMap<>(initialCapacity);
        Iterator iterator = records.iterator();
        while (iterator.hasNext()) {
            // Records start after the 12-byte header, so the tag sits at rec + 12 and the table
            // offset at rec + 20.
            int rec = ((IntIterator) iterator).nextInt() * 16;
            int tagOffset = rec + 12;
            byte[] tagBytes = new byte[4];
            for (int j = 0; j < tagBytes.length; j++) {
                tagBytes[j] = buf.get(tagOffset + j);
            }
            String tag = new String(tagBytes, Charsets.US_ASCII);
            int value = buf.getInt(rec + 20);
            // A repeated tag overwrites the earlier entry.
            out.put(tag, value);
        }
        return out;
    }

    private int table(String tag) {
        Integer offset = tables.get(tag);
        if (offset == null) {
            throw new IllegalStateException("font has no '" + tag + "' table");
        }
        return offset;
    }

    /** Advance width for a code point at the given size, scaled from font units; unmapped code points use glyph 0. */
    public float advance(int codePoint, float fontSizePt) {
        Integer gi = cmap.get(codePoint);
        // Glyph indices past the last hmtx entry clamp to it, giving the shared advance that
        // trailing glyphs reuse.
        int max =  Math.max(0, advances.length - 1);
        int clampedGlyphIndex = Math.min(gi == null ? 0 : gi.intValue(), max);

        int rawAdvance = advances[clampedGlyphIndex];
        // Scales font units to the given size, e.g. advance 1139 at 12 pt with unitsPerEm 2048
        // gives about 6.67.
        return rawAdvance * fontSizePt / unitsPerEm;
    }
}
