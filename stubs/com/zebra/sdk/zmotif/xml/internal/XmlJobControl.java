package com.zebra.sdk.zmotif.xml.internal;

import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.zmotif.job.internal.ZmotifJob;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * Collects the job control of the ZMotif job being built; XmlBuilder.buildJobControl turns it
 * into the XML sent with the job:
 * <pre>
 * &lt;job&gt;
 *   &lt;card type=".." source=".." destination=".." thickness=".." copies=".." delete_after=".." data_source=".."/&gt;
 *   &lt;side name="front|back" orientation=".." rotation=".." sharpening=".." k_mode=".." sc_only="yes|no"&gt;
 *     &lt;smart_card type="contact|.."/&gt;
 *     &lt;print type=".." placement=".." overprint=".." monochrome_overwrite=".." preheat=".." monochrome_preheat=".."/&gt;
 *     &lt;fill color=".."/&gt;
 *     &lt;graphic print_type=".." format="BMP|NA" reference=".." opacity=".." x=".." y=".."/&gt;
 *   &lt;/side&gt;
 *   &lt;mag side=".." coercivity=".." encoding_type=".." verify=".."&gt;
 *     &lt;track number="1" ..&gt;data&lt;/track&gt;
 *   &lt;/mag&gt;
 * &lt;/job&gt;
 * </pre>
 * Values come from the job settings; a setting the LUT does not hold is left out. The state is
 * static: card() starts a new job and building the XML clears it.
 */
public class XmlJobControl {
    private static Element card;
    private static final Map<CardSide, Element> sides = new EnumMap<CardSide, Element>(CardSide.class);
    private static final Map<CardSide, String> smartCards = new EnumMap<CardSide, String>(CardSide.class);
    private static final Map<CardSide, Boolean> smartCardOnly = new EnumMap<CardSide, Boolean>(CardSide.class);
    private static Element mag;

    /** Starts a new job: the card element with the card settings and the number of copies. */
    public static synchronized void card(Map<String, Setting> settings, int copies) {
        reset();
        card = DocumentHelper.createElement("card");
        attribute(card, "type", value(settings, "card.type"));
        attribute(card, "source", value(settings, "card.source"));
        attribute(card, "destination", value(settings, "card.destination"));
        attribute(card, "thickness", value(settings, "card.thickness"));
        attribute(card, "copies", Integer.toString(copies));
        attribute(card, "delete_after", value(settings, "delete_after"));
        attribute(card, "data_source", value(settings, "data_source"));
    }

    /** The side element with the side's image settings. */
    public static synchronized void side(CardSide side, Map<String, Setting> settings) {
        String prefix = "image." + side.name().toLowerCase(Locale.US) + ".";
        Element element = side(side);
        attribute(element, "orientation", value(settings, prefix + "orientation"));
        attribute(element, "rotation", value(settings, prefix + "rotation"));
        attribute(element, "sharpening", value(settings, prefix + "sharpening"));
        attribute(element, "k_mode", value(settings, prefix + "monochrome_optimization"));
    }

    public static synchronized void print(CardSide side, PrintType printType, short placement, boolean overprint,
                                          boolean monochromeOverwrite, int preheat, int monochromePreheat) {
        Element print = side(side).addElement("print");
        print.addAttribute("type", printType.getValue());
        print.addAttribute("placement", Short.toString(placement));
        print.addAttribute("overprint", yesNo(overprint));
        print.addAttribute("monochrome_overwrite", yesNo(monochromeOverwrite));
        print.addAttribute("preheat", Integer.toString(preheat));
        print.addAttribute("monochrome_preheat", Integer.toString(monochromePreheat));
    }

    public static synchronized void fill(CardSide side, int fillColor) {
        side(side).addElement("fill").addAttribute("color", Integer.toString(fillColor));
    }

    public static synchronized void graphic(CardSide side, PrintType printType, GraphicType graphicType, int reference,
                                            int opacity, int xOffset, int yOffset) {
        Element graphic = side(side).addElement("graphic");
        graphic.addAttribute("print_type", printType.getValue());
        graphic.addAttribute("format", graphicType.name());
        graphic.addAttribute("reference", Integer.toString(reference));
        graphic.addAttribute("opacity", Integer.toString(opacity));
        graphic.addAttribute("x", Integer.toString(xOffset));
        graphic.addAttribute("y", Integer.toString(yOffset));
    }

    /** Smart card encoding of the job on this side: "contact" or the contactless type. */
    public static synchronized void smartCard(CardSide side, String type, boolean enabled) {
        if (enabled) {
            smartCards.put(side, type);
        } else {
            smartCards.remove(side);
        }
    }

