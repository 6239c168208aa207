package com.zebra.sdk.common.card.job.template.internal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A line drawn by a template.
 */
@Root(name = "line", strict = false)
public class TemplateLine extends TemplateObject {
    @Attribute(required = false)
    public int x1;
    @Attribute(required = false)
    public int y1;
    @Attribute(required = false)
    public int x2;
    @Attribute(required = false)
    public int y2;
    @Attribute(required = false)
    public int thickness = 1;
    @Attribute(required = false)
    public String color;
}
