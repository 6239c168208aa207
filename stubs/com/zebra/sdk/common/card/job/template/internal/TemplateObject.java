package com.zebra.sdk.common.card.job.template.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;

import org.simpleframework.xml.Attribute;

/**
 * Base of the objects drawn by a template: drawing order (0 = template order), font and the print
 * layer it belongs to.
 */
public abstract class TemplateObject {
    @Attribute(required = false)
    protected int orderId;
    @Attribute(required = false)
    protected int fontId;

    private PrintType printType;

    public int getOrderId() {
        return orderId;
    }

    public int getFontId() {
        return fontId;
    }

    public PrintType getPrintType() {
        return printType;
    }

    public void setPrintType(PrintType printType) {
        this.printType = printType;
    }
}
