package com.zebra.sdk.zmotif.xml.internal;

import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.OCPLine;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.enumerations.internal.DeviceCmd;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the XML documents sent to a ZMotif printer: job control, configuration, device control
 * commands and operator panel text.
 */
public class XmlBuilder {

    /** The job control collected by XmlJobControl. */
    public static String buildJobControl() {
        return XmlJobControl.build();
    }

    /**
     * A configuration document from dotted setting keys: "a.b" with value v becomes
     * &lt;config&gt;&lt;a&gt;&lt;b&gt;v&lt;/b&gt;&lt;/a&gt;&lt;/config&gt;, the form GetConfiguration
     * replies in. A segment "name[n]" is the n-th element of that name (1-based).
     */
    public static String buildConfigurationXml(Map<String, String> settings) {
        Document document = newDocument();
        Element root = document.addElement("config");
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            Element element = root;
            for (String segment : entry.getKey().split("\\.")) {
                element = child(element, segment);
            }
            element.setText(entry.getValue() == null ? "" : entry.getValue());
        }
        return document.asXML();
    }

    /**
     * A device control command with its optional parameter and numeric value. Callers handle a
     * SettingsException from building the command; building it here cannot fail.
     */
    public static String buildDeviceCntrlCmd(DeviceCmd command, String parameter, int value) throws SettingsException {
        Document document = newDocument();
        Element root = document.addElement("device_control");
        root.addElement("command").setText(command.name().toLowerCase(Locale.US));
        if (parameter != null) {
            root.addElement("parameter").setText(parameter);
        }
        if (value != 0) {
            root.addElement("value").setText(Integer.toString(value));
        }
        return document.asXML();
    }

    /** Operator panel text, in the form the printer reports its display. */
    public static String buildOCPDisplay(OCPDisplayInfo display, boolean immediate) {
        Document document = newDocument();
        Element root = document.addElement("displayed_message");
        root.addAttribute("immediate", immediate ? "yes" : "no");
        root.addAttribute("lock", display.lock ? "yes" : "no");
        for (Map.Entry<Integer, OCPLine> entry : display.line.entrySet()) {
            OCPLine line = entry.getValue();
            Element text = root.addElement("text");
            text.addAttribute("line", Integer.toString(entry.getKey()));
            text.addAttribute("reverse", line.reverse ? "yes" : "no");
            text.addAttribute("underline", line.underline ? "yes" : "no");
            text.addAttribute("double", line.doubleSize ? "yes" : "no");
            text.addAttribute("toggle", line.toggle ? "yes" : "no");
            text.addAttribute("scroll", line.scroll ? "yes" : "no");
            text.setText(line.message == null ? "" : line.message);
        }
        return document.asXML();
    }

    /**
     * Adds delay_network_reset=yes to a configuration, so the printer answers before it applies
     * new network settings. Text that is not XML is returned unchanged.
     */
    public String addDelayNetworkResetElement(String configuration) {
        try {
            Document document = DocumentHelper.parseText(configuration);
            document.getRootElement().addElement("delay_network_reset").setText("yes");
            return document.asXML();
        } catch (DocumentException e) {
            return configuration;
        }
    }

    private static Document newDocument() {
        Document document = DocumentHelper.createDocument();
        document.setXMLEncoding("ISO-8859-1");
        return document;
    }

    private static Element child(Element parent, String segment) {
        String name = segment;
        int index = 1;
        int bracket = segment.indexOf('[');
        if (bracket > 0 && segment.endsWith("]")) {
            name = segment.substring(0, bracket);
            index = Integer.parseInt(segment.substring(bracket + 1, segment.length() - 1));
        }
        List<Element> existing = parent.elements(name);
        Element element = null;
        for (int i = existing.size(); i < index; i++) {
            element = parent.addElement(name);
        }
        return element != null ? element : existing.get(index - 1);
    }
}
