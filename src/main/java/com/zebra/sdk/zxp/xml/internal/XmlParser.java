package com.zebra.sdk.zxp.xml.internal;

import com.zebra.sdk.settings.Setting;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Class to parse the XML.
 */
public class XmlParser {
	/**
	 * This holds the root name of the most recent document. The tree walks strip it from each
	 * element path. It is shared by all callers and is overwritten by each build call.
	 */
	static String parentElement = "";
	/**
	 * buildSettingsLutMap replaces this map and returns it. buildJobControlSettingsMap uses its
	 * own local map instead.
	 */
	static Map <String, Setting> settingsLut = new LinkedHashMap <String, Setting>();

	/**
	 * Builds a LUT out of a UpdateSettings XML file
	 * @param xml String containing xml settings contents
	 * @return map of settings, or null if the XML cannot be parsed
	 */
    public static Map <String, Setting> buildJobControlSettingsMap (String xml){
    	// This local map shadows the static one, so a job settings parse leaves the printer
    	// settings table untouched.
    	Map <String, Setting> settingsLut = new LinkedHashMap <String, Setting>();
    	try {
    		Element root = parseXml(xml).getRootElement();
    		parentElement = root.getName();
    		jobSettingsTreeWalk(root, settingsLut);
    	} catch (DocumentException e) {
    		System.out.println(e.getLocalizedMessage());
    		// A parse failure returns null, not an empty map, so callers must check for null.
    		return null;
    	}
    	
    	return settingsLut;
    }

	/**
	 * Builds a LUT out of a printer_settings.xml file
	 * @param xml String containing xml settings contents
	 * @return map of settings, or null if the XML cannot be parsed
	 */
    public static Map <String, Setting> buildSettingsLutMap (String xml){
    	// A new map is created on every call, so a map returned earlier is not changed by later
    	// calls.
    	settingsLut = new LinkedHashMap <String, Setting>();
    	try {
    		Element root = parseXml(xml).getRootElement();
    		parentElement = root.getName();
    		settingsLutTreeWalk(root);
    	} catch (DocumentException e) {
    		System.out.println(e.getLocalizedMessage());
    		return null;
    	}
    	
    	return settingsLut;
    }

