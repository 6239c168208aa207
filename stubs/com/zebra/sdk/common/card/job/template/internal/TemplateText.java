package com.zebra.sdk.common.card.job.template.internal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Text drawn by a template; the element text is the value (template fields already merged).
 */
@Root(name = "text", strict = false)
public class TemplateText extends TemplateObject {
    @Attribute(required = false)
    public int xOffset;
    @Attribute(required = false)
    public int yOffset;
    @Attribute(required = false)
    public int width;
    @Attribute(required = false)
    public int height;
    @Attribute(required = false)
    public int angle;
    @Attribute(required = false)
    public String color;
    @Attribute(required = false)
    public String alignment;
    @Attribute(required = false)
    public String verticalAlignment;
    @Attribute(required = false)
    public String shrinkToFit;
    @Text(required = false)
    public String value;
}
