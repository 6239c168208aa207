/*
 * Parses XML strings with dom4j's SAXReader and writes them back through an XMLWriter, either
 * pretty-printed or without added line breaks, optionally dropping the XML declaration; it also
 * reports whether a string parses at all. Every parse sends external entities to the one shared
 * resolver, which hands back empty content. The shorter format overloads fill in UTF-8, a
 * suppressed declaration and pretty printing, then delegate to the four-argument version.
 */
package com.zebra.sdk.common.card.utilities.internal;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlUtils {

	/** Resolves every external entity to empty content so that parsing never loads external resources. */
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	public String format(String input, String encoding, boolean omitXmlDeclarations,
			boolean includeOptionalWhiteSpaceForReadingPurposes) throws IOException, DocumentException {
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
		Document document = reader.read(new StringReader(input));
		StringWriter stringWriter = new StringWriter();
		OutputFormat format;

		if (includeOptionalWhiteSpaceForReadingPurposes) {
			format = OutputFormat.createPrettyPrint();
		} else {
			format = new OutputFormat();
			// Without pretty printing, newlines are turned off so the writer adds no line breaks
			// between elements.
			format.setNewlines(false);
		}
		
		// Trimming stays off in both modes so text keeps its own whitespace; createPrettyPrint
		// turns trimming on.
		format.setTrimText(false);
		if (omitXmlDeclarations) {
			if (includeOptionalWhiteSpaceForReadingPurposes) {
				// With pretty printing, this keeps the writer from emitting a line break where the
				// suppressed declaration would have been.
				format.setNewLineAfterDeclaration(false);
			}
			format.setSuppressDeclaration(true);
		} else {
			format.setSuppressDeclaration(false);
		}
		// The output is a Java String, so the encoding only sets the name written in the
		// declaration.
		format.setEncoding(encoding);
		XMLWriter writer = new XMLWriter(stringWriter, format);
		writer.write(document);
		return stringWriter.toString();
	}

	public boolean isValidXml(String xmlToValidate) {
		boolean isValid = false;
		try {
			SAXReader reader = new SAXReader();
			// Only well-formedness is checked; any exception, a parse error included, leaves the
			// result false.
			reader.setValidation(false);
			reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			reader.read(new StringReader(xmlToValidate));
			isValid = true;
		} catch (Exception e) {
		}
		return isValid;
	}

	public String format(String input, String encoding) throws IOException, DocumentException {
		return format(input, encoding, true, true);
	}

	public String format(String input, String encoding, boolean omitXmlDeclarations) throws IOException,
			DocumentException {
		return format(input, encoding, omitXmlDeclarations, true);
	}

	public String format(String input) throws IOException, DocumentException {
		return format(input, "UTF-8", true, true);
	}

	public String format(String input, boolean omitXmlDeclarations,
			boolean includeOptionalWhiteSpaceForReadingPurposes) throws IOException, DocumentException {
		return format(input, "UTF-8", omitXmlDeclarations, includeOptionalWhiteSpaceForReadingPurposes);
	}
}