	/**
	 * Parses the xml text without resolving external entities or DTDs
	 * @param xml String containing xml contents
	 * @return parsed document
	 */
    private static Document parseXml(String xml) throws DocumentException {
    	SAXReader reader = new SAXReader();
    	// External general and parameter entities and external DTDs are not loaded while parsing.
    	disableFeature(reader, "http://xml.org/sax/features/external-general-entities");
    	disableFeature(reader, "http://xml.org/sax/features/external-parameter-entities");
    	disableFeature(reader, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
    	return reader.read(new StringReader(xml));
    }

    private static void disableFeature(SAXReader reader, String feature) {
    	try {
    		// A parser that does not recognize a feature throws SAXException. That feature is
    		// skipped and parsing goes on without it.
    		reader.setFeature(feature, false);
    	} catch (SAXException e) {
    		// the underlying parser does not support this feature
    	}
    }

	/**
	 * Recursively walks a UpdateSettings xml tree
	 * @param element Document Element object
	 * @param lut map receiving the settings found
	 */
    private static void jobSettingsTreeWalk(Element element, Map <String, Setting> lut ) {
        int nodeCount = element.nodeCount();
        for (int i = 0; i < nodeCount; i++) {
            Node node = element.node(i);
            if (node instanceof Element) {
            	String nodeName = node.getUniquePath();
            	// The leading "/", the root name and the next "/" are stripped, and the remaining
            	// slashes become dots. For example, root "settings" gives
            	// "/settings/card/atm_mode" minus 10 characters, which is "card/atm_mode", which
            	// becomes "card.atm_mode".
            	String nodeNameByLevel = nodeName.substring(parentElement.length()+2,nodeName.length()).replace("/", ".");
            	String nodeContents = node.getText().trim();
            	// Only elements with their own non-blank text, or with no content at all, are
            	// stored. An element that holds only child elements, or only whitespace, is
            	// skipped, but its children are still walked.
            	if ( !nodeContents.isEmpty() || !node.hasContent() ) {
            		Setting setting = new Setting();
	            	setting.setValue(nodeContents);
	                parseJobSettingsNodeAttributes(node, setting);
	            	// A repeated key overwrites the earlier value but keeps its first position in
	            	// the map's order.
	            	lut.put(nodeNameByLevel,setting);
            	}
                // Recursion runs after storing, so a parent always comes before its children in
                // document order.
                jobSettingsTreeWalk((Element) node, lut);
            }
        }
    }
	
	/**
	 * Parse attributes from xml node containing settings values and properties
	 * @param node xml structure node
	 * @param setting Setting object
	 */
    private static void parseConfigXmlNodeAttributes(Node node, Setting setting) {
        Element element = (Element)node;
        int nodeCount = element.attributeCount();
        if ( nodeCount > 0 ) {
        	String min = null;
        	String max = null;
            for (int i = 0; i < nodeCount; i++) {
                Node att = element.attribute(i);
                String nodeName = att.getName();
                // Attribute names match without regard to case. Unknown attributes are ignored.
                if ( nodeName.equalsIgnoreCase("min") ) {
                	min = att.getText();
                } else if ( nodeName.equalsIgnoreCase("max") ) {
                	max = att.getText();
                } else if ( nodeName.equalsIgnoreCase("access") ) {
                	setting.setAccess(att.getText());
                } else if ( nodeName.equalsIgnoreCase("type") ) {
                	setting.setType(att.getText());
                } else if ( nodeName.equalsIgnoreCase("range") ) {
                	setting.setRange(att.getText());
                } else if ( nodeName.equalsIgnoreCase("archive") ) {
                	// Only the exact lowercase text "true" sets archive. Anything else clears it.
                	setting.setArchive("true".equals(att.getText()));
                }
            }

            // A min and max pair overrides any range attribute, whatever the attribute order. For
            // example, min="0" and max="255" give the range "0-255". If either one is missing, the
            // range is left as it was.
            if (min != null && max != null) {
            	StringBuilder rangeBuilder = new StringBuilder(min);
            	rangeBuilder.append("-");
            	rangeBuilder.append(max); 
            	setting.setRange(rangeBuilder.toString());
            }
        }
    }
	
	/**
	 * Parse attributes
	 * @param node xml structure node
	 * @param setting Setting object
	 */
    private static void parseJobSettingsNodeAttributes(Node node, Setting setting) {
        Element element = (Element)node;
        int nodeCount = element.attributeCount();
        if ( nodeCount > 0 ) {
            for (int i = 0; i < nodeCount; i++) {
                Node att = element.attribute(i);
                String nodeName = att.getName();
                // Unlike the config parser, min and max are not read here.
                if ( nodeName.equalsIgnoreCase("access") ) {
                	setting.setAccess(att.getText());
                } else if ( nodeName.equalsIgnoreCase("type") ) {
                	setting.setType(att.getText());
                } else if ( nodeName.equalsIgnoreCase("range") ) {
                	setting.setRange(att.getText());
                } else if ( nodeName.equalsIgnoreCase("archive") ) {
                	setting.setArchive("true".equals(att.getText()));
                }
            }
        }
    }
	
	/**
	 * Recursively walks a xml tree
	 * @param element Document Element object
	 */
    private static void settingsLutTreeWalk(Element element) {
        int nodeCount = element.nodeCount();
        for (int i = 0; i < nodeCount; i++) {
            Node node = element.node(i);
            if (node instanceof Element) {
            	String nodeName = node.getUniquePath();
            	Setting setting = new Setting();
                // Here only attribute metadata is stored. The element text decides whether the
                // node is stored, but it is never set as the value.
                parseConfigXmlNodeAttributes(node, setting);
                String nodeNameByLevel = nodeName.substring(parentElement.length()+2,nodeName.length()).replace("/", ".");
            	String nodeContents = node.getText().trim();
            	if ( !nodeContents.isEmpty() || !node.hasContent() ) {
            		settingsLut.put(nodeNameByLevel,setting);
               } 
                settingsLutTreeWalk((Element) node);
            }
        }
    }

 
}
