/*
 * Loads card templates and images from per-instance directories on external storage, fills
 * template XML with field values and flattens XML data documents into name/value maps. Reads pass
 * through a name check, then getTemplateDirectory or getTemplateImageDirectory, which create the
 * folder if it is absent, then resolveInDirectory, which rejects names that land outside that
 * folder. Template text is decoded by trying UTF-8, UTF-16 and ISO-8859-1 in turn.
 * getTemplateFields, setTemplateFieldData and xmlDataDocTreeWalk walk dom4j trees recursively.
 * sortPrintData groups a side's template objects into ordered and unordered maps by reflection.
 */
package com.zebra.sdk.common.card.template.internal;

import android.os.Environment;

import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.job.template.internal.Template;
import com.zebra.sdk.common.card.job.template.internal.TemplateObject;
import com.zebra.sdk.common.card.job.template.internal.TemplatePrintData;
import com.zebra.sdk.common.card.job.template.internal.TemplatePrintType;
import com.zebra.sdk.common.card.job.template.internal.TemplateSide;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.common.card.utilities.internal.XmlUtils;


import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.tree.DefaultText;
import org.simpleframework.xml.core.Persister;

public class TemplateHelperUtil {
    /**
     * Computed once at class load from the external storage path; both directory fields below
     * default to subfolders of it.
     */
    private static final String TEMPLATE_WORKING_DIRECTORY =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZebraTechnologies";

    /**
     * Instance field, so setTemplateFileDirectory changes the folder only for this object;
     * getTemplateDirectory reads it on every call.
     */
    private String TEMPLATE_FILE_DIRECTORY =

            TEMPLATE_WORKING_DIRECTORY + File.separator + "TemplateData" + File.separator + "TemplateFiles";
    private String TEMPLATE_IMAGE_DIRECTORY =
            TEMPLATE_WORKING_DIRECTORY + File.separator + "TemplateData" + File.separator + "ImageFiles";

    protected static final String TEMPLATE_PREFS_NODE_NAME = "templates";
    protected static final String TEMPLATE_FIELD_ATTRIBUTE_NAME = "field";
    /**
     * Tried in this order by getTemplateData; the first charset that decodes the whole file
     * without error is used for the returned string.
     */
    protected static List<String> TEMPLATE_ENCODING_TYPES =
            Arrays.asList("UTF-8", "UTF-16", "ISO-8859-1");

    /**
     * Size of the first read in getTemplateData; the rest of the file is fetched in one second
     * read call.
     */
    private static final int FILE_READ_CHUNK_SIZE = 128;

    public TemplateHelperUtil() {
    }

