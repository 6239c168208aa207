/*
 * Helpers for image adjustment values: a linear rescale of slider values into the range used by
 * each adjustment type, an inclusive 0..255 threshold check, and a byte-to-long array copy.
 */
package com.zebra.sdk.common.card.graphics.utilities.internal;

import com.zebra.sdk.common.card.graphics.enumerations.internal.ImageAdjustType;

public class Utilities
{
    private static final int MAX_THRESHOLD_VALUE = 255;
    private static final int MIN_THRESHOLD_VALUE = 0;

    /**
     * Maps value linearly from the input range to the output range chosen by the type's position.
     * Results are not clamped, so inputs outside the range extrapolate. Any exception, such as a
     * null type reaching ordinal(), is printed and 0 is returned.
     */
    public static float convertValue(ImageAdjustType type, float value) {
        float output = 0;

        try {
            // Zero maps to zero for every type except Opacity, which goes through the full
            // mapping.
            if (value == 0 && type != ImageAdjustType.Opacity)
                return 0;

            double minInputRange = -25;
            double maxInputRange = 25;
            double minOutputRange = -127;
            double maxOutputRange = 127;

            // Ranges are selected by the position of the type within ImageAdjustType
            switch (type.ordinal()) {
                case 0:
                case 1:
                case 3:
                    minOutputRange = -127;
                    maxOutputRange = 127;
                    break;
                case 4:
                    minInputRange = 0;
                    maxInputRange = 100;
                    minOutputRange = 255;
                    maxOutputRange = 0;
                    break;
                default:
                    minOutputRange = -100;
                    maxOutputRange = 100;
                    break;
            }

            output = (float) ((value - minInputRange) * (maxOutputRange - minOutputRange) / (maxInputRange - minInputRange) + minOutputRange);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return output;
    }

    /**
     * Throw exception for invalid threshold
     *
     * @param threshold Threshold value must be 0-255
     */
    public static void throwExceptionForInvalidThreshold(int threshold) {

        // Check for value in range
        if (!(threshold >= MIN_THRESHOLD_VALUE &&
                threshold <= MAX_THRESHOLD_VALUE)) {
            // Both bounds are inclusive.
            throw new IllegalArgumentException("Invalid threshold value - range:" + MIN_THRESHOLD_VALUE + "-" + MAX_THRESHOLD_VALUE);
        }
    }

    public static long[] byteArrayToLongArray(byte[] byteArray) {
        long[] result = new long[byteArray.length];
        for (int i = 0; i < byteArray.length; i++) {
            // Each byte is sign-extended, so 0xFF becomes -1, not 255.
            result[i] = byteArray[i];
        }
        return result;
    }
}
