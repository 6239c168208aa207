/*
 * Turns XML replies from a zmotif card printer into key/value maps and into container objects,
 * using dom4j. Every entry point first calls parseXml, which turns off external entities and
 * external DTD loading before it reads the string. The build methods store the root element's name
 * in the static parentElement and then run a recursive tree walk. That walk turns each element's
 * unique path into a dotted key by removing the root prefix. buildSettingsLutMap fills the static
 * settingsLut, which configurationTreeWalk later reads to supply missing range, access and type
 * values, so the LUT has to be built before buildSettingsMap for those values to appear. The other
 * parse methods read fixed XPath locations into caller-supplied or newly created objects, and they
 * report a parse failure by printing it and returning null, false, or a partly filled result.
 */
package com.zebra.sdk.zmotif.xml.internal;

import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.LaminatorAdjustments;
import com.zebra.sdk.common.card.containers.MemoryInfo;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.OCPLine;
import com.zebra.sdk.common.card.containers.TransferSpeeds;
import com.zebra.sdk.common.card.containers.TransferTemps;
import com.zebra.sdk.common.card.containers.WirelessAccessPointInfo;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class handles parsing the xml responses from zmotif. It generally returns a map containing all the key/value pairs located within
 * the xml response. Several methods within parse specific data into their respective structures instead of maps.
 */
public class XmlParser {
    /**
     * Root element name of the document most recently parsed by a build method. Every tree walk
     * takes its length to cut the root prefix from each unique path, so a walk is only correct
     * when this was set from the same document's root. It is static and shared by all callers, so
     * each build method sets it immediately before it walks.
     */
    static String parentElement = "";
    /**
     * Lookup table from dotted setting key to a Setting that carries only attribute data (range,
     * access, type, archive). buildSettingsLutMap replaces it and configurationTreeWalk reads it,
     * so its contents depend on which settings document was loaded last.
     */
    static Map<String, Setting> settingsLut = new LinkedHashMap<String, Setting>(); // parameter_name, Setting class