    /**
     * Reflects over each print type's public List-typed fields and stamps every TemplateObject in
     * them with that print type. Each object is then filed under its order id, or, when the id is
     * 0 or less, under the next unordered key (1, 2, 3 ...). With two objects sharing a positive
     * order id, only the later one is kept. A null or empty printTypes still runs the re-sort
     * below on whatever objects already holds.
     */
    public <T> void addObjectsToLists(TemplatePrintData objects, List<TemplatePrintType> printTypes) throws IllegalAccessException {
        if(printTypes != null && printTypes.size() > 0) {
            for (Object printType : printTypes) {
                // if we are here, then the print type is one of the items in printTypes.

                PrintType type = getTemplateObjectPrintType((TemplatePrintType) printType);

                //cycle through all field in print types
                for (Field field : printType.getClass().getFields()) {
                    if(field.getType().equals(List.class)){
                        List typeList = (List) field.get(printType);
                        if(typeList != null && typeList.size() > 0) {
                            for (Object object : typeList){
                                // Every element of such a list must be a TemplateObject, or this
                                // cast throws ClassCastException.
                                TemplateObject obj = (TemplateObject)object;
                                obj.setPrintType(type);
                                if(obj.getOrderId() > 0) {
                                    objects.orderedData.put(obj.getOrderId(), object);
                                } else {
                                    // Keys follow the map's current size, so with three unordered
                                    // entries already stored the next one goes under 4.
                                    objects.unorderedData.put(objects.unorderedData.size() + 1, object);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Copying through a TreeMap and back reinserts the entries in ascending order-id order,
        // e.g. ids 5, 2, 9 are put back as 2, 5, 9.
        if(objects.orderedData.size() > 0) {
            // sort ordered map by order id
            TreeMap<Integer, Object> sorted = new TreeMap<>(objects.orderedData);

            objects.orderedData.clear();

            objects.orderedData.putAll(sorted);
        }
    }

    /**
     * Appends ".xml" only when FileUtils finds no extension: "card" becomes "card.xml" and
     * "card.txt" is kept. A null or empty name is returned unchanged.
     */
    public String addTemplateXmlExtension(String templateName) {
        String templateExt = ".xml";

        if (!StringUtils.isNullOrEmpty(templateName)) {
            if (FileUtils.getExtension(templateName).isEmpty()) {
                templateName = templateName + templateExt;
            }
        }

        return templateName;
    }

    /**
     * Parses the XML string and flattens it into a map with xmlDataDocTreeWalk; a parse error
     * becomes a ZebraCardException that keeps the cause.
     */
    public Map<String, String> convertXmlDataDocToMap(String xmlData) throws ZebraCardException {
        Map<String, String> mergedData = new HashMap<>();

        Document templateDoc;

        // Try to parse xml data from a document string into a document object.
        try {
            templateDoc = DocumentHelper.parseText(xmlData);
        } catch (DocumentException ex) {
            throw new ZebraCardException(ex.getLocalizedMessage(), ex);
        }

        // Get the root element from the template data doc.
        Element root = templateDoc.getRootElement();

        xmlDataDocTreeWalk(root, mergedData);

        return mergedData;
    }

    @SneakyThrows
    public Template deserializeTemplate(String templateData) {
        Template template;

        // Try to deserialize the template string into a template object.
        try {
            Persister persister = new Persister();

            template = persister.read(Template.class, templateData);
        } catch (Exception ex) {
            throw new ZebraCardException(ex.getLocalizedMessage(), ex);
        }

        return template;
    }

    /**
     * Examples: "dir/Card.XML" gives "xml"; "card." and ".hidden" give ""; "v1.2/card" gives ""
     * because the dot sits before the last separator. A null path throws NullPointerException.
     */
    public String getExtension(String fileNamePath) {
        String extension = "";

        // Find the last index of the "." in the file name
        int i = fileNamePath.lastIndexOf('.');

        // CASE1: If the index could be found within the file name before the last char, then get the index.
        // CASE2: If the index could be found but is the last character of the filename then return a blank extension.
        if (i > 0 && i < fileNamePath.length() - 1 && i > fileNamePath.lastIndexOf(File.separatorChar)) {
            extension = fileNamePath.substring(i + 1).toLowerCase();
        }

        return extension;
    }

    /**
     * Returns the template data from the template file directory, if the template file exists.
     *
     * @param templateName The template name of the template item.
     * @return The template data read from the template file.
     * @throws IOException
     */
    public String getTemplateData(String templateName) throws IOException {
        // Holds the stream of the current encoding attempt so that the finally block can close it
        // if a read throws.
        BufferedInputStream bis = null;
        // Stays empty if no listed charset decodes the file.
        String templateData = "";

        try {
            // Validate the template name.
            validateTemplateName(templateName);

            String templateFileName = addTemplateXmlExtension(templateName);

            // Get the template directory.
            File dataDir = getTemplateDirectory();
            // Names such as "../other" resolve outside the template folder and raise IOException
            // here.
            File templateFile = resolveInDirectory(dataDir, templateFileName);

            if (templateFile.exists()) {
                boolean decodingComplete = false;

                // Each encoding reopens the file from the start. The decoder reports malformed
                // bytes as CharacterCodingException, which ends that attempt and moves on to the
                // next charset.
                for (String encoding : TEMPLATE_ENCODING_TYPES) {
                    CharsetDecoder decoder = Charset.forName(encoding).newDecoder();
                    decoder.reset();
                    FileInputStream is = new FileInputStream(templateFile);
                    bis = new BufferedInputStream(is);

                    byte[] byteBuffer = new byte[FILE_READ_CHUNK_SIZE];

                    int bytesRead;
                    while (((bytesRead = bis.read(byteBuffer)) != -1) && (decodingComplete == false)) {
                        try {
                            // A buffer the size of the whole file takes the first chunk and then
                            // the remainder in a second read. Decoding happens only when the two
                            // reads together return exactly the file length, e.g. 128 + 872 for a
                            // 1000-byte file, or 50 + 0 for a 50-byte file.
                            byte[] dataBuffer = new byte[(int) templateFile.length()];
                            System.arraycopy(byteBuffer, 0, dataBuffer, 0, bytesRead);

                            int fileDataSize = bis.read(dataBuffer, bytesRead, (int) templateFile.length() - bytesRead);

                            if (fileDataSize + bytesRead == templateFile.length()) {
                                // The decode result is discarded and serves only as the validity
                                // check; the string is then built from the same bytes with the
                                // decoder's charset.
                                decoder.decode(ByteBuffer.wrap(dataBuffer));
                                templateData = new String(dataBuffer, decoder.charset());

                                decodingComplete = true;
                            }
                        } catch (CharacterCodingException e) {
                            break;
                        }
                    }

                    bis.close();

                    if (decodingComplete) {
                        break;
                    }
                }
            } else {
                // FileNotFoundException is an IOException, so callers see a missing template
                // through the declared throws clause.
                throw new FileNotFoundException("Template [" + templateName + "] not found.");
            }
        } finally {
            IOUtils.closeQuietly(bis);
        }

        return templateData;
    }

    /**
     * Creates the folder, parents included, when it is missing. A failed mkdirs raises
     * IOException, while a SecurityException is printed and yields null, which the getters pass on
     * to resolveInDirectory.
     */
    public File getTemplateDirectory() throws IOException {
        File templateDirectory = null;
        try {
            templateDirectory = new File(TEMPLATE_FILE_DIRECTORY);
            if (!templateDirectory.exists()) {
                boolean wasSuccessful = templateDirectory.mkdirs();
                if(!wasSuccessful) {
                    throw new IOException("Error creating directory '" + TEMPLATE_FILE_DIRECTORY + "'.");
                }
            }
        } catch (SecurityException e) {
            System.out.println(e.getLocalizedMessage());
            return null;
        }

        return templateDirectory;
    }

    /**
     * Collects the values of attributes named "field" (any case) from elements that have non-blank
     * text or no content at all, in document order and keeping duplicates. It recurses into every
     * child element, matched or not. Example: <a><b field="name">x</b></a> adds "name".
     */
    public void getTemplateFields(Element element, List<String> templateFields) {
        int numberOfNodes = element.nodeCount();

        for (int i = 0; i < numberOfNodes; i++) {
            Node node = element.node(i);

            if (node instanceof Element) {
                if (!node.getText().trim().isEmpty() || !node.hasContent()) {
                    Element field = (Element) node;

                    int numberOfAttributes = field.attributeCount();

                    if (numberOfAttributes > 0) {
                        for (int j = 0; j < numberOfAttributes; j++) {
                            Attribute attribute = field.attribute(j);

                            if (attribute.getName().equalsIgnoreCase(TEMPLATE_FIELD_ATTRIBUTE_NAME)) {
                                String attributeValue = attribute.getValue();

                                if (!attributeValue.isEmpty()) {
                                    templateFields.add(attributeValue);
                                }
                            }
                        }
                    }
                }

                getTemplateFields((Element) node, templateFields);
            }
        }
    }

    /**
     * @brief Returns an array of bytes representing the template image associated with the provided
     * image name.
     *
     * @param imageName The image name of the template image to retrieve.
     *
     * @returns An array of bytes representing the template image.
     *
     * @throws IOException
     */
    public byte[] getTemplateImageData(String imageName) throws IOException {
        FileInputStream fis = null;
        byte[] imageData;

        try {
            // Validate the image name.
            validateTemplateImageName(imageName);

            // Get the template image directory.
            File dataDir = getTemplateImageDirectory();
            // Same containment check as for template files, made against the image folder.
            File templateImageFile = resolveInDirectory(dataDir, imageName);

            if (templateImageFile.exists()) {
                // NOTE:  This could be refactored to stream the bitmap in pieces.
                imageData = new byte[(int) templateImageFile.length()];

                // The array is sized from the file length up front; IOUtils.readFully fills it
                // completely or throws when the stream ends early.
                fis = new FileInputStream(templateImageFile);
                IOUtils.readFully(fis, imageData);
            } else {
                throw new FileNotFoundException("Template image [" + imageName + "] not found.");
            }
        } finally {
            IOUtils.closeQuietly(fis);
        }

        return imageData;
    }

    /**
     * Builds dir/name and, when dir is non-null, requires its canonical path to start with the
     * folder's canonical path. The added trailing separator stops a sibling such as
     * "TemplateFiles2" from passing as inside "TemplateFiles", and "../x.xml" resolves outside and
     * raises IOException. With a null dir, the name is used as a path on its own and no check
     * runs.
     */
    private File resolveInDirectory(File dir, String name) throws IOException {
        File file = new File(dir, name);
        if (dir != null) {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(base)) {
                throw new IOException("Invalid file name [" + name + "].");
            }
        }
        return file;
    }

    /**
     * Mirrors getTemplateDirectory for the image folder, including the null return on
     * SecurityException.
     */
    public File getTemplateImageDirectory() throws IOException {
        File templateImageDirectory = null;
        try {
            templateImageDirectory = new File(TEMPLATE_IMAGE_DIRECTORY);
            if (!templateImageDirectory.exists()) {
                boolean wasSuccessful = templateImageDirectory.mkdirs();
                if(!wasSuccessful) {
                    throw new IOException("Error creating directory '" + TEMPLATE_IMAGE_DIRECTORY + "'.");
                }
            }
        } catch (SecurityException e) {
            System.out.println(e.getLocalizedMessage());
            return null;
        }

        return templateImageDirectory;
    }

    /**
     * Matching is case-insensitive: null, empty, "color" and any unrecognised value give Color,
     * and both "pearl" and "silver" give SilverResin. The argument itself must be non-null.
     */
    public PrintType getTemplateObjectPrintType(TemplatePrintType templatePrintType) {
        PrintType printType = PrintType.Color;

        if (templatePrintType.type == null || templatePrintType.type.isEmpty() || templatePrintType.type.equalsIgnoreCase("color")) {
            printType = PrintType.Color;
        } else if (templatePrintType.type.equalsIgnoreCase("mono") || templatePrintType.type.equalsIgnoreCase("monochrome")) {
            printType = PrintType.MonoK;
        } else if (templatePrintType.type.equalsIgnoreCase("overlay")) {
            printType = PrintType.Overlay;
        } else if (templatePrintType.type.equalsIgnoreCase("uv")) {
            printType = PrintType.MonoUV;
        } else if (templatePrintType.type.equalsIgnoreCase("helper")) {
            printType = PrintType.Helper;
        } else if (templatePrintType.type.equalsIgnoreCase("inhibit")) {
            printType = PrintType.Inhibit;
        } else if (templatePrintType.type.equalsIgnoreCase("pearl")) {
            printType = PrintType.SilverResin;
        } else if (templatePrintType.type.equalsIgnoreCase("silver")) {
            printType = PrintType.SilverResin;
        }

        return printType;
    }

    /**
     * Loads the named template through getTemplateData, fills its fields from mergedData and
     * returns pretty-printed XML, or "" when the root has no content. Only parse errors are
     * wrapped, here without the cause; a missing file surfaces as FileNotFoundException.
     */
    @SneakyThrows
    public String mergeTemplateAndFields(String templateName, Map<String, String> mergedData) throws ZebraCardException, IOException {
        Document templateDoc;
        String templateData;

        try {
            // Validate the template name.
            validateTemplateName(templateName);

            // Get the XML data for the template.
            templateData = getTemplateData(templateName);

            // Try to parse xml data from a document string into a document object.
            templateDoc = DocumentHelper.parseText(templateData);
        } catch (DocumentException ex) {
            throw new ZebraCardException(ex.getLocalizedMessage());
        }

        // Get the root element from the template data doc.
        Element root = templateDoc.getRootElement();

        // Set the template field data in the root element.
        setTemplateFieldData(root, mergedData);

        if (root.hasContent()) {
            // Format the XML data doc to make it more readable.
            XmlUtils xmlFormatter = new XmlUtils();

            return xmlFormatter.format(templateDoc.asXML(), true, false);
        } else {
            return "";
        }
    }

    /**
     * Same as mergeTemplateAndFields but starting from XML text; a null or empty mergedData skips
     * filling and only reformats the document.
     */
    @SneakyThrows
    public String mergeTemplateDataAndFields(String templateData, Map<String, String> mergedData) throws ZebraCardException, IOException {
        Document templateDoc;

        try {
            // Try to parse xml data from a document string into a document object.
            templateDoc = DocumentHelper.parseText(templateData);
        } catch (DocumentException ex) {
            throw new ZebraCardException(ex.getLocalizedMessage());
        }

        // Get the root element from the template data doc.
        Element root = templateDoc.getRootElement();

        // Set the template field data in the root element.
        if (mergedData != null && !mergedData.isEmpty()) {
            setTemplateFieldData(root, mergedData);
        }

        if (root.hasContent()) {
            // Format the XML data doc to make it more readable.
            XmlUtils xmlFormatter = new XmlUtils();

            return xmlFormatter.format(templateDoc.asXML(), true, false);
        } else {
            return "";
        }
    }

    /**
     * Picks fields by the same rule as getTemplateFields and replaces a field's text with
     * fieldData's value for its "field" attribute; fields whose key is absent keep their text.
     * Example: with {name=Bob}, <b field="name">x</b> becomes <b field="name">Bob</b>.
     */
    public void setTemplateFieldData(Element element, Map<String, String> fieldData) {
        int numberOfNodes = element.nodeCount();

        for (int i = 0; i < numberOfNodes; i++) {
            Node node = element.node(i);

            if (node instanceof Element) {
                if (!node.getText().trim().isEmpty() || !node.hasContent()) {
                    Element field = (Element) node;

                    int numberOfAttributes = field.attributeCount();

                    if (numberOfAttributes > 0) {
                        for (int j = 0; j < numberOfAttributes; j++) {
                            Attribute attribute = field.attribute(j);

                            if (attribute.getName().equalsIgnoreCase("field"))
                            {
                                String attributeValue = attribute.getValue();

                                if (!attributeValue.isEmpty())
                                {
                                    if (fieldData.containsKey(attributeValue)) {
                                        field.setText(fieldData.get(attributeValue));
                                    }
                                }
                            }
                        }
                    }
                }

                // The recursion runs after setText, so it searches the element's content as it
                // stands after the replacement.
                setTemplateFieldData((Element) node, fieldData);
            }
        }
    }

    /**
     * Changes only this instance's folder and creates it at once; a null return from
     * getTemplateDirectory is ignored here.
     */
    public void setTemplateFileDirectory(String filePath) throws IOException {
        TEMPLATE_FILE_DIRECTORY = filePath;
        // Get the directory we'll be storing templates in. If it doesn't exist, create it.
        getTemplateDirectory();
    }

    public void setTemplateImageDirectory(String filePath) throws IOException{
        TEMPLATE_IMAGE_DIRECTORY = filePath;
        // Get the directory we'll be storing template images in. If it doesn't exist, create it.
        getTemplateImageDirectory();
    }

    /**
     * A fresh TemplatePrintData per call keeps entries from earlier sides out of the result.
     */
    public TemplatePrintData sortPrintData(TemplateSide templateSide) throws IllegalAccessException {
        TemplatePrintData printData = new TemplatePrintData();

        addObjectsToLists(printData, templateSide.printTypes);

        return printData;
    }

    public void validateTemplateData(String templateData) {
        if (StringUtils.isNullOrEmpty(templateData)) {
            throw new IllegalArgumentException("Invalid/empty template data.");
        }
    }

    public void validateTemplateImageData(byte[] imageData) {
        if (imageData == null || imageData.length <= 0) {
            throw new IllegalArgumentException("Invalid/empty image data.");
        }
    }

    public void validateTemplateImageName(String imageName) {
        if (StringUtils.isNullOrEmpty(imageName)) {
            throw new IllegalArgumentException("Invalid/empty image name.");
        }
    }

    public void validateTemplateName(String templateName) {
        if (StringUtils.isNullOrEmpty(templateName)) {
            throw new IllegalArgumentException("Invalid/empty template name.");
        }
    }

    /**
     * Flattens the tree into mergedData. An element with text, or with no content, is stored as
     * name to text, and for each DefaultText child the parent's attributes are stored as name to
     * value; later keys overwrite earlier ones. Example: <d><name field="x">Bob</name></d> yields
     * name=Bob and field=x.
     */
    public void xmlDataDocTreeWalk(Element element, Map<String, String> mergedData)
    {
        int numberOfNodes = element.nodeCount();

        for (int i = 0; i < numberOfNodes; i++)
        {
            Node node = element.node(i);

            if (node instanceof DefaultText)
            {
                DefaultText textField = (DefaultText) node;
                Element parent = textField.getParent();
                int numberOfAttributes = parent.attributeCount();

                if (numberOfAttributes > 0) {
                    for (int j = 0; j < numberOfAttributes; j++) {
                        Attribute attribute = parent.attribute(j);
                        mergedData.put(attribute.getName(), attribute.getValue());
                    }
                }
            }
            else if (node instanceof Element)
            {
                String name = node.getName();
                String text = node.getText();

                // Unlike getTemplateFields, the text is not trimmed here, so whitespace-only text
                // still makes the element an entry.
                if (!text.isEmpty() || !node.hasContent())
                {
                    mergedData.put(name, text);
                }

                // Recurse through child tags of current field tag.
                xmlDataDocTreeWalk((Element) node, mergedData);
            }
        }
    }
}
