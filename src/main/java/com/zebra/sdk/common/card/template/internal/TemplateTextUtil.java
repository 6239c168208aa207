/*
 * Builds Android Paint objects for template text and maps alignment words to TextAlignment.
 * getFont finds the template font whose id matches the object's font id and passes its settings to
 * getTemplateFont. That method matches the name case-insensitively against the platform's system
 * font map, read by reflection, combines bold and italic into one style and applies size and
 * underline.
 */
package com.zebra.sdk.common.card.template.internal;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.zebra.sdk.common.card.graphics.enumerations.TextAlignment;
import com.zebra.sdk.common.card.job.template.internal.TemplateFont;
import com.zebra.sdk.common.card.job.template.internal.TemplateObject;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

class TemplateTextUtil {
    public TemplateTextUtil() {
    }

    /**
     * With no fonts or no matching id, the result is the default typeface at size 10; otherwise
     * the first matching entry wins.
     */
    public static Paint getFont(TemplateObject templObj, List<TemplateFont> fonts) {
        Paint paint = new Paint();
        Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        paint.setTypeface(font);
        paint.setTextSize(10);

        if (fonts != null && fonts.size() > 0) {
            for (TemplateFont templFont : fonts) {

                if (templFont != null && templFont.id == templObj.getFontId()) {
                    paint = getTemplateFont(templFont.name, templFont.size, templFont.bold, templFont.italic, templFont.underline);
                    break;
                }
            }
        }

        return paint;
    }

    private static Paint getTemplateFont(String fontName, int size, String bold, String italic, String underLine) {
        // attempt to load font based on name
        Paint paint = new Paint();
        Typeface typeface = null;
        int fontStyle = Typeface.NORMAL;
        String name = "";

        if(!StringUtils.isNullOrEmpty(fontName)) {
            try
            {
                // Reading the private system font map by reflection yields the map's own spelling
                // of a name matched case-insensitively, e.g. "serif" for "SERIF". If no key
                // matches, name stays empty and the default typeface for the style is used.
                Field typeFaceLookup = Typeface.class.getDeclaredField("sSystemFontMap");
                typeFaceLookup.setAccessible(true);
                Map<String,Typeface> lookupMap = (Map<String,Typeface>)typeFaceLookup.get(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

                for (String font : lookupMap.keySet()) {
                    if(font.equalsIgnoreCase(fontName)) {
                        name = font;
                        break;
                    }
                }
            }
            catch (Exception ex)
            {
                // The system font map could not be read; use the requested font name as given.
                name = fontName;
            }
        }

        if(!StringUtils.isNullOrEmpty(bold) && (bold.equalsIgnoreCase("yes") || bold.equalsIgnoreCase("true"))) {
            // Styles combine as bit flags, so bold and italic together give BOLD_ITALIC.
            fontStyle = fontStyle | Typeface.BOLD;
        }

        if(!StringUtils.isNullOrEmpty(italic) && (italic.equalsIgnoreCase("yes") || italic.equalsIgnoreCase("true"))) {
            fontStyle = fontStyle | Typeface.ITALIC;
        }

        // Underline is set only when a value is given; otherwise the Paint keeps its default.
        if(!StringUtils.isNullOrEmpty(underLine)) {
            if (underLine.equalsIgnoreCase("yes") || underLine.equalsIgnoreCase("true")) {
                paint.setUnderlineText(true);
            } else {
                paint.setUnderlineText(false);
            }
        }

        if(!name.isEmpty()) {
            typeface = Typeface.create(name, fontStyle);
        }

        // With no resolved name, defaultFromStyle still applies bold and italic.
        paint.setTypeface((typeface == null ? Typeface.defaultFromStyle(fontStyle) : typeface));
        paint.setTextSize(size);

        return paint;
    }

    /**
     * Vertical words map onto the same values: top to Left, middle to Center, bottom to Right.
     * Unknown words give Left, and a null alignment throws NullPointerException.
     */
    public static TextAlignment getTextAlignment(String alignment) {
        TextAlignment align = TextAlignment.Left;

        if (alignment.equalsIgnoreCase("left") || alignment.equalsIgnoreCase("top")) {
            align = TextAlignment.Left;
        } else if (alignment.equalsIgnoreCase("center") || alignment.equalsIgnoreCase("middle")) {
            align = TextAlignment.Center;
        } else if (alignment.equalsIgnoreCase("right") || alignment.equalsIgnoreCase("bottom")) {
            align = TextAlignment.Right;
        }

        return align;
    }
}
