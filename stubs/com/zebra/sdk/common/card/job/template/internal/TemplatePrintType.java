package com.zebra.sdk.common.card.job.template.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * One print layer of a template side and the objects drawn on it. Every public List field holds
 * template objects; the layer's objects are collected through them.
 */
@Root(name = "print_type", strict = false)
public class TemplatePrintType {
    @Attribute(required = false)
    public String type;
    @Attribute(required = false)
    public String fill;
    @Attribute(required = false)
    public String preheat;
    @Attribute(required = false)
    public String graphicData;
    @ElementList(inline = true, entry = "text", required = false)
    public List<TemplateText> text;
    @ElementList(inline = true, entry = "graphic", required = false)
    public List<TemplateGraphic> graphic;
    @ElementList(inline = true, entry = "barcode", required = false)
    public List<TemplateBarcode> barcode;
    @ElementList(inline = true, entry = "line", required = false)
    public List<TemplateLine> line;
    @ElementList(inline = true, entry = "rectangle", required = false)
    public List<TemplateRectangle> rectangle;
    @ElementList(inline = true, entry = "ellipse", required = false)
    public List<TemplateEllipse> ellipse;

    private PrintType printType;

    public void setPrintType(PrintType printType) {
        this.printType = printType;
    }
}
