/*
 * Copies the magnetic-stripe settings of a parsed template into a TemplateJob.
 * populateTemplateMagData takes the first side that carries mag data, builds fresh config and
 * track containers and fills them, substituting defaults for missing values. When no side has mag
 * data, the job is left untouched.
 */
package com.zebra.sdk.common.card.template.internal;

import com.zebra.sdk.common.card.containers.MagConfigInfo;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataFormat;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.job.template.internal.Template;
import com.zebra.sdk.common.card.job.template.internal.TemplateSide;
import com.zebra.sdk.common.card.job.template.internal.TemplateTrack;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;

public class TemplateMagUtil {
    public TemplateMagUtil() {
    }

    /**
     * Returns the first side in list order whose magData is set, or null when there is none or the
     * side list is null or empty.
     */
    private TemplateSide getTemplateMagData(Template zmtTemplate) {
        TemplateSide cardSide = null;

        if (zmtTemplate.sides != null && zmtTemplate.sides.size() > 0) {
            for (TemplateSide templateSide : zmtTemplate.sides) {
                if (templateSide.magData != null) {
                    cardSide = templateSide;
                    break;
                }
            }
        }

        return cardSide;
    }

    public void populateTemplateMagData(Template zmtTemplate, TemplateJob templateJob) {
        // lets get which card side has the info for mag writing so we don't have to check each side
        TemplateSide side = getTemplateMagData(zmtTemplate);

        if (side != null) {
            // Both containers are replaced, so any mag settings already on the job are discarded.
            templateJob.magInfo = new MagConfigInfo();
            templateJob.magData = new MagTrackData();
            // first the config data
            templateJob.magInfo.coercivity = StringUtils.isNullOrEmpty(side.magData.coercivity) ? CoercivityType.High
                    : CoercivityType.fromString(side.magData.coercivity);
            // As with coercivity above, which defaults to High, a missing format falls back to
            // ISO; non-empty strings go through each enum's fromString.
            templateJob.magInfo.encodingType = StringUtils.isNullOrEmpty(side.magData.format) ? MagEncodingType.ISO
                    : MagEncodingType.fromString(side.magData.format);
            // The side name is parsed directly, with no default.
            templateJob.magInfo.side = CardSide.fromString(side.name);
            // Verification defaults to on: a missing value, "true" or "yes" (any case) enables it,
            // and anything else disables it.
            templateJob.magInfo.verify = StringUtils.isNullOrEmpty(side.magData.verify) || side.magData.verify.equalsIgnoreCase("true") || side.magData.verify.equalsIgnoreCase("yes");

            // Only track numbers 1 to 3 are used; other numbers are skipped, and a repeated number
            // overwrites the earlier entry. A missing format means Ascii and a missing value
            // becomes "".
            for (TemplateTrack track : side.magData.trackData) {
                if (track.trackNumber == 1) {
                    templateJob.magInfo.track1Format = StringUtils.isNullOrEmpty(track.format) ? DataFormat.Ascii
                            : DataFormat.fromString(track.format);
                    templateJob.magData.track1Data = StringUtils.isNullOrEmpty(track.value) ? "" : track.value;
                } else if (track.trackNumber == 2) {
                    templateJob.magInfo.track2Format = StringUtils.isNullOrEmpty(track.format) ? DataFormat.Ascii
                            : DataFormat.fromString(track.format);
                    templateJob.magData.track2Data = StringUtils.isNullOrEmpty(track.value) ? "" : track.value;
                } else if (track.trackNumber == 3) {
                    templateJob.magInfo.track3Format = StringUtils.isNullOrEmpty(track.format) ? DataFormat.Ascii
                            : DataFormat.fromString(track.format);
                    templateJob.magData.track3Data = StringUtils.isNullOrEmpty(track.value) ? "" : track.value;
                }
            }
        }
    }
}
