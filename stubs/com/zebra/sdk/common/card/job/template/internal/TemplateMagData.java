package com.zebra.sdk.common.card.job.template.internal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Magnetic encoding of a template side: settings and one &lt;track&gt; per track.
 */
@Root(name = "mag", strict = false)
public class TemplateMagData {
    @Attribute(required = false)
    public String coercivity;
    @Attribute(required = false)
    public String format;
    @Attribute(required = false)
    public String verify;
    @ElementList(inline = true, entry = "track", required = false)
    public List<TemplateTrack> trackData;
}