    /**
     * Shared entry point for every parse in this class; it reads the whole string into an
     * in-memory dom4j Document.
     */
    private static Document parseXml(String xml) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            // These three features stop the parser from resolving external general entities,
            // external parameter entities and external DTDs. A reply that refers to outside
            // resources therefore never leads to a file or network read.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // A parser that rejects one of these features raises SAXException, which is rewrapped
            // here so that callers only need to catch DocumentException.
            throw new DocumentException(e.getMessage(), e);
        }
        // Malformed XML makes read throw DocumentException, and each caller prints that exception
        // and returns its own failure value.
        return reader.read(new InputSource(new StringReader(xml)));
    }

    /**
     * This method takes a parsed zmotif job control xml string and builds a map out of it.
     * @param xml String parsed xml.
     * @return Map<String, Setting> containing the done xml key/value pairs.
     */
    public static Map<String, Setting> buildJobControlSettingsMap(String xml) {
        // LinkedHashMap keeps entries in document order, because the walk visits parents before
        // children and siblings in sequence.
        Map<String, Setting> settingsMap = new LinkedHashMap<String, Setting>();

        try {
            Document document = parseXml(xml);
            // This must be set before the walk starts, because jobSettingsTreeWalk cuts every key
            // using the length of this root name.
            XmlParser.parentElement = document.getRootElement().getName();

            Element root = document.getRootElement();
            XmlParser.jobSettingsTreeWalk(root, settingsMap);
        } catch (DocumentException e) {
            // Any parse failure is printed, and the caller receives null in place of a partial
            // map.
            System.out.println(e.getLocalizedMessage());
            return null;
        }

        return settingsMap;
    }

    /**
     * This method takes a parsed zmotif xml string and builds a map out of it.
     *
     * @param xml String parsed xml.
     * @return Map<String, String> containing the done xml key/value pairs.
     */
    public static Map<String, String> buildMapFromXmlDocument(String xml) {
        // Same flow as buildJobControlSettingsMap, except that the values are plain trimmed
        // element text with no attribute data.
        Map<String, String> settingsMap = new LinkedHashMap<String, String>();

        try {
            Document document = parseXml(xml);
            XmlParser.parentElement = document.getRootElement().getName();

            Element root = document.getRootElement();
            XmlParser.xmlTreeWalk(root, settingsMap);
        } catch (DocumentException e) {
            System.out.println(e.getLocalizedMessage());
            return null;
        }

        return settingsMap;
    }

    /**
     * This method takes a parsed zmotif xml string which represents an OCP message and builds a map containing the message attributes.
     * @param xml String OCP xml from the printer.
     * @return Map<Integer, OCPLine> containing the parsed OCP lines.
     */
    public static Map<Integer, OCPLine> buildOcpDisplayMap(String xml) {
        // Entries are keyed by OCP line number plus one, as computed in ocpDisplayTreeWalk, and
        // iterate in document order.
        Map<Integer, OCPLine> ocpMap = new LinkedHashMap<Integer, OCPLine>();

        try {
            Document document = parseXml(xml);
            XmlParser.parentElement = document.getRootElement().getName();

            Element root = document.getRootElement();
            // Walks every element and turns each one with non-empty text into an OCPLine.
            XmlParser.ocpDisplayTreeWalk(root, ocpMap);
        } catch (DocumentException e) {
            System.out.println(e.getLocalizedMessage());
            return null;
        }

        return ocpMap;
    }

    /**
     * This method takes a parsed zmotif xml string which should be a list of all configuration settings and builds the global settingsLut map used to initialize a
     * new user Settings map.
     * @param xml String parsed zmotif xml string.
     * @return Map<String, Setting> map which should contain all of the configuration settings for a card.
     */
    public static Map<String, Setting> buildSettingsLutMap(String xml) {
        // The shared LUT is swapped for a new empty map before parsing begins. If parsing then
        // fails, settingsLut is left empty and the method returns null.
        XmlParser.settingsLut = new LinkedHashMap<String, Setting>();

        try {
            Document document = parseXml(xml);
            XmlParser.parentElement = document.getRootElement().getName();

            Element root = document.getRootElement();
            // Adds one LUT entry for each element in the document, including container elements
            // that hold no text.
            XmlParser.settingsLutTreeWalk(root);
        } catch (DocumentException e) {
            System.out.println(e.getLocalizedMessage());
            return null;
        }

        // Returns the shared static map itself, so changes the caller makes to it also change what
        // configurationTreeWalk sees.
        return XmlParser.settingsLut;
    }

    /**
     * This method takes a parsed zmotif xml string and builds a map out of it.
     * @param xml String parsed xml.
     * @return Map<String, Setting> containing the done xml key/value pairs.
     */
    public static Map<String, Setting> buildSettingsMap(String xml) {
        // Results come from configurationTreeWalk, which combines node attributes with any
        // matching settingsLut entry.
        Map<String, Setting> settingsMap = new LinkedHashMap<String, Setting>();

        try {
            Document document = parseXml(xml);
            XmlParser.parentElement = document.getRootElement().getName();

            Element root = document.getRootElement();
            XmlParser.configurationTreeWalk(root, settingsMap);
        } catch (DocumentException e) {
            System.out.println(e.getLocalizedMessage());
            return null;
        }

        return settingsMap;
    }

    /**
     * This method walks the xml configuration tree recursively.
     * @param element Element which should be an Element type.
     * @param settingsMap Map<String, Setting> results map.
     */
    public static void configurationTreeWalk(Element element, Map<String, Setting> settingsMap) {
        String key;
        String value;
        String nodePath;
        Setting lutSetting;
        Setting setting;

        // nodeCount covers text, comment and element children alike. Only Element children are
        // handled, and they are taken in document order.
        for ( int i = 0, size = element.nodeCount(); i < size; i++ ) {
            Node node = element.node(i);
            if ( node instanceof Element ) {
                nodePath = node.getUniquePath();
                // For example, with root "config" the path "/config/printer/name" becomes
                // "printer.name": 6 + 2 = 8 characters are removed, then slashes turn into dots.
                // When siblings share a name, dom4j's unique path carries an index such as "[2]",
                // and that index stays in the key.
                key = nodePath.substring(XmlParser.parentElement.length() + 2, nodePath.length()).replace("/", "."); // +2 skips the leading slash and the one after the root name
                // getText returns only this element's own text nodes, not the text of its
                // descendants, so a container's value is just its whitespace and trims to an empty
                // string.
                value = node.getText().trim();
                // Keeps elements that have text and also empty leaves such as <a/>, which get an
                // empty value. A container whose only text is whitespace is skipped, but its
                // children are still walked.
                if (!value.isEmpty() || !node.hasContent()){
                    setting = new Setting();
                    setting.setValue(value);
                    XmlParser.parseConfigXmlNodeAttributes(node, setting);
                    // Settings with a LUT entry keep their own attribute values and take only the
                    // fields that are still null from the LUT.
                    if ( XmlParser.settingsLut.containsKey(key) ) { // Fill in missing fields from the SettingsLut object
                        lutSetting = XmlParser.settingsLut.get(key);
                        XmlParser.insertSettingsLutIntoSettingsMap(lutSetting, setting);
                    } else {
                        // A key missing from the LUT is given access "R", which overwrites any
                        // access attribute the node itself carried. An empty LUT therefore makes
                        // every setting "R".
                        setting.setAccess("R");
                    }
                    settingsMap.put(key, setting);
                }
                // Recursion happens after the current element is stored, so a parent's key always
                // comes before its descendants' keys in the map.
                XmlParser.configurationTreeWalk((Element) node, settingsMap); // Recur to go deeper
            }
        }
    }

    /**
     * This method returns true if the parsed XML contains an access point entry.
     * @param xml String zMotif xml.
     * @return true if it has an access point entry.
     */
    public static boolean hasAccessPointEntry(String xml){
        try {
            Document document = parseXml(xml);
            String xPath = "//AccessPoints/AccessPoint";
            // The XPath matches an AccessPoint directly under an AccessPoints element at any
            // depth.
            List<Node> entries = document.selectNodes(xPath);

            return !entries.isEmpty();
        } catch ( DocumentException e ) {
            System.out.println(e.getLocalizedMessage());
        }
        // Reached only when parsing failed; the error has been printed and the method answers
        // false.
        return false;
    }

    /**
     * This methods ensures that there is access correctly set through the usage of a Lookup Table (LUT) generated at runtime.
     * @param lutSetting Setting object from the LUT.
     * @param setting Setting object from the xml map.
     */
    private static void insertSettingsLutIntoSettingsMap(Setting lutSetting, Setting setting) {
        // Each field is copied only when the parsed setting lacks it and the LUT entry has it, so
        // values from the reply always win.
        if ( setting.getRange() == null && lutSetting.getRange() != null )
            setting.setRange(lutSetting.getRange());

        if ( setting.getAccess() == null && lutSetting.getAccess() != null )
            setting.setAccess(lutSetting.getAccess());

        if ( setting.getType() == null && lutSetting.getType() != null)
            setting.setType(lutSetting.getType().toString());
    }

    /**
     * Works like configurationTreeWalk but reads only access, type, range and archive attributes
     * and never looks at settingsLut. Keys use the same root-stripping rule, so parentElement must
     * already hold this document's root name.
     */
    private static void jobSettingsTreeWalk(Element element, Map<String, Setting> map) {
        String key;
        String value;
        String nodePath;
        Setting setting;

        for ( int i = 0, size = element.nodeCount(); i < size; i++ ) {
            Node node = element.node(i);
            if ( node instanceof Element ) {
                nodePath = node.getUniquePath();
                key = nodePath.substring(XmlParser.parentElement.length() + 2, nodePath.length()).replace("/", "."); // +2 skips the leading slash and the one after the root name
                // Trimmed text means whitespace-only containers are skipped by the check below,
                // while empty leaf elements are kept with an empty value.
                value = node.getText().trim();

                if (!value.isEmpty() || !node.hasContent()){
                    setting = new Setting();
                    setting.setValue(value);
                    XmlParser.parseJobSettingsNodeAttributes(node, setting);
                    map.put(key, setting);
                }

                XmlParser.jobSettingsTreeWalk((Element) node, map); // Recur to go deeper
            }
        }
    }

    /**
     * Recursive walk that turns each element with text into an OCPLine, keyed by its line
     * attribute plus one. Because every element is visited, nested elements with text also become
     * entries.
     */
    private static void ocpDisplayTreeWalk(Element element, Map<Integer, OCPLine> map) {
        int lineNumIndex;
        String key;
        String value;
        String nodePath;
        OCPLine ocpLine;

        for ( int i = 0, size = element.nodeCount(); i < size; i++ ) {
            Node node = element.node(i);
            if ( node instanceof Element ) {
                nodePath = node.getUniquePath();
                key = nodePath.substring(XmlParser.parentElement.length() + 2, nodePath.length()).replace("/", "."); // +2 skips the leading slash and the one after the root name
                // This text is not trimmed, so any element with text (including whitespace between
                // child tags) passes the check below.
                value = node.getText();

                if (!value.isEmpty()) {
                    ocpLine = new OCPLine();
                    ocpLine.message = value;
                    lineNumIndex = parseOcpXmlNodeAttributes(node, ocpLine);
                    // For example, line="0" is stored under key 1 and line="3" under key 4. An
                    // element without a line attribute also lands on key 1, and a later entry with
                    // the same key replaces the earlier one.
                    map.put(lineNumIndex + 1, ocpLine);  // map key is the line number plus one
                }
                XmlParser.ocpDisplayTreeWalk((Element) node, map); // Recur to go deeper
            }
        }
    }

    /**
     * Reparses a serialized AccessPoint fragment and copies its child elements into one
     * WirelessAccessPointInfo. Child names are matched case-insensitively, and unknown children
     * are ignored.
     */
    private static WirelessAccessPointInfo parseAccessPoint(String content) {
        WirelessAccessPointInfo accessPoint = new WirelessAccessPointInfo();
        String xPath = "//AccessPoint";

        try {
            Document doc = parseXml(content);
            // When the string holds several AccessPoint elements, they all write into the same
            // object, so the last value for each field wins.
            List<Node> apNodes = doc.selectNodes(xPath);
            if (!apNodes.isEmpty()) {
                for (Element element : (List<Element>) (List) apNodes) {
                    Iterator<Element> elementIterator = element.elementIterator();
                    while (elementIterator.hasNext()) {
                        Element sub = elementIterator.next();
                        String name = sub.getName();
                        if (name.equalsIgnoreCase("SSID")) {
                            accessPoint.ssid = sub.getText();
                        } else if (name.equalsIgnoreCase("BSSID")) {
                            accessPoint.bssid = sub.getText();
                        } else if (name.equalsIgnoreCase("Selected")) {
                            // Any text other than "no", in any case, counts as selected, including
                            // an empty string.
                            if (sub.getText().equalsIgnoreCase("no")) {
                                accessPoint.selected = false;
                            } else {
                                accessPoint.selected = true;
                            }
                        } else if (name.equalsIgnoreCase("Channel")) {
                            // Byte.parseByte accepts only -128 to 127. Non-numeric or out-of-range
                            // text throws NumberFormatException, which the DocumentException
                            // handler below does not catch.
                            accessPoint.channel = Byte.parseByte(sub.getText());
                        } else if (name.equalsIgnoreCase("Privacy")) {
                            accessPoint.privacy = Byte.parseByte(sub.getText());
                        } else if (name.equalsIgnoreCase("SignalStrength")) {
                            accessPoint.signalStrength = Byte.parseByte(sub.getText());
                        } else if (name.equalsIgnoreCase("Infrastructure")) {
                            // Any text other than "false", in any case, is taken as infrastructure
                            // mode.
                            if (sub.getText().equalsIgnoreCase("false")) {
                                accessPoint.infrastructure = false;
                            } else {
                                accessPoint.infrastructure = true;
                            }
                        } else if (name.equalsIgnoreCase("Security")) {
                            accessPoint.security = sub.getText();
                        } else if (name.equalsIgnoreCase("Encryption")) {
                            accessPoint.encryption = sub.getText();
                        } else if (name.equalsIgnoreCase("MaxDataRate")) {
                            accessPoint.maxDataRate = Byte.parseByte(sub.getText());
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            System.out.println(e.getLocalizedMessage());
            // Returns null on a parse failure, and parseAccessPoints then adds that null to its
            // list.
            return null;
        }

        return accessPoint;
    }

    /**
     * Reads the AccessPoint elements that are direct children of the root, in order, into a new
     * list. It returns an empty list when there are none and null when the outer document fails to
     * parse.
     */
    public static List<WirelessAccessPointInfo> parseAccessPoints(String content) {
        List<WirelessAccessPointInfo> accessPoints = new ArrayList<WirelessAccessPointInfo>();

        try {
            Document doc = parseXml(content);
            Element rootElement = doc.getRootElement();
            Iterator<Element> iterator = rootElement.elementIterator("AccessPoint");
            while (iterator.hasNext()) {
                Element element = iterator.next();
                // Each element is serialized back to XML and parsed again by parseAccessPoint, so
                // each list entry is built from one AccessPoint only.
                WirelessAccessPointInfo ap = parseAccessPoint(element.asXML());
                accessPoints.add(ap);
            }

            return accessPoints;
        } catch ( DocumentException e ) {
            System.out.println(e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Reparses one serialized card element into a CardTypeInfo. It fills identification fields
     * from "information" and, when those sections exist, creates and fills transfer temperature,
     * transfer speed and laminator adjustment containers.
     */
    private static CardTypeInfo parseCardInformation(String content) {
        CardTypeInfo cardInfo = new CardTypeInfo();
        TransferSpeeds transferSpeeds = null;
        TransferTemps transferTemps = null;
        LaminatorAdjustments laminatorAdjustments = null;
        Iterator<Element> sub;
        Iterator<Element> child;
        Element elementPtr;
        Element subElement;
        String name;
        String xPath = "//card";

        try {
            Document document = parseXml(content);
            List<Node> cardNodes = document.selectNodes(xPath);
            if (!cardNodes.isEmpty()) {
                // Element names are compared case-insensitively, and unknown children at either
                // level are skipped.
                for (Element element : (List<Element>) (List) cardNodes) {
                    Iterator<Element> elementIterator = element.elementIterator();
                    while (elementIterator.hasNext()) {
                        Element sub2 = elementIterator.next();
                        name = sub2.getName();
                        if (name.equalsIgnoreCase("information")) {
                            sub = sub2.elementIterator();
                            while (sub.hasNext()) {
                                subElement = sub.next();
                                name = subElement.getName();
                                if (name.equalsIgnoreCase("type")) {
                                    // Numeric fields use Byte.parseByte or the Integer/Double
                                    // parsers, and bad text throws NumberFormatException past the
                                    // DocumentException handler.
                                    cardInfo.type = Byte.parseByte(subElement.getText());
                                } else if (name.equalsIgnoreCase("zebra_part_number")) {
                                    cardInfo.partNumber = subElement.getText();
                                } else if (name.equalsIgnoreCase("description")) {
                                    cardInfo.description = subElement.getText();
                                } else if (name.equalsIgnoreCase("thickness")) {
                                    cardInfo.thickness = Byte.parseByte(subElement.getText());
                                } else if (name.equalsIgnoreCase("mag_stripe")) {
                                    // Only "yes", in any case, sets the flag. Any other text,
                                    // including "no" or empty, clears it.
                                    if (subElement.getText().equalsIgnoreCase("yes")) {
                                        cardInfo.magStripe = true;
                                    } else {
                                        cardInfo.magStripe = false;
                                    }
                                } else if (name.equalsIgnoreCase("coercivity")) {
                                    if (subElement.getText() != null) {
                                        // getTextTrim removes surrounding whitespace, so the
                                        // stored coercivity has no padding.
                                        cardInfo.coercivity = subElement.getTextTrim();
                                    }
                                } else if (name.equalsIgnoreCase("contact_encode")) {
                                    if (subElement.getText().equalsIgnoreCase("yes")) {
                                        cardInfo.contactEncode = true;
                                    } else {
                                        cardInfo.contactEncode = false;
                                    }
                                } else if (name.equalsIgnoreCase("non_contact_encode")) {
                                    if (subElement.getText().equalsIgnoreCase("yes")) {
                                        cardInfo.contactlessEncode = true;

                                    } else {
                                        cardInfo.contactlessEncode = false;
                                    }
                                }
                            }
                        } else if (name.equalsIgnoreCase("transfer_temps")) {
                            // The container is attached to cardInfo as soon as the section is
                            // seen, so a section with no recognised children still leaves a
                            // container with its default values.
                            transferTemps = new TransferTemps();
                            cardInfo.transferTemps = transferTemps;
                            child = sub2.elementIterator();
                            while (child.hasNext()) {
                                elementPtr = child.next();
                                name = elementPtr.getName();
                                if (name.equalsIgnoreCase("top_single")) {
                                    transferTemps.topSingle.value = Integer.parseInt(elementPtr.getText());
                                } else if (name.equalsIgnoreCase("bot_single")) {
                                    transferTemps.bottomSingle.value = Integer.parseInt(elementPtr.getText());
                                } else if (name.equalsIgnoreCase("top_double")) {
                                    transferTemps.topDouble.value = Integer.parseInt(elementPtr.getText());
                                } else if (name.equalsIgnoreCase("bot_double")) {
                                    transferTemps.bottomDouble.value = Integer.parseInt(elementPtr.getText());
                                }
                            }
                        } else if (name.equalsIgnoreCase("transfer_speeds")) {
                            transferSpeeds = new TransferSpeeds();
                            cardInfo.transferSpeeds = transferSpeeds;
                            child = sub2.elementIterator();
                            while (child.hasNext()) {
                                elementPtr = child.next();
                                name = elementPtr.getName();
                                if (name.equalsIgnoreCase("input_single")) {
                                    // Speeds are parsed as doubles, whereas temperatures and
                                    // laminator adjustments are parsed as ints.
                                    transferSpeeds.inputSingle.value = Double.parseDouble(elementPtr.getText());
                                } else if (name.equalsIgnoreCase("output_single")) {
                                    transferSpeeds.outputSingle.value = Double.parseDouble(elementPtr.getText());
                                } else if (name.equalsIgnoreCase("input_double")) {
                                    transferSpeeds.inputDouble.value = Double.parseDouble(elementPtr.getText());
                                } else if (name.equalsIgnoreCase("output_double")) {
                                    transferSpeeds.outputDouble.value = Double.parseDouble(elementPtr.getText());
                                } else if (name.equalsIgnoreCase("input_single_uv")) {
                                    transferSpeeds.inputSingleUV.value = Double.parseDouble(elementPtr.getText());
                                } else if (name.equalsIgnoreCase("output_single_uv")) {
                                    transferSpeeds.outputSingleUV.value = Double.parseDouble(elementPtr.getText());
                                } else if (name.equalsIgnoreCase("input_double_uv")) {
                                    transferSpeeds.inputDoubleUV.value = Double.parseDouble(elementPtr.getText());
                                } else if (name.equalsIgnoreCase("output_double_uv")) {
                                    transferSpeeds.outputDoubleUV.value = Double.parseDouble(elementPtr.getText());
                                }
                            }
                        } else if (name.equalsIgnoreCase("laminator_adjustments")) {
                            laminatorAdjustments = new LaminatorAdjustments();
                            cardInfo.laminatorAdjustments = laminatorAdjustments;
                            child = sub2.elementIterator();
                            while (child.hasNext()) {
                                elementPtr = child.next();
                                name = elementPtr.getName();
                                if (name.equalsIgnoreCase("top_temp_adjust")) {
                                    laminatorAdjustments.topTemp.value = Integer.parseInt(elementPtr.getText());
                                } else if (name.equalsIgnoreCase("bot_temp_adjust")) {
                                    laminatorAdjustments.bottomTemp.value = Integer.parseInt(elementPtr.getText());
                                } else if (name.equalsIgnoreCase("speed_adjust")) {
                                    laminatorAdjustments.speed.value = Integer.parseInt(elementPtr.getText());
                                }
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            System.out.println(e.getLocalizedMessage());
            return null;
        }

        return cardInfo;
    }

    /**
     * Fills the caller's cards array and description list in two passes over one parsed document.
     * Pass one creates an AvailableCards entry for each card under the root's "cards" children.
     * Pass two copies type and description from //media/cards into those entries by position. The
     * array must have room for every card, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static void parseCards(String content, List<String> mediaDescriptions, ZmotifJobVariables.AvailableCards[] cards) {
        Document document;
        try {
            document = parseXml(content);
            Element rootElement = document.getRootElement();
            // Only "cards" elements that are direct children of the root are read in this first
            // pass.
            Iterator<Element> iterator = rootElement.elementIterator("cards");
            Iterator<Element> cardIter;
            int i = 0;
            while (iterator.hasNext()) {
                Element element = iterator.next();
                cardIter = element.elementIterator("card");
                while (cardIter.hasNext()) {
                    Element element2 = cardIter.next();
                    ZmotifJobVariables.AvailableCards c = new ZmotifJobVariables.AvailableCards();
                    // Array slots are filled in document order across all "cards" children; slots
                    // beyond the number of cards are left as they were.
                    cards[i] = c;
                    i++;
                    // Each card is serialized and parsed again on its own, so parseCardInformation
                    // sees only that card.
                    CardTypeInfo cardTypeInfo = parseCardInformation(element2.asXML());
                    c.cardInfo = cardTypeInfo;
                }
            }

            Iterator<Element> cardElements;
            Element cardElement;
            Element infoElement;
            String key;
            Iterator<Element> infoElements;
            boolean foundDescription;
            boolean foundType;
            // The second pass finds "cards" under any "media" element, wherever it sits in the
            // document.
            List<Node> mediaNodes = document.selectNodes("//media/cards");

            if (!mediaNodes.isEmpty()) {
                Element mediaElement;
                // The index restarts so that the n-th card found here updates the n-th entry made
                // in the first pass. This depends on both passes meeting the cards in the same
                // order, and an entry the first pass never created throws NullPointerException
                // when written.
                i = 0;

                for (Iterator<Node> cardsIterator = mediaNodes.iterator(); cardsIterator.hasNext(); ) {
                    mediaElement = (Element) cardsIterator.next();
                    cardIter = mediaElement.elementIterator();

                    while (cardIter.hasNext()) {
                        cardElement = cardIter.next();
                        if (cardElement.getName().equalsIgnoreCase("card")) {
                            infoElements = cardElement.elementIterator();
                            foundDescription = false;
                            foundType = false;

                            while (infoElements.hasNext()) {
                                infoElement = infoElements.next();
                                key = infoElement.getName();
                                if (key.equalsIgnoreCase("information")) {
                                    cardElements = infoElement.elementIterator();

                                    Element elementTwo;
                                    while (cardElements.hasNext()) {
                                        elementTwo = cardElements.next();
                                        key = elementTwo.getName();
                                        if (key.equalsIgnoreCase("type")) {
                                            foundType = true;
                                            // The type is parsed as a decimal int and stored on
                                            // the entry, next to the byte type inside cardInfo.
                                            cards[i].type = Integer.parseInt(elementTwo.getText());
                                        } else if (key.equalsIgnoreCase("description")) {
                                            foundDescription = true;
                                            // Each description is appended to the caller's list
                                            // and also stored on the matching entry, so the list
                                            // grows across calls unless the caller clears it.
                                            mediaDescriptions.add(elementTwo.getText());
                                            cards[i].description = elementTwo.getText();
                                        }

                                        // Stops reading this information block once both values
                                        // are found; later children are ignored.
                                        if (foundDescription && foundType) {
                                            break;
                                        }
                                    }
                                    // Only the first "information" child of a card is used.
                                    break;
                                }
                            }
                            // The index moves forward once per card element, whether or not it had
                            // type or description data.
                            ++i;
                        } else {
                            // The first child that is not a card ends the scan of this "cards"
                            // element, and no index step is taken for it.
                            break;
                        }
                    }
                }
            }

        } catch (DocumentException e) {
            System.out.println(e.getLocalizedMessage());
        }
    }

    /**
     * This method parses the xml Node attributes to build the Setting class.
     * @param node Node object containg attributes.
     * @param setting Setting object to be configured.
     */
    private static void parseConfigXmlNodeAttributes(Node node, Setting setting) {
        Node attribute;
        String name;
        // min and max are collected during the loop and combined afterwards, because they may
        // appear in either order.
        String minValue = null;
        String maxValue = null;

        Element e = (Element) node;
        int attributeCount = e.attributeCount();
        if ( attributeCount > 0 ) {
            for ( int i = 0; i < attributeCount; i++ ) {
                attribute = e.attribute(i);
                name = attribute.getName();
                // Attribute names are matched case-insensitively, and unrecognised attributes are
                // ignored.
                if ( name.equalsIgnoreCase("min") )
                    minValue = attribute.getText();
                else if ( name.equalsIgnoreCase("max") )
                    maxValue = attribute.getText();
                else if ( name.equalsIgnoreCase("access") )
                    setting.setAccess(attribute.getText());
                else if ( name.equalsIgnoreCase("type") )
                    setting.setType(attribute.getText());
                else if ( name.equalsIgnoreCase("range") )
                    setting.setRange(attribute.getText());
                else if ( name.equalsIgnoreCase("archive") )
                    setting.setArchive("true".equals(attribute.getText()));
            }

            // When both bounds are present, they replace any explicit range attribute. For
            // example, min="0" max="255" gives range "0-255". A single bound alone is dropped.
            if (minValue != null && maxValue != null) {
                StringBuilder sb = new StringBuilder(minValue);
                sb.append("-");
                sb.append(maxValue);
                setting.setRange(sb.toString());
            }
        }
    }

    /**
     * Copies fields of each get_general_status element into commandHelperUtil.generalStatus.
     * Fields whose child element is absent are left unchanged. Unparseable numbers throw
     * NumberFormatException, which the DocumentException handler below does not catch.
     */
    public static void parseGeneralStatus(String content, CommandHelperUtil commandHelperUtil) {
        String xPath = "//get_general_status";
        Document doc;

        try {
            doc = parseXml(content);

            List<Node> nodeList = doc.selectNodes(xPath);
            if ( !nodeList.isEmpty() ) {
                Iterator<Element> elementIterator;
                Element sub1;
                String name;
                String nodeText;

                // Each selected element's direct children are matched by name, case-insensitively.
                for ( Element sub : (List<Element>) (List) nodeList ) {
                    elementIterator = sub.elementIterator();

                    while (elementIterator.hasNext()) {
                        sub1 = elementIterator.next();
                        name = sub1.getName();
                        nodeText = sub1.getText();

                        if ( name.equalsIgnoreCase("get_general_status") ) {
                            // A child that has the same name as its parent carries the parameter
                            // change counter.
                            commandHelperUtil.generalStatus.paramChgCounter = Integer.parseInt(nodeText);
                        } else if ( name.equalsIgnoreCase("printer_state") ) {
                            commandHelperUtil.generalStatus.prnStatus = nodeText;
                        } else if ( name.equalsIgnoreCase("alarms") ) {
                            // Alarm bits are always read as hexadecimal, with or without the
                            // prefix. Both "0x10" and "10" give 16.
                            commandHelperUtil.generalStatus.alarmBits = Long.parseLong(nodeText.startsWith("0x") ? nodeText.substring(2, nodeText.length()) : nodeText, 16);
                        } else if ( name.equalsIgnoreCase("error") ) {
                            commandHelperUtil.generalStatus.errorCode = Integer.parseInt(nodeText);
                        } else if ( name.equalsIgnoreCase("printer_lock") ) {
                            commandHelperUtil.generalStatus.printerLockState = nodeText;
                        } else if ( name.equalsIgnoreCase("failed_fw_loads") ) {
                            // Unlike alarms, this value is hexadecimal only when it starts with
                            // "0x" and decimal otherwise, so "10" gives 10.
                            commandHelperUtil.generalStatus.failedFwLoads = nodeText.startsWith("0x") ? Integer.parseInt(nodeText.substring(2, nodeText.length()), 16) : Integer.parseInt(nodeText);
                        } else if ( name.equalsIgnoreCase("mempool_block_avail") ) {
                            commandHelperUtil.generalStatus.availMempool = Integer.parseInt(nodeText);
                        } else if ( name.equalsIgnoreCase("num_jobs_receiving_or_pending") ) {
                            commandHelperUtil.generalStatus.jobsPending = Integer.parseInt(nodeText);
                        } else if ( name.equalsIgnoreCase("num_jobs_inprogress") ) {
                            commandHelperUtil.generalStatus.jobsActive = Integer.parseInt(nodeText);
                        } else if ( name.equalsIgnoreCase("num_jobs_done_ok") ) {
                            commandHelperUtil.generalStatus.jobsComplete = Integer.parseInt(nodeText);
                        } else if ( name.equalsIgnoreCase("num_jobs_done_error") ) {
                            commandHelperUtil.generalStatus.jobErrors = Integer.parseInt(nodeText);
                        } else if ( name.equalsIgnoreCase("num_jobs_cancelled") ) {
                            commandHelperUtil.generalStatus.jobsCancelled = Integer.parseInt(nodeText);
                        } else if ( name.equalsIgnoreCase("num_jobs_total") ) {
                            commandHelperUtil.generalStatus.jobsTotal = Integer.parseInt(nodeText);
                        } else if ( name.equalsIgnoreCase("action_id_next") ) {
                            commandHelperUtil.generalStatus.nextActionId = Integer.parseInt(nodeText);
                        } else if ( name.equalsIgnoreCase("laminator_state") ) {
                            commandHelperUtil.generalStatus.lamStatus = nodeText;
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            System.out.println(e.getLocalizedMessage());
        }
    }

    /**
     * Reads magnetic track data or barcode data from a get-data reply into a map. Keys 1 to 3 hold
     * track text. In barcode mode, key 1 holds the barcode text and key 0 its type name. The
     * reply's action_id must match a positive jobId, otherwise ZebraCardException is thrown. It
     * returns an empty map when nothing matches and null on a parse failure.
     */
    public static Map<Integer, String> parseGetData(String content, int jobId, int dataSourceMask, CardError cardError) throws ZebraCardException {
        Map<Integer, String> dataMap = new LinkedHashMap<Integer, String>();
        String xPath = "//data";
        int magTrackCount = 1;
        boolean found = false;
        int cardErrorCode = 0;
        int barcode_yes_mag_no = 0;

        try {
            // Barcode mode is chosen only when the mask equals the Barcode value exactly. Any
            // other mask, including one that combines Barcode with track bits, reads magnetic
            // tracks. The two modes also throw with different error codes.
            if ( dataSourceMask == DataSource.Barcode.getValue() ) {
                cardErrorCode = 20002;
                barcode_yes_mag_no = 1;
            } else {
                cardErrorCode = 9001;
            }

            Document docRoot = parseXml(content);
            List<Node> nodeList = docRoot.selectNodes(xPath);

            if ( !nodeList.isEmpty() ) {
                Iterator<Attribute> attributeIterator;
                for ( Element sub : (List<Element>) (List) nodeList ) {
                    attributeIterator = sub.attributeIterator();
                    while (attributeIterator.hasNext()) {
                        Attribute attribute = attributeIterator.next();
                        // Every action_id attribute on every data element is checked. A jobId of
                        // zero or less always throws "Invalid ActionID" when the attribute is
                        // present, and a mismatch throws with both numbers in the message.
                        if ( attribute.getName().equalsIgnoreCase("action_id") ) {
                            int respondedID = Integer.parseInt(attribute.getText());
                            if ( jobId > 0 ) {
                                if ( jobId != respondedID ) {
                                    throw new ZebraCardException(cardErrorCode, String.format("ActionID mismatch: expected %d, received %d.", jobId, respondedID));
                                }
                            } else
                                throw new ZebraCardException(cardErrorCode, "Invalid ActionID");
                            jobId = respondedID;
                        }
                    }
                }
            }

            // Loops with magTrackCount 1, 2 and 3. In barcode mode the count only limits the
            // number of attempts, because the barcode branch breaks as soon as data is found.
            while ( magTrackCount < 4 ) {
                // The XPath is reset at the start of every pass, because the track branch appends
                // a digit. Without the reset, suffixes would accumulate, for example "track12".
                if ( barcode_yes_mag_no == 1 ) {
                    xPath = "//data/barcode";
                } else if ( barcode_yes_mag_no == 0 ) {
                    xPath = "//data/mag/track";
                }

                if ( xPath.indexOf("mag") != -1 ) {
                    if ( magTrackCount == 1 ) {
                        // For example, a mask with the Track1 and Track3 bits set queries
                        // "//data/mag/track1" and "//data/mag/track3", and puts their text under
                        // keys 1 and 3.
                        if ( ( DataSource.Track1.getValue() & dataSourceMask ) == DataSource.Track1.getValue() ) {
                            xPath += "1";
                            found = true;
                        }
                    } else if ( magTrackCount == 2 ) {
                        if ( ( DataSource.Track2.getValue() & dataSourceMask ) == DataSource.Track2.getValue() ) {
                            xPath += "2";
                            found = true;
                        }
                    } else if ( magTrackCount == 3 ) {
                        if ( ( DataSource.Track3.getValue() & dataSourceMask ) == DataSource.Track3.getValue() ) {
                            xPath += "3";
                            found = true;
                        }
                    }

                    if ( found ) {
                        // The flag is cleared so that the next pass queries only if its own track
                        // bit is set.
                        found = false;
                        List<Node> nodes = docRoot.selectNodes(xPath);
                        // Track text is stored only when exactly one node matches; zero or several
                        // matches leave that key absent.
                        if ( !nodes.isEmpty() && nodes.size() == 1 ) {
                            dataMap.put(magTrackCount, nodes.get(0).getText());
                        }
                    }
                } else if ( xPath.indexOf("barcode") != -1 ) {
                    // If no barcode node exists, the same query is repeated on the next pass, up
                    // to three times, and the map stays empty.
                    List<Node> nodes = docRoot.selectNodes(xPath);
                    if ( !nodes.isEmpty() ) {
                        // The first barcode node's text goes under key 1. The type entry under key
                        // 0 comes from each node's type attribute, so with several nodes the last
                        // one's type wins.
                        dataMap.put(1, nodes.get(0).getText());

                        // adding aux parameter to output HashMap
                        for ( Element sub : (List<Element>) (List) nodes ) {
                            Iterator<Attribute> attributeIterator = sub.attributeIterator();

                            while (attributeIterator.hasNext()) {
                                Attribute attribute = attributeIterator.next();
                                if ( attribute.getName().equalsIgnoreCase("type") ) {
                                    // The type attribute is read as hexadecimal when prefixed with
                                    // "0x" and as decimal otherwise, then turned into a name by
                                    // CommandHelperUtil.
                                    int barcodeDecimalVal = attribute.getText().startsWith("0x") ? Integer.parseInt(attribute.getText().substring(2, attribute.getText().length()), 16) : Integer.parseInt(attribute.getText(), 10);
                                    String barcodeText = CommandHelperUtil.getBarcodeType(barcodeDecimalVal);
                                    dataMap.put(0, barcodeText);
                                }
                            }
                        }

                        // Barcode data has been found. All done
                        break;
                    }
                }
                ++magTrackCount;
            }
        } catch (DocumentException e) {
            System.out.println(e.getLocalizedMessage());
            return null;
        }

        return dataMap;
    }

    /**
     * Appends one JobStatus to the caller's list for each "job" child of a get_job_list element,
     * filling in the job id and print state. The list is not cleared first, and a job without
     * action_id keeps JobStatus's default id.
     */
    public static void parseJobList(String content, List<JobStatus> joblist) {
        String xPath = "//get_job_list";

        try {
            Document doc = parseXml(content);
            List<Node> nodeList =  doc.selectNodes(xPath);

            if ( !nodeList.isEmpty() ) {
                Iterator<Element> subIterator;
                Iterator<Element> jobIterator;
                String name;
                String nodeText;
                JobStatus job;

                for ( Element sub : (List<Element>) (List) nodeList ) {
                    subIterator = sub.elementIterator();
                    while ( subIterator.hasNext() ) {
                        Element sub2 = subIterator.next();
                        name = sub2.getName();

                        if ( name.equalsIgnoreCase("job") ) {
                            job = new JobStatus();
                            jobIterator = sub2.elementIterator();

                            while (jobIterator.hasNext()) {
                                Element sub1 = jobIterator.next();
                                name = sub1.getName();
                                nodeText = sub1.getText();

                                if ( name.equalsIgnoreCase("action_id") ) {
                                    // A non-numeric action_id throws NumberFormatException, which
                                    // the DocumentException handler below does not catch.
                                    job.jobId = Integer.parseInt(nodeText);
                                } else if ( name.equalsIgnoreCase("uuid") ) {
                                    // uuid is not stored
                                } else if ( name.equalsIgnoreCase("print_state") ) {
                                    job.printStatus = nodeText;
                                }
                            }
                            joblist.add(job);
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            System.out.println(e.getLocalizedMessage());
        }
    }

    /**
     * Copies access, type, range and archive attributes onto the setting. Unlike
     * parseConfigXmlNodeAttributes it ignores min and max, so no range is built from bounds.
     */
    private static void parseJobSettingsNodeAttributes(Node node, Setting setting) {
        Node attribute;
        String name;

        Element e = (Element) node;
        int attributeCount = e.attributeCount();
        if ( attributeCount > 0 ) {
            for ( int i = 0; i < attributeCount; i++ ) {
                attribute = e.attribute(i);
                name = attribute.getName();
                if ( name.equalsIgnoreCase("access") )
                    setting.setAccess(attribute.getText());
                else if ( name.equalsIgnoreCase("type") )
                    setting.setType(attribute.getText());
                else if ( name.equalsIgnoreCase("range") )
                    setting.setRange(attribute.getText());
                else if ( name.equalsIgnoreCase("archive") )
                    setting.setArchive("true".equals(attribute.getText()));
            }
        }
    }

    /**
     * Reads free flash and free RAM byte counts into mem. A field keeps its earlier value when its
     * element is missing, and the last match wins when there are several.
     */
    public static void parseMemory(String content, MemoryInfo mem) {
        String xPath = "//get_free_flash/bytes_free";

        try {
            Document doc = parseXml(content);
            List<Node> nodeList = doc.selectNodes(xPath);

            if ( !nodeList.isEmpty() ) {
                for ( Iterator<Node> iterator = nodeList.iterator(); iterator.hasNext(); ) {
                    Element sub1 = (Element) iterator.next();
                    // The value is parsed as an int, so a count above Integer.MAX_VALUE or
                    // non-numeric text throws NumberFormatException.
                    mem.flash = Integer.parseInt(sub1.getText());
                }
            }

            xPath = "//get_free_ram/bytes_free";
            nodeList = doc.selectNodes(xPath);
            if ( !nodeList.isEmpty() ) {
                for ( Iterator<Node> iterator = nodeList.iterator(); iterator.hasNext(); ) {
                    Element sub1 = (Element) iterator.next();
                    mem.ram = Integer.parseInt(sub1.getText());
                }
            }
        } catch ( DocumentException e ) {
            System.out.println(e.getLocalizedMessage());
        }
    }

    /**
     * Returns the text of the first nonce element with "0x" removed. It returns an empty string
     * when there is no nonce element and null when the XML cannot be parsed.
     */
    public static String parseNonce(String content) {
        String xPath = "//nonce";

        try {
            Document doc = parseXml(content);
            List<Node> nodeList = doc.selectNodes(xPath);

            if ( !nodeList.isEmpty() ) {
                for ( Iterator<Node> iterator = nodeList.iterator(); iterator.hasNext(); ) {
                    Element sub1 = (Element) iterator.next();
                    // replace removes every "0x" in the text, not just a leading one. For example,
                    // "0x1A2B" becomes "1A2B".
                    return sub1.getText().replace("0x", "");
                }
            }
        } catch ( DocumentException e ) {
            System.out.println(e.getLocalizedMessage());
            return null;
        }

        return "";
    }

    /**
     * Fills ocpDisplay.line from the "text" children of each displayed_message element. Each entry
     * is keyed by the raw line attribute, without the +1 offset used by ocpDisplayTreeWalk, and
     * existing entries with the same key are replaced.
     */
    public static void parseOCPDisplay(String content, OCPDisplayInfo ocpDisplay) {
        String xPath = "//displayed_message";
        OCPLine line;

        try {
            // The control character written as \020 is replaced with "*" throughout the reply
            // before parsing; replaceAll treats the first argument as a regular expression.
            Document document = parseXml(content.replaceAll("\020", "*"));
            List<Node> nodeList = document.selectNodes(xPath);

            if ( !nodeList.isEmpty() ) {
                Iterator<Element> iterator;
                Iterator<Attribute> attributeIterator;
                Element subElement;
                String name;
                String nodeText;
                int i;
                for (Element element : (List<Element>) (List) nodeList) {
                    iterator = element.elementIterator();
                    while (iterator.hasNext()) {
                        subElement = iterator.next();
                        if ( subElement.getName().equalsIgnoreCase("text") ) {
                            // -1 means no line attribute was seen, and such text elements are
                            // dropped.
                            i = -1;
                            line = new OCPLine();
                            line.message = subElement.getText();
                            attributeIterator = subElement.attributeIterator();
                            while (attributeIterator.hasNext()) {
                                Attribute attribute = attributeIterator.next();
                                name = attribute.getName();
                                nodeText = attribute.getText();
                                if ( name.equalsIgnoreCase("line") ) {
                                    i = Integer.parseInt(nodeText);
                                } else if ( name.equalsIgnoreCase("reverse") ) {
                                    // Each display flag is set only when its attribute is present;
                                    // "yes" in any case sets it and any other value clears it.
                                    if ( nodeText.equalsIgnoreCase("yes") ) {
                                        line.reverse = true;
                                    } else {
                                        line.reverse = false;
                                    }
                                } else if ( name.equalsIgnoreCase("underline") ) {
                                    if ( nodeText.equalsIgnoreCase("yes") ) {
                                        line.underline = true;
                                    } else {
                                        line.underline = false;
                                    }
                                } else if ( name.equalsIgnoreCase("double") ) {
                                    if ( nodeText.equalsIgnoreCase("yes") ) {
                                        line.doubleSize = true;
                                    } else {
                                        line.doubleSize = false;
                                    }
                                } else if ( name.equalsIgnoreCase("toggle") ) {
                                    if ( nodeText.equalsIgnoreCase("yes") ) {
                                        line.toggle = true;
                                    } else {
                                        line.toggle = false;
                                    }
                                }
                            }
                            if ( i != -1 ) {
                                ocpDisplay.line.put(i, line);
                            }
                        }
                    }
                }
            }
        } catch ( DocumentException e ) {
            System.out.println(e.getLocalizedMessage());
        }
    }

    /**
     * This method parses the xml Node attributes to build the OCPLine class.
     * @param node Node object containing attributes.
     * @param ocpLine OCPLine object to be configured.
     * @return int line number from the "line" attribute, 0 if absent.
     */
    private static int parseOcpXmlNodeAttributes(Node node, OCPLine ocpLine) {
        Node attribute;
        String name;
        int lineNum = 0;

        Element e = (Element) node;
        int attributeCount = e.attributeCount();
        if ( attributeCount > 0 ) {
            for ( int i = 0; i < attributeCount; i++ ) {
                attribute = e.attribute(i);
                name = attribute.getName();
                if ( name.equalsIgnoreCase("line") )
                    lineNum = Integer.parseInt(attribute.getText());
                else if ( name.equalsIgnoreCase("reverse") )
                    ocpLine.reverse = attribute.getText().equalsIgnoreCase("yes");
                else if ( name.equalsIgnoreCase("underline") )
                    ocpLine.underline = attribute.getText().equalsIgnoreCase("yes");
                else if ( name.equalsIgnoreCase("double") )
                    ocpLine.doubleSize = attribute.getText().equalsIgnoreCase("yes");
                else if ( name.equalsIgnoreCase("toggle") )
                    ocpLine.toggle = attribute.getText().equalsIgnoreCase("yes");
            }
        }

        return lineNum;
    }

    /**
     * This method takes a parsed zmotif response and builds a lookup table (LUT) that will be used to massage the settings later on.
     * @param element Element which is typically a ROOT node, identical to the other tree walk methods.
     */
    private static void settingsLutTreeWalk(Element element) {
        // Adds an entry for every element, including containers and elements with no text, because
        // the LUT holds attribute metadata only and never a value.
        for ( int i = 0, size = element.nodeCount(); i < size; i++ ) {
            Node node = element.node(i);
            if ( node instanceof Element ) {
                String nodePath = node.getUniquePath();
                Setting setting = new Setting();
                XmlParser.parseConfigXmlNodeAttributes(node, setting);
                // Uses the same root-stripping rule as the other walks, so LUT keys match the keys
                // configurationTreeWalk produces for the same document structure.
                String key = nodePath.substring(XmlParser.parentElement.length() + 2, nodePath.length()).replace("/", ".");
                // A repeated key replaces the earlier LUT entry.
                XmlParser.settingsLut.put(key, setting);
                XmlParser.settingsLutTreeWalk((Element) node);
            }
        }
    }

    /**
     * Recursive walk that stores each element's trimmed text under its dotted path key. Public
     * callers must set parentElement to this tree's root name first, or the keys will be cut at
     * the wrong place.
     */
    public static void xmlTreeWalk(Element element, Map<String, String> settingsMap) {
        String key;
        String value;
        String nodePath;

        for ( int i = 0, size = element.nodeCount(); i < size; i++ ) {
            Node node = element.node(i);
            if ( node instanceof Element ) {
                nodePath = node.getUniquePath();

                // For example, with root "status" the path "/status/printer/state" becomes
                // "printer.state".
                key = nodePath.substring(XmlParser.parentElement.length() + 2, nodePath.length()).replace("/", "."); // +2 skips the leading slash and the one after the root name
                value = node.getText().trim();

                // Empty leaf elements are stored with an empty string, and containers holding only
                // whitespace are skipped.
                if (!value.isEmpty() || !node.hasContent()){
                    settingsMap.put(key, value);
                }

                XmlParser.xmlTreeWalk((Element) node, settingsMap); // Recur to go deeper
            }
        }
    }

    /**
     * This method returns true if the passed zMotif xml string contains the given node.
     * @param xmlResponse String xml to parse.
     * @param nodeName String node name to search for.
     * @return boolean true if the nodeName exists in the xml document.
     */
    public boolean containsElement(String xmlResponse, String nodeName) {
        try {
            Document responseDoc = parseXml(xmlResponse);
            // nodeName is placed into an XPath expression after "//", so it matches at any depth,
            // and XPath syntax inside it is evaluated as such.
            Node match = responseDoc.selectSingleNode("//" + nodeName);

            return match != null;
        } catch (Exception e) {
            // This catches every Exception, so malformed XML and an invalid XPath built from
            // nodeName both produce false.
            System.out.println(e.getLocalizedMessage());
            return false;
        }
    }
}