    /** The smart card type set for this side, or "none". */
    public static synchronized String getSmart(CardSide side) {
        String type = smartCards.get(side);
        return type == null ? "none" : type;
    }

    /** Marks a side that only carries smart card encoding, no print. */
    public static synchronized void setSCOnly(CardSide side, boolean smartCardOnlySide) {
        smartCardOnly.put(side, smartCardOnlySide);
    }

    public static synchronized void magSentinel(Map<String, Setting> settings) {
        magTrackSettings(settings, "sentinel_format", ".sentinel.format");
        magTrackSettings(settings, "start_sentinel", ".sentinel.start");
        magTrackSettings(settings, "end_sentinel", ".sentinel.end");
    }

    public static synchronized void magCharBits(Map<String, Setting> settings) {
        magTrackSettings(settings, "bits", ".bits");
    }

    public static synchronized void magCharParity(Map<String, Setting> settings) {
        magTrackSettings(settings, "parity", ".parity");
    }

    public static synchronized void magLeadingZeros(Map<String, Setting> settings) {
        magTrackSettings(settings, "leading_zeros", ".leading_zeros");
    }

    public static synchronized void magOffset(Map<String, Setting> settings) {
        magTrackSettings(settings, "offset", ".offset");
    }

    public static synchronized void magLrcCharParity(Map<String, Setting> settings) {
        magTrackSettings(settings, "lrc_parity", ".lrcparity");
    }

    /**
     * The tracks to encode, with the encoding settings. addDefaultSide tells that the side element
     * of mag.side was added for the encoding only.
     */
    public static synchronized void magData(Map<String, Setting> settings, ZmotifJob.TrackData trackData, boolean addDefaultSide) {
        Element mag = mag();
        attribute(mag, "side", value(settings, "mag.side"));
        attribute(mag, "coercivity", value(settings, "mag.coercivity"));
        attribute(mag, "encoding_type", value(settings, "mag.encoding_type"));
        attribute(mag, "verify", value(settings, "mag.verify"));
        attribute(mag, "side_added", yesNo(addDefaultSide));
        String[] tracks = {trackData.track1, trackData.track2, trackData.track3};
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i] != null && !tracks[i].isEmpty()) {
                Element track = track(i + 1);
                attribute(track, "data_format", value(settings, "mag.track" + (i + 1) + ".data_format"));
                track.setText(tracks[i]);
            }
        }
    }

    /** The job control as XML text (ISO-8859-1); the collected state is cleared. */
    static synchronized String build() {
        Document document = DocumentHelper.createDocument();
        document.setXMLEncoding("ISO-8859-1");
        Element job = document.addElement("job");
        if (card != null) {
            job.add(card);
        }
        for (CardSide side : CardSide.values()) {
            Element element = sides.get(side);
            if (element == null) {
                continue;
            }
            Boolean scOnly = smartCardOnly.get(side);
            element.addAttribute("sc_only", yesNo(scOnly != null && scOnly));
            String smartCard = smartCards.get(side);
            if (smartCard != null) {
                Element sc = DocumentHelper.createElement("smart_card").addAttribute("type", smartCard);
                element.content().add(0, sc);
            }
            job.add(element);
        }
        if (mag != null) {
            job.add(mag);
        }
        reset();
        return document.asXML();
    }

    private static void reset() {
        card = null;
        sides.clear();
        smartCards.clear();
        smartCardOnly.clear();
        mag = null;
    }

    private static Element side(CardSide side) {
        Element element = sides.get(side);
        if (element == null) {
            element = DocumentHelper.createElement("side").addAttribute("name", side.name().toLowerCase(Locale.US));
            sides.put(side, element);
        }
        return element;
    }

    private static Element mag() {
        if (mag == null) {
            mag = DocumentHelper.createElement("mag");
        }
        return mag;
    }

    private static Element track(int number) {
        for (Element track : mag().elements("track")) {
            if (Integer.toString(number).equals(track.attributeValue("number"))) {
                return track;
            }
        }
        return mag().addElement("track").addAttribute("number", Integer.toString(number));
    }

    private static void magTrackSettings(Map<String, Setting> settings, String attribute, String keySuffix) {
        for (int number = 1; number <= 3; number++) {
            String value = value(settings, "mag.track" + number + keySuffix);
            if (value != null) {
                track(number).addAttribute(attribute, value);
            }
        }
    }

    private static String value(Map<String, Setting> settings, String key) {
        Setting setting = settings.get(key);
        return setting == null ? null : setting.getValue();
    }

    private static void attribute(Element element, String name, String value) {
        if (value != null) {
            element.addAttribute(name, value);
        }
    }

    private static String yesNo(boolean value) {
        return value ? "yes" : "no";
    }
}
