/*
 * Checks card-job inputs against the printer and job state and reports each failure by setting a
 * code and message on the CardError passed in, never by throwing. Image bit depth, magnetic track
 * data, magnetic encoding type and ribbon compatibility each have their own check. The checks
 * share two static fields, so setHelpers and setJobVariables must be called before the checks that
 * read them. validateMagData also writes accepted track data back into the job settings.
 */
package com.zebra.sdk.zxp.common.internal;

import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.job.internal.ZxpJob;
import com.zebra.sdk.zxp.job.internal.ZxpJobVariables;

public class ZxpValidatorUtil {

    /**
     * Read by validateMagEncoderType and by the mono branches of validatePrintType to fetch device
     * info.
     */
    private static Helpers helpers;
    /**
     * Read and written by validateMagData through its jobSettings map.
     */
    private static ZxpJobVariables jobVars;

    /**
     * Returns false at the first character of trackData not found in validChars; an empty
     * trackData passes.
     */
    private static boolean checkTrackData(String trackData, String validChars) {
        boolean bIsValid = true;

        for (int i = 0; i < trackData.length(); i++) {
            if (validChars.indexOf(trackData.charAt(i)) == -1) {
                bIsValid = false;
                break;
            }
        }

        return bIsValid;
    }

    public static void setHelpers(Helpers helpers) {
        ZxpValidatorUtil.helpers = helpers;
    }

    public static void setJobVariables(ZxpJobVariables jobVariables) {
        ZxpValidatorUtil.jobVars = jobVariables;
    }

    /**
     * Reads the byte at offset 28, which the messages treat as the bit count; any print type not
     * listed here is not checked. Example: Color with 8 at that offset sets 65008 with "must be 24
     * bits per pixel".
     */
    public static void validateImageBpp(byte[] byteArray, String printTypeName, PrintType printType, CardError err) {
        String reason = "";
        if ((printType == PrintType.Color) && (byteArray[28] != 24)) {
            reason = "Invalid image bit count, printType of " + printTypeName + " must be 24 bits per pixel.";
        } else if ((printType == PrintType.GrayDye) && (byteArray[28] != 8)) {
            reason = "Invalid image bit count, printType of " + printTypeName + " must be 8 bits per pixel.";
        } else if ((printType == PrintType.MonoK && byteArray[28] != 1) || (printType == PrintType.Overlay && byteArray[28] != 1)) {
            reason = "Invalid image bit count, printType of " + printTypeName + " must be 1 bits per pixel.";
        } else if (printType == PrintType.WhiteResin) {
            if ((byteArray[28] != 1) && (byteArray[28] != 8)) {
                reason = "Invalid image bit count, printType of " + printTypeName + " must be 1 or 8 bits per pixel.";
            } else {
                reason = "";
            }
        }

        if (!reason.isEmpty()) {
            err.ERRSET_DESC(65008, reason);
        }
    }

