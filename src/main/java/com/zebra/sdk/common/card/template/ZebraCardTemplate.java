package com.zebra.sdk.common.card.template;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.job.template.ZebraTemplate;
import com.zebra.sdk.common.card.job.template.internal.Template;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.template.internal.TemplateGraphicsUtil;
import com.zebra.sdk.common.card.template.internal.TemplateHelperUtil;
import com.zebra.sdk.common.card.template.internal.TemplateMagUtil;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.common.card.utilities.internal.XmlUtils;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Stores templates as "<name>" plus an XML extension in the template directory, and images under
 * their own names in the template image directory. Most work is delegated to the single
 * TemplateHelperUtil created in the constructor.
 */
public class ZebraCardTemplate implements ZebraTemplate
{
    private Context context;
    private ZebraCardPrinter genericPrinter;
    /**
     * Image names are matched against these by lowercased suffix only, without requiring a dot. A
     * file whose name has no such suffix is never listed as a template image.
     */
    private static final List<String> imageExtensions = Arrays.asList(
            "bmp",
            "jpeg",
            "jpg",
            "png",
            "gif",
            "tiff"
    );
    private TemplateHelperUtil templateHelper = null;

    /**
     * Returns the shared list itself. Arrays.asList is fixed-size, so add or remove throws, but
     * set would change it for every caller.
     */
    public static List getImageExtensions() {
        return imageExtensions;
    }

    /**
     * Creates an instance of this class with a {@link Context} and {@link ZebraCardPrinter}.
     *
     * @param context  The {@link Context} to allow access to application-specific resources.
     * @param zebraCardPrinter  The printer connection instance of type {@link ZebraCardPrinter}.
     */
    public ZebraCardTemplate(Context context, ZebraCardPrinter zebraCardPrinter)
    {
        this.context = context;
        this.genericPrinter = zebraCardPrinter;
        this.templateHelper = new TemplateHelperUtil();
    }

    /**
     * Returns the format name reported by the last matching image reader, or an empty string.
     */
    private String getImageType(byte[] imageData) throws IOException
    {
        ImageInputStream imageInputStream = ImageIO.createImageInputStream(new ByteArrayInputStream(imageData));
        try {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(imageInputStream);
            String format = "";
            while (readers.hasNext()) {
                ImageReader reader = readers.next();
                format = reader.getFormatName();
            }
            return format;
        } finally {
            IOUtils.closeQuietly(imageInputStream);
        }
    }

    /**
     * True only when the bytes deserialize into Map<String, String>. Any exception, such as a
     * syntax error or a nested object, yields false.
     */
    private boolean isValidJson(byte[] data) {
        try {
            new ObjectMapper().readValue(data, new TypeReference<Map<String, String>>() {});
        } catch (Exception exception) {
            return false;
        }

        return true;
    }

