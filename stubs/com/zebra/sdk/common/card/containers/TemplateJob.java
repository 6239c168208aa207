package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;

import java.util.List;
import java.util.Map;

/**
 * A print job built from a template.
 */
public class TemplateJob {
    public JobConfigInfo jobInfo;
    public Map<CardSide, JobSideConfigInfo> jobSideInfo;
    public List<GraphicsInfo> graphicsData;
    public MagConfigInfo magInfo;
    public MagTrackData magData;
    public ZebraGraphicsI zebraCardGraphics;
}
