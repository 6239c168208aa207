package com.zebra.sdk.zmotif.common.internal;

import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.WirelessNetworkInfo;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.job.internal.ZmotifJob;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;

import java.util.Locale;
import java.util.Map;

/**
 * Checks of ZMotif job input. A failed check is recorded in the CardError (65008 for bad input,
 * 65025 for media that cannot print it); the caller decides when to throw.
 */
public class ZmotifValidatorUtil {
    private static CommandHelperUtil helpers;
    private static ZmotifJobVariables jobVariables;

    private ZmotifValidatorUtil() {
    }

    public static void setHelpers(CommandHelperUtil helpers) {
        ZmotifValidatorUtil.helpers = helpers;
    }

    public static void setJobVariables(ZmotifJobVariables jobVariables) {
        ZmotifValidatorUtil.jobVariables = jobVariables;
    }

    /** The high-quality and white mono modes belong to ZXP printers only. */
    public static void validatePrintType(String printTypeName, PrintType printType, CardError err) {
        if (printType == PrintType.MonoKHigh || printType == PrintType.MonoWhite || printType == PrintType.MonoWhiteHigh) {
            err.ERRSET_DESC(65008, "Selected printType '" + printTypeName + "' is not valid with ZMotif printers.");
        }
    }

    /**
     * The image must be a BMP whose bit count (header byte 28) fits the print type: 24 for Color,
     * 8 for GrayDye, 1 for MonoK and Overlay.
     */
    public static void validateImageBpp(byte[] image, String printTypeName, PrintType printType, CardError err) {
        if (image == null || image.length < 30 || image[0] != 'B' || image[1] != 'M') {
            err.ERRSET_DESC(65008, "Invalid image data, a BMP image is required.");
            return;
        }
        int bits = image[28];
        String reason = "";
        if (printType == PrintType.Color && bits != 24) {
            reason = "Invalid image bit count, printType of " + printTypeName + " must be 24 bits per pixel.";
        } else if (printType == PrintType.GrayDye && bits != 8) {
            reason = "Invalid image bit count, printType of " + printTypeName + " must be 8 bits per pixel.";
        } else if ((printType == PrintType.MonoK || printType == PrintType.Overlay) && bits != 1) {
            reason = "Invalid image bit count, printType of " + printTypeName + " must be 1 bits per pixel.";
        }
        if (!reason.isEmpty()) {
            err.ERRSET_DESC(65008, reason);
        }
    }

    /** A white resin / K resin (wrkr) ribbon prints only MonoK and WhiteResin layers. */
    public static void validateWrKrPrintConfig(ZMTPrn printer, GraphicsInfo graphic, CardError err) {
        if (graphic.printType != PrintType.MonoK && graphic.printType != PrintType.WhiteResin) {
            err.ERRSET_DESC(65025, "Selected printType '" + graphic.printType.name() + "' is not valid with installed 'wrkr' ribbon.");
        }
    }

    /** A laminator destination needs a laminator. */
    public static void verifyCardDestination(Map<String, Setting> settings, CardError err) {
        Setting destination = settings.get("card.destination");
        if (destination == null || destination.getValue() == null) {
            return;
        }
        String value = destination.getValue();
        if (value.startsWith("Laminator") && !value.equals("LaminatorNone") && !helpers.hasLaminator(err)) {
            err.ERRSET_DESC(65008, "Invalid card destination '" + value + "', no laminator installed.");
        }
    }

    /** The printer's encoder (capability mag_encoder) must support the job's ISO or JIS encoding. */
    public static void validateMagEncoderType(Map<String, Setting> settings, CardError err) {
        MagEncodingType encoding = MagEncodingType.valueOf(settings.get("mag.encoding_type").getValue());
        String encoder = helpers.getCapabilitiesInfo(err).get("mag_encoder");
        encoder = encoder == null ? "" : encoder.toLowerCase(Locale.US);
        if (encoding == MagEncodingType.ISO && !encoder.contains("iso")) {
            err.ERRSET_DESC(65008, "Invalid magnetic encoding type: ISO.");
        } else if (encoding == MagEncodingType.JIS && !encoder.contains("jis")) {
            err.ERRSET_DESC(65008, "Invalid magnetic encoding type: JIS.");
        }
    }

    /**
     * Track lengths (track 1 at most 76 characters, 69 for JIS; track 2 at most 37; track 3 at
     * most 104) and characters (track 1 alphanumeric, tracks 2 and 3 numeric). JIS data is
     * checked for length only.
     */
    public static void validateMagData(MagEncodingType encoding, ZmotifJob.TrackData tracks, CardError err) {
        int maxTrack1 = encoding == MagEncodingType.JIS ? 69 : 76;
        if (tracks.track1.length() > maxTrack1) {
            err.ERRSET_DESC(65008, String.format(Locale.US, "Track 1 data length (%d) is invalid.", tracks.track1.length()));
        } else if (tracks.track2.length() > 37) {
            err.ERRSET_DESC(65008, String.format(Locale.US, "Track 2 data length (%d) is invalid.", tracks.track2.length()));
        } else if (tracks.track3.length() > 104) {
            err.ERRSET_DESC(65008, String.format(Locale.US, "Track 3 data length (%d) is invalid.", tracks.track3.length()));
        } else if (encoding != MagEncodingType.JIS) {
            if (!onlyChars(tracks.track1, " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%'()*+,-./;:<@>=^]\"[&_")) {
                err.ERRSET_DESC(65008, "Track 1 data is invalid.");
            } else if (!onlyChars(tracks.track2, "0123456789:;<=>")) {
                err.ERRSET_DESC(65008, "Track 2 data is invalid.");
            } else if (!onlyChars(tracks.track3, "0123456789:;<=>")) {
                err.ERRSET_DESC(65008, "Track 3 data is invalid.");
            }
        }
    }

    /** An SSID, a security type and a key (a passphrase of 8 to 63 characters, or raw bytes) are required. */
    public static void validateWirelessParameters(WirelessNetworkInfo network) throws ZebraCardException {
        String ssid = network.ssid == null ? "" : network.ssid.toString();
        if (ssid.isEmpty() || ssid.length() > 32) {
            throw new ZebraCardException(65008, "Invalid [ssid] value.");
        }
        if (network.securityType == null) {
            throw new ZebraCardException(65008, "Invalid [securityType] value.");
        }
        if (network.wirelessKey instanceof String) {
            int length = ((String) network.wirelessKey).length();
            if (length < 8 || length > 63) {
                throw new ZebraCardException(65008, "Invalid [wirelessKey] value, 8 to 63 characters are required.");
            }
        } else if (!(network.wirelessKey instanceof byte[])) {
            throw new ZebraCardException(65008, "Invalid [wirelessKey] value.");
        }
    }

    /** Undoes the XML character escapes in data read back from the printer. */
    public static String xmlDecodeData(String data) {
        if (data == null) {
            return null;
        }
        return data.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static boolean onlyChars(String text, String allowed) {
        for (int i = 0; i < text.length(); i++) {
            if (allowed.indexOf(text.charAt(i)) == -1) {
                return false;
            }
        }
        return true;
    }
}
