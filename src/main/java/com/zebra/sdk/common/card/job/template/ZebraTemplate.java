package com.zebra.sdk.common.card.job.template;

import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * <b>Card - ZebraTemplate Library</b>
 * <br>
 * This interface defines the public methods for the Template Library.
 * <br>
 */
public interface ZebraTemplate {

    /**
     * <b>Card - ZebraTemplate Library</b>
     * <br>
     * Converts the template data document into a <code>Map</code> of <code>String</code> data fields.
     *
     * @param  templateDataDoc A <code>String</code> XML document containing a list of data objects to apply to a template.
     * @return A <code>Map</code> object.
     */
    Map<String, String> convertDataDocumentToDataMap(String templateDataDoc);

    /**
     * <b>Card - ZebraTemplate Library</b>
     * <br>
     * Deletes a specific template.
     *
     * @param  templateName A <code>String</code> document of the template file name to delete.
     * @throws ZebraCardException
     * @throws IOException
     */
    void deleteTemplate(String templateName) throws ZebraCardException, IOException;

    /**
     * <b>Card - ZebraTemplate Library</b>
     * <br>
     * Deletes a specific image.
     *
     * @param  imageName A <code>String</code> document of the image file name to delete.
     * @throws ZebraCardException
     * @throws IOException
     */
    void deleteTemplateImage(String imageName) throws ZebraCardException, IOException;

    /**
     * <b>Card - ZebraTemplate Library</b>
     * <br>
     * Generate a {@link TemplateJob} from a stored template file.
     *
     * @param  templateFileName A <code>String</code> document of the filename. Example of a template file: "template.xml".
     * @param  data A <code>Map</code> object.
     * @return A {@link TemplateJob} object.
     * @throws ZebraCardException
     * @throws IOException
     */
    TemplateJob generateTemplateDataJob(String templateFileName, Map<String, String> data) throws ZebraCardException, IOException;

    /**
     * <b>Card - ZebraTemplate Library</b>
     * <br>
     * Generate a {@link TemplateJob} from a stored template file.
     *
     * @param  templateFileName A <code>String</code> document of the filename. Example of a template file: "template.xml".
     * @param  data A <code>Map</code> object.
     * @return A {@link TemplateJob} object.
     * @throws ZebraCardException
     * @throws IOException
     */
    TemplateJob generateTemplateJob(String templateFileName, Map<String, String> data) throws ZebraCardException, IOException;

    /**
     * <b>Card - ZebraTemplate Library</b>
     * <br>
     * Get All the stored Template images.
     *
     * @return A <code>List</code> object.
     * @throws IOException
     */
    List<String> getAllTemplateImageNames() throws IOException;

    /**
     * <b>Card - ZebraTemplate Library</b>
     * <br>
     * Get All the stored template names.
     *
     * @return A <code>List</code> object.
     * @throws IOException
     */
    List<String> getAllTemplateNames() throws IOException;

    /**
     * <b>Card - ZebraTemplate Library</b>
     * <br>
     * Gets the complete template file.
     *
     * @param templateName A <code>String</code> name of the template.
     * @return A <code>String</code> object.
     * @throws IOException
     */
    String getTemplate(String templateName) throws IOException;

    /**
     * <b>Card - ZebraTemplate Library</b>
     * <br>
     * Gets the names of all the data fields which are in the template.
     *
     * @param  templateFileName A <code>String</code> document of the filename. Example of a template file: "template.xml"
     * @return A <code>List</code> object.
     * @throws ZebraCardException
     */
    List<String> getTemplateDataFields(String templateFileName) throws ZebraCardException;

    /**
     * <b>Card - ZebraTemplate Library</b>
     * <br>
     * Gets the names of the fields which are in the template.
     *
     * @param  templateFileName A <code>String</code> document of the filename. Example of a template file: "template.xml"
     * @return A <code>List</code> object.
     * @throws ZebraCardException
     * @throws IOException
     */
    List<String> getTemplateFields(String templateFileName) throws ZebraCardException, IOException;

    /**
     * <b>Card - ZebraTemplate Library</b>
     * <br>
     * Gets an image from file.
     *
     * @param  imageName A <code>String</code> document of the filename. Example of an image file: "image.png".
     * @return A <code>byte</code> array.
     * @throws IOException
     */
    byte[] getTemplateImageData(String imageName) throws IOException;

    /**
     * <b>Card - ZebraTemplate Library</b>
     * <br>
     * Saves the XML template to file.
     *
     * @param  templateName A <code>String</code> name of the template. Example of a template file: "template.xml".
     * @param  xml A <code>String</code> document of the XML template to save.
     * @throws IOException
     */
    void saveTemplate(String templateName, String xml) throws IOException;

    /**
     * <b>Card - ZebraTemplate Library</b>
     * <br>
     * Saves the image to file.
     *
     * @param  imageName A <code>String</code> document of the image file name to save. Example: "image.png".
     * @param  imageData The image <code>byte</code> array.
     * @throws IOException
     */
    void saveTemplateImage(String imageName, byte[] imageData) throws IOException;

    /**
     * <b>Card - ZebraTemplate Library</b>
     * <br>
     * Configures the directory to save the template XML.
     *
     * @param  templatePath A <code>String</code> document of the Path to the template directory.
     * @throws IOException
     */
    void setTemplateFileDirectory(String templatePath) throws IOException;

    /**
     * <b>Card - ZebraTemplate Library</b>
     * <br>
     * Configures the directory to save the template images.
     *
     * @param  imagePath A <code>String</code> document of the Path to the image directory.
     * @throws IOException
     */
    void setTemplateImageFileDirectory(String imagePath) throws IOException;
}
