package com.zebra.sdk.common.card.job.template.internal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A rectangle drawn by a template; a radius above 0 rounds its corners.
 */
@Root(name = "rectangle", strict = false)
public class TemplateRectangle extends TemplateObject {
    @Attribute(required = false)
    public int xOffset;
    @Attribute(required = false)
    public int yOffset;
    @Attribute(required = false)
    public int width;
    @Attribute(required = false)
    public int height;
    @Attribute(required = false)
    public int radius;
    @Attribute(required = false)
    public int thickness = 1;
    @Attribute(required = false)
    public String color;
    @Attribute(required = false)
    public String fillColor;
}
