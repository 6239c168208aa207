package com.zebra.sdk.common.card.job.template.internal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * An image drawn by a template; the element text names the image file.
 */
@Root(name = "graphic", strict = false)
public class TemplateGraphic extends TemplateObject {
    @Attribute(required = false)
    public int xOffset;
    @Attribute(required = false)
    public int yOffset;
    @Attribute(required = false)
    public int width;
    @Attribute(required = false)
    public int height;
    @Attribute(required = false)
    public int rotation;
    @Attribute(required = false)
    public int opacity;
    @Attribute(required = false)
    public String delete;
    @Text(required = false)
    public String value;
}
