package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.ImageRotation;
import com.zebra.sdk.common.card.enumerations.KOptimizationType;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.SharpeningLevel;

/**
 * Image settings of one side of a template job.
 */
public class JobSideConfigInfo {
    public OrientationType orientation;
    public ImageRotation rotation;
    public SharpeningLevel sharpness;
    public KOptimizationType kMode;
}
