package com.zebra.sdk.common.card.job.template.internal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A barcode drawn by a template; code names the symbology and the element text is the data.
 */
@Root(name = "barcode", strict = false)
public class TemplateBarcode extends TemplateObject {
    @Attribute(required = false)
    public String code;
    @Attribute(required = false)
    public int xOffset;
    @Attribute(required = false)
    public int yOffset;
    @Attribute(required = false)
    public String width;
    @Attribute(required = false)
    public String height;
    @Attribute(required = false)
    public int rotation;
    @Attribute(required = false)
    public String showText;
    @Attribute(required = false)
    public String quietZoneWidth;
    @Attribute(required = false)
    public String encodingName;
    @Attribute(required = false)
    public String rows;
    @Attribute(required = false)
    public String columns;
    @Attribute(required = false)
    public String minRows;
    @Attribute(required = false)
    public String minColumns;
    @Attribute(required = false)
    public String compact;
    @Attribute(required = false)
    public String compactionMode;
    @Attribute(required = false)
    public String correctionLevel;
    @Attribute(required = false)
    public String errorCorrectionLevel;
    @Attribute(required = false)
    public String version;
    @Text(required = false)
    public String value;
}