    /**
     * Checks lengths first, then characters track by track, and stops at the first failure; empty
     * tracks are neither checked nor stored.
     */
    public static void validateMagData(ZxpJob.TrackData magData, CardError err) {
        int maxTrack1Size;
        String maxErr = "";
        String charErr = "";

        // The setting must hold the exact name of a MagEncodingType constant, since valueOf
        // rejects any other string. Example: under JIS a 70-character track 1 fails, while 76 is
        // allowed otherwise.
        maxTrack1Size = (MagEncodingType.valueOf(jobVars.jobSettings.get("mag.encoding_type")) == MagEncodingType.JIS) ? 69 : 76;

        // The else-if chain reports only the first oversized track, in track order.
        if (magData.track1.length() > maxTrack1Size) {
            maxErr = String.format("Track 1 data length (%d) is invalid.", magData.track1.length());
        } else if (magData.track2.length() > 37) {
            maxErr = String.format("Track 2 data length (%d) is invalid.", magData.track2.length());
        } else if (magData.track3.length() > 104) {
            maxErr = String.format("Track 3 data length (%d) is invalid.", magData.track3.length());
        }

        if (!maxErr.isEmpty()) {
            err.ERRSET_DESC(65008, maxErr);
        }

        // This also skips the character checks when err already held an error on entry.
        if (err.getID() == 0) {
            if (magData.track1.length() > 0) {
                if (!checkTrackData(magData.track1, "\" ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%'()*+,-./;:<@>=^]\"[&_\"")) {
                    charErr = "Track 1 data is invalid.";
                    err.ERRSET_DESC(65008, charErr);
                } else {
                    // A track is stored only after it passes, so a later failing track leaves
                    // earlier tracks already written to jobSettings.
                    jobVars.jobSettings.put("mag.track1.data", magData.track1);
                }
            }

            if (err.getID() == 0) {
                if (magData.track2.length() > 0) {
                    if (!checkTrackData(magData.track2, "0123456789:;<=>")) {
                        charErr = "Track 2 data is invalid.";
                        err.ERRSET_DESC(65008, charErr);
                    } else {
                        jobVars.jobSettings.put("mag.track2.data", magData.track2);
                    }
                }

                if (err.getID() == 0) {
                    if (magData.track3.length() > 0) {
                        if (!checkTrackData(magData.track3, "0123456789:;<=>")) {
                            charErr = "Track 3 data is invalid.";
                            err.ERRSET_DESC(65008, charErr);
                        } else {
                            jobVars.jobSettings.put("mag.track3.data", magData.track3);
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches by case-insensitive substring on the printer's reported encoding type; constants
     * other than ISO and JIS pass unchecked.
     */
    public static void validateMagEncoderType(MagEncodingType magEncodeType, CardError err) {
        String checkErr = "";
        String printerEncodeType = ((String) helpers.getDeviceInfo(err).get("mag.encoding_type")).toLowerCase();

        switch (magEncodeType) {
            case ISO:
                if (printerEncodeType.indexOf("iso") == -1) {
                    checkErr = "Invalid magnetic encoding type: ISO.";
                }
                break;
            case JIS:
                if (printerEncodeType.indexOf("jis") == -1) {
                    checkErr = "Invalid magnetic encoding type: JIS.";
                }
                break;
        }

        if (!checkErr.isEmpty()) {
            err.ERRSET_DESC(65008, checkErr);
        }
    }

    /**
     * Does nothing if err is already set; matching against status is a case-sensitive substring
     * search, so the caller's casing matters.
     */
    public static void validatePrintType(String status, String printTypeName, PrintType printType, CardError err) {

        boolean printTypeError;
        String printerModel = "";
        String reason = "";

        if (err.getID() == 0) {
            printTypeError = false;

            // An empty or "unknown" status fails every print type, including those without a case
            // below.
            if (status.isEmpty() || status.contains("unknown")) {
                printTypeError = true;
            } else {
                // Print types with no case here, such as GrayDye, pass whenever status is known.
                switch (printType) {
                    case Color:
                        if ((status.indexOf("ymc") == -1) && (status.indexOf("half") == -1) &&
                                (status.indexOf("half_ymckoko") == -1) &&
                                (status.indexOf("third_ymckok") == -1)) {
                            printTypeError = true;
                        }
                        break;

                    case MonoK:
                        if ((status.indexOf("ymck") == -1) &&
                                (status.indexOf("ymcuvk") == -1) && (status.indexOf("mono") == -1) &&
                                (status.indexOf("kro") == -1) && (status.indexOf("half") == -1) &&
                                (status.indexOf("half_ymckoko") == -1) && (status.indexOf("third_ymckok") == -1) &&
                                (status.indexOf("wrkr") == -1)) {
                            printTypeError = true;
                        }
                        break;

                    case MonoKHigh:
                    case MonoWhiteHigh:
                    case MonoWhite:
                        // Fetched before the status check, so device info is queried even when
                        // status lacks "mono".
                        printerModel = (String) helpers.getDeviceInfo(err).get("printer_model");
                        if (status.indexOf("mono") == -1) {
                            printTypeError = true;
                        } else if ((printType == PrintType.MonoKHigh) || (printType == PrintType.MonoWhiteHigh)) {
                            // High-quality mono modes are not supported on this printer model
                            if (printerModel.indexOf("11") != -1) {
                                // This failure uses code 65008, not the 65025 ribbon code below,
                                // and the branch leaves printTypeError false.
                                reason = "Selected printType '" + printTypeName + "' is not valid with printer model '" + printerModel + "'.";
                                err.ERRSET_DESC(65008, reason);
                            }
                        }
                        break;

                    case Overlay:
                        if ((status.indexOf("ymcko") == -1) &&
                                (status.indexOf("kro") == -1) && (status.indexOf("kdo") == -1) &&
                                (status.indexOf("half") == -1) && (status.indexOf("half_ymckoko") == -1) &&
                                (status.indexOf("third_ymckok") == -1)) {
                            printTypeError = true;
                        }
                        break;

                    case WhiteResin:
                        if (status.indexOf("wrkr") == -1) {
                            printTypeError = true;
                        }
                        break;
                }
            }

            if (printTypeError) {
                // Substitutes "Unknown" only for an empty status; a status containing "unknown" is
                // quoted as given.
                if (status.isEmpty()) {
                    status = "Unknown";
                }
                reason = "Selected printType '" + printTypeName + "' is not valid with installed '" + status + "' ribbon.";
                err.ERRSET_DESC(65025, reason);
            }
        }
    }
}
