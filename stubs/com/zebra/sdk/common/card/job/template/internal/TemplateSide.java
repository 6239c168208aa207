package com.zebra.sdk.common.card.job.template.internal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * One card side of a template: its image settings, a &lt;print_type&gt; per layer and optional
 * magnetic encoding.
 */
@Root(name = "side", strict = false)
public class TemplateSide {
    @Attribute(required = false)
    public String name;
    @Attribute(required = false)
    public String orientation;
    @Attribute(required = false)
    public String rotation;
    @Attribute(required = false)
    public String sharpness;
    @Attribute(required = false)
    public String kMode;
    @ElementList(inline = true, entry = "print_type", required = false)
    public List<TemplatePrintType> printTypes;
    @Element(name = "mag", required = false)
    public TemplateMagData magData;
}