    /**
     * JSON is tried before XML. Empty input or a format that is neither throws
     * IllegalArgumentException.
     */
    @Override
    public Map<String, String> convertDataDocumentToDataMap(String dataDocument)
    {
        try {
            Map<String, String> fields = new HashMap<>();
            if (StringUtils.isNullOrEmpty(dataDocument)) {
                throw new IllegalArgumentException("Invalid [dataDocument] value.");
            }

            // getBytes uses the platform default charset.
            if (isValidJson(dataDocument.getBytes())) {
                try {
                    TypeReference<Map<String, String>> typeRef = new TypeReference<Map<String, String>>() {};
                    return JacksonObjectMapperFactory
                            .getInstance()
                            .readValue(dataDocument, typeRef);
                } catch (Exception exception) {
                    throw new ZebraCardException(exception.getLocalizedMessage(), exception);
                }
            }

            XmlUtils xmlUtils = new XmlUtils();
            if (xmlUtils.isValidXml(dataDocument)) {
                fields = templateHelper.convertXmlDataDocToMap(dataDocument);
            } else {
                throw new IllegalArgumentException("Unknown data format.");
            }

            return fields;
        } catch (Throwable throwable) {
            // Every throwable, including the ZebraCardException above, is rethrown unchanged, so
            // checked exceptions escape this method without being declared.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Deletes a template file.
     *
     * @param templateName   The name of the template to delete (without the file extension).
     *
     * @throws ZebraCardException
     * @throws IOException
     */
    @Override
    public void deleteTemplate(String templateName) throws ZebraCardException, IOException
    {
        // The name is validated and given its XML extension before it is resolved against the
        // directory, so callers pass it without an extension.
        templateHelper.validateTemplateName(templateName);
        String templateFileName = templateHelper.addTemplateXmlExtension(templateName);

        File templateDirectory = templateHelper.getTemplateDirectory();
        File file = new File(templateDirectory, templateFileName);

        // A missing file is reported as FileNotFoundException, while a failed delete is reported
        // as ZebraCardException.
        if (!file.exists()) {
            throw new FileNotFoundException("Template [" + templateName + "] not found.");
        }

        boolean isDeleted = file.delete();
        if (!isDeleted) {
            throw new ZebraCardException("Failed to delete template [" + templateName + "]");
        }
    }


    /**
     * Deletes a template image file.
     *
     * @param imageName The file name of the template image to delete (must include the file extension).
     *
     * @throws IOException
     * @throws ZebraCardException
     */
    @Override
    public void deleteTemplateImage(String imageName) throws ZebraCardException, IOException
    {
        // The name is used exactly as given. No extension is added here, unlike deleteTemplate.
        templateHelper.validateTemplateImageName(imageName);
        File templateImageDirectory = templateHelper.getTemplateImageDirectory();
        File file = new File(templateImageDirectory, imageName);

        if (!file.exists()) {
            throw new FileNotFoundException("Template image [" + imageName + "] not found.");
        }

        boolean isImageDeleted= file.delete();
        if (!isImageDeleted)
        {
            throw new ZebraCardException("Failed to delete template image [" + imageName + "]");
        }
    }

    /**
     * Generate a {@link TemplateJob} from a template data and variable fields.
     *
     * @param templateData The data of the template
     * @param tplValues    Variable fields to replace
     * @return {@link TemplateJob} object.
     * @throws ZebraCardException
     * @throws IOException
     */
    @Override
    public TemplateJob generateTemplateDataJob(String templateData, Map<String, String> tplValues) throws ZebraCardException, IOException
    {
        // The merge, deserialize and populate steps mirror generateTemplateJob. Each populate call
        // fills the same TemplateJob in turn.
        TemplateJob templateJob = new TemplateJob();

        try {
            String mergedTemplate = templateHelper.mergeTemplateDataAndFields(templateData, tplValues);
            // An empty or null merge result is treated as a failure rather than producing an empty
            // job.
            if(StringUtils.isNullOrEmpty(mergedTemplate))
            {
                throw new ZebraCardException("Error merging template data.");
            }
            else
            {
                Template tpl = templateHelper.deserializeTemplate(mergedTemplate);
                TemplateGraphicsUtil templateGraphicsUtil = new TemplateGraphicsUtil(templateHelper);
                templateGraphicsUtil.populateTemplateJobInfo(tpl, templateJob);
                templateGraphicsUtil.populateTemplateSideInfo(tpl, templateJob);
                templateGraphicsUtil.populateGraphicsData(context, genericPrinter, tpl, templateJob);
                TemplateMagUtil templateMagUtil = new TemplateMagUtil();
                templateMagUtil.populateTemplateMagData(tpl, templateJob);
            }
        } catch (IllegalAccessException iae) {
            throw new ZebraCardException(iae.getLocalizedMessage(), iae);
        }

        return templateJob;
    }

    /**
     * Generate a {@link TemplateJob} from a template file and variable fields.
     *
     * @param templateFilePath The file name of the template
     * @param tplValues        variable fields to replace
     * @return {@link TemplateJob} object.
     * @throws ZebraCardException
     * @throws IOException
     */
    @Override
    public TemplateJob generateTemplateJob(String templateFilePath, Map<String, String> tplValues) throws ZebraCardException, IOException
    {
        TemplateJob templateJob = new TemplateJob();

        try {
            String templateName = templateFilePath;
            // A "template" entry in the field values overrides templateFilePath, so the values map
            // can choose which template is merged.
            if(tplValues != null && tplValues.containsKey("template")) {
                templateName = tplValues.get("template");
            }

            String mergedTemplate = templateHelper.mergeTemplateAndFields(templateName, tplValues);

            if(StringUtils.isNullOrEmpty(mergedTemplate))
            {
                throw new ZebraCardException("Error merging template data.");
            }
            else
            {
                Template tpl = templateHelper.deserializeTemplate(mergedTemplate);
                TemplateGraphicsUtil templateGraphicsUtil = new TemplateGraphicsUtil(templateHelper);
                templateGraphicsUtil.populateTemplateJobInfo(tpl, templateJob);
                templateGraphicsUtil.populateTemplateSideInfo(tpl, templateJob);
                templateGraphicsUtil.populateGraphicsData(context, genericPrinter, tpl, templateJob);
                TemplateMagUtil templateMagUtil = new TemplateMagUtil();
                templateMagUtil.populateTemplateMagData(tpl, templateJob);
            }
        } catch (IllegalAccessException iae) {
            throw new ZebraCardException(iae.getLocalizedMessage(), iae);
        }

        return templateJob;
    }

    /**
     * Gets the names of all saved template images.
     *
     * @return List of all saved template image names.
     * @throws IOException
     */
    @Override
    public List<String> getAllTemplateImageNames() throws IOException
    {
        ArrayList<String> imageNames = new ArrayList<>();
        File templateImagesDirectory = templateHelper.getTemplateImageDirectory();
        // listFiles returns null when the directory is missing or unreadable, which yields an
        // empty list instead of an exception.
        if(templateImagesDirectory.listFiles() != null)
        {
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    for (String imageExtension : (List<String>) getImageExtensions()) {
                        if (name.toLowerCase().endsWith(imageExtension))
                            return true;
                    }
                    return false;
                }
            };
            for(File imageFile : templateImagesDirectory.listFiles(filter))
            {
                // The filter checks names only, so directories with an image-like name are
                // excluded here.
                if(imageFile.isFile())
                {
                    String imageFileName = imageFile.getName();
                    imageNames.add(imageFileName);
                }
            }
        }
        return imageNames;
    }

