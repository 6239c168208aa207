package com.zebra.sdk.common.card.job.template.internal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * A card template as stored in a template XML file:
 * &lt;template cardType=".." cardThickness=".." cardSource=".." cardDestination=".." delete=".."&gt;
 * with a &lt;fonts&gt; list and one &lt;side&gt; element per card side.
 */
@Root(name = "template", strict = false)
public class Template {
    @Attribute(required = false)
    public int cardType;
    @Attribute(required = false)
    public int cardThickness;
    @Attribute(required = false)
    public String cardSource;
    @Attribute(required = false)
    public String cardDestination;
    @Attribute(required = false)
    public String delete = "no";
    @ElementList(name = "fonts", entry = "font", required = false)
    public List<TemplateFont> fonts;
    @ElementList(inline = true, entry = "side", required = false)
    public List<TemplateSide> sides;
}
