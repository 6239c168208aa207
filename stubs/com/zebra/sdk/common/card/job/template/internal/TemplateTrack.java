package com.zebra.sdk.common.card.job.template.internal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One magnetic track of a template; the text is the track data.
 */
@Root(name = "track", strict = false)
public class TemplateTrack {
    @Attribute(name = "number", required = false)
    public int trackNumber;
    @Attribute(required = false)
    public String format;
    @Text(required = false)
    public String value;
}