    /**
     * Gets the names of all saved templates.
     *
     * @return List of all saved template names.
     * @throws IOException
     */
    @Override
    public List<String> getAllTemplateNames() throws IOException
    {
        ArrayList<String> templateNames = new ArrayList<>();
        File templatesDirectory = templateHelper.getTemplateDirectory();
        if(templatesDirectory.listFiles() != null)
        {
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The match ignores case, so "CARD.XML" is listed too.
                    return name.toLowerCase().endsWith(".xml");
                }
            };
            for(File templateFile : templatesDirectory.listFiles(filter))
            {
                if(templateFile.isFile())
                {
                    String templateFileName = templateFile.getName();
                    // Only the text after the last dot is stripped. For example, "card.v2.xml"
                    // gives "card.v2".
                    String templateName = templateFileName.substring(0, templateFileName.lastIndexOf("."));
                    templateNames.add(templateName);
                }
            }
        }
        return templateNames;
    }

    /**
     * Gets the specified template data.
     *
     * @param templateName The file name of the template (without the file type).
     * @return The template data of the specified template name.
     * @throws IOException
     */
    @Override
    public String getTemplate(String templateName) throws IOException
    {
        return templateHelper.getTemplateData(templateName);
    }

    /**
     * Gets field names of variable fields for template data.
     *
     * @param templateData The data of the template
     * @return List of the variable field names.
     * @throws ZebraCardException
     */
    @Override
    public List<String> getTemplateDataFields(String templateData) throws ZebraCardException
    {
        List<String> fieldNames = new ArrayList<>();

        try {
            // The data is validated before parsing. A parse failure is rethrown as
            // ZebraCardException.
            templateHelper.validateTemplateData(templateData);
            Document templateXmlDoc = DocumentHelper.parseText(templateData);
            Element rootElement = templateXmlDoc.getRootElement();
            templateHelper.getTemplateFields(rootElement, fieldNames);
        } catch (DocumentException de) {
            throw new ZebraCardException(de.getLocalizedMessage(), de);
        }

        return fieldNames;
    }

    /**
     * Gets field names of variable fields for a specified template.
     *
     * @param templateName The file name of the template (without the file extension).
     * @return List of variable field names of the specified template.
     * @throws IOException
     * @throws ZebraCardException
     */
    @Override
    public List<String> getTemplateFields(String templateName) throws ZebraCardException, IOException
    {
        List<String> fieldNames = new ArrayList<>();

        try {
            templateHelper.validateTemplateName(templateName);
            String data = getTemplate(templateName);
            Document templateXmlDoc = DocumentHelper.parseText(data);
            Element rootElement = templateXmlDoc.getRootElement();
            templateHelper.getTemplateFields(rootElement, fieldNames);
        } catch (DocumentException de) {
            throw new ZebraCardException(de.getLocalizedMessage(), de);
        }

        return fieldNames;
    }

    /**
     * Gets the specified template image data.
     *
     * @param templateImageName The file name of the template image.
     * @return Byte array of the template image file.
     * @throws IOException
     */
    @Override
    public byte[] getTemplateImageData(String templateImageName) throws IOException
    {
        return templateHelper.getTemplateImageData(templateImageName);
    }

    /**
     * Saves the specified template data to a file.
     *
     * @param templateName The file name of the template (without the file extension).
     * @param templateData The data of the template.
     * @throws IOException
     */
    @Override
    public void saveTemplate(String templateName, String templateData) throws IOException
    {
        // Refuses to overwrite an existing template. Both name and data are validated before any
        // file is created, so invalid input leaves nothing on disk.
        Writer writer = null;
        try {
            templateHelper.validateTemplateName(templateName);
            String templateFileName = templateHelper.addTemplateXmlExtension(templateName);

            templateHelper.validateTemplateData(templateData);
            File templateDirectory = templateHelper.getTemplateDirectory();
            File file = new File(templateDirectory, templateFileName);
            if (file.exists()) {
                // This is unchecked, unlike the IOException this method declares.
                throw new IllegalArgumentException("Template [" + templateName + "] already exists.");
            }
            file.createNewFile();
            writer = new FileWriter(file);
            writer.write(templateData);
            // The explicit flush makes a write failure surface as IOException, because
            // closeQuietly below swallows any error raised during close.
            writer.flush();
        }finally{
            IOUtils.closeQuietly(writer);
        }
    }


    /**
     * Saves the specified template image data to a file.
     *
     * @param imageName The file name of the template image.
     * @param imageData The data of the template image.
     * @throws IOException
     */
    @Override
    public void saveTemplateImage(String imageName, byte[] imageData) throws IOException
    {
        FileOutputStream fileOutputStream = null;
        try {
            templateHelper.validateTemplateImageName(imageName);
            templateHelper.validateTemplateImageData(imageData);

            // An image name without an extension gets the detected format appended. For example,
            // "logo" becomes "logo.png" when the reader reports "png". If the format is unknown,
            // the name stays bare, and getAllTemplateImageNames will not list it.
            String extension = FilenameUtils.getExtension(imageName);
            if (extension == null || extension.isEmpty()) {
                String imageType = getImageType(imageData);
                if (!imageType.isEmpty()) {
                    imageName = imageName + "." + imageType;
                }
            }

            File templateImageDirectory = templateHelper.getTemplateImageDirectory();
            File file = new File(templateImageDirectory, imageName);
            // The existence check uses the possibly extended name, so "logo" and "logo.png"
            // collide once the extension is added.
            if (file.exists())
            {
                throw new IllegalArgumentException("Template image [" + imageName + "] already exists.");
            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            // The whole array is written in one call. The stream is closed quietly in finally, so
            // errors raised while closing are not reported.
            fileOutputStream.write(imageData);
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Sets the template file directory.
     *
     * @param templateDirectory The file directory of the template files.
     * @throws IOException
     */
    @Override
    public void setTemplateFileDirectory(String templateDirectory) throws IOException
    {
        // Null and empty paths both throw IllegalArgumentException instead of reaching the
        // helper.
        if (!StringUtils.isNullOrEmpty(templateDirectory)) {
            templateHelper.setTemplateFileDirectory(templateDirectory);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Sets the template image file directory.
     *
     * @param templateImageDirectory The file directory of the template image files.
     * @throws IOException
     */
    @Override
    public void setTemplateImageFileDirectory(String templateImageDirectory) throws IOException
    {
        if (!StringUtils.isNullOrEmpty(templateImageDirectory)) {
            templateHelper.setTemplateImageDirectory(templateImageDirectory);
        } else {
            throw new IllegalArgumentException();
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so no ClassCastException occurs. The
        // RuntimeException return type lets callers write "throw sneakyThrow(t)" so the compiler
        // sees the branch end.
        throw (T) thrown;
    }
}
