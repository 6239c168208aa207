package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 【Class description】
 * Job information variable class to hold image setting data
 */
public class ZxpJobVariables implements Cloneable
{

    /**
     * @brief    Job information variable class to hold image setting data
     */
    public class JobImageData implements Cloneable
    {
        /**
         * Each Len field is kept alongside its buffer and set to 0 whenever that buffer is
         * dropped. The mono positions and print types are reset in the same pass.
         */
        PrintType frontMonoPrintType;
        int frontMonoStartPos;
        int frontMonoEndPos;
        ByteBuffer frontYData;
        int frontYDataLen;
        ByteBuffer frontMData;
        int frontMDataLen;
        ByteBuffer frontCData;
        int frontCDataLen;
        ByteBuffer frontKData;
        int frontKDataLen;
        ByteBuffer frontOData;
        int frontODataLen;
        PrintType backMonoPrintType;
        int backMonoStartPos;
        int backMonoEndPos;
        ByteBuffer backYData;
        int backYDataLen;
        ByteBuffer backMData;
        int backMDataLen;
        ByteBuffer backCData;
        int backCDataLen;
        ByteBuffer backKData;
        int backKDataLen;
        ByteBuffer backOData;
        int backODataLen;

        /**
         * @return JobImageData
         * @brief    Clone member entity
         */
        @Override
        public JobImageData clone() 
        {
            // Object.clone gives a shallow copy, so the copy shares every ByteBuffer with the
            // original. Clearing a buffer through either one resets position and limit for both.
            // Being an inner class, the copy also refers to the same enclosing ZxpJobVariables.
            try
            {
                return (JobImageData) super.clone();
            }
            catch(Exception e)
            {
                // Because Cloneable is implemented, Object.clone does not throw
                // CloneNotSupportedException here, so this null return is not reached.
                return null;
            }
        }    
    };

    /**
     * @var        jobImageData    Image data of the job
     */
    public JobImageData            jobImageData;
    /**
     * @type    Map<String, String>
     * @var        jobSettings    Container to add and reset the information of Job
     */
    public Map<String, String>    jobSettings;

    /**
     * @brief Constructor
     * @note jobImageData constructs imagedata class
     * @note jobSettings holds Map type (Map is container)
     * @note Clears the job settings and the job image data
     */    
    public ZxpJobVariables()
    {
        // Both containers must exist before resetJobVars runs, because the clear methods
        // dereference them.
        jobImageData = new JobImageData();
        jobSettings = new LinkedHashMap<String, String>();

        resetJobVars();
    }

    /**
     * @return None
     * @brief Initializes the image data for the Job.
     */
    private void clearJobImageDataInfo()
    {
        // ByteBuffer.clear only resets position and limit and leaves the bytes in place. Setting
        // the field to null is what drops the reference. The length is zeroed even when the buffer
        // was already null.
        if (jobImageData.frontYData != null) {
            jobImageData.frontYData.clear();
            jobImageData.frontYData = null;
        }
        jobImageData.frontYDataLen = 0;

        if (jobImageData.frontMData != null) {
            jobImageData.frontMData.clear();
            jobImageData.frontMData = null;
        }
        jobImageData.frontMDataLen = 0;

        if (jobImageData.frontCData != null) {
            jobImageData.frontCData.clear();
            jobImageData.frontCData = null;
        }
        jobImageData.frontCDataLen = 0;

        if (jobImageData.frontKData != null) {
            jobImageData.frontKData.clear();
            jobImageData.frontKData = null;
        }
        jobImageData.frontKDataLen = 0;

        if (jobImageData.frontOData != null) {
            jobImageData.frontOData.clear();
            jobImageData.frontOData = null;
        }
        jobImageData.frontODataLen = 0;

        if (jobImageData.backYData != null) {
            jobImageData.backYData.clear();
            jobImageData.backYData = null;
        }
        jobImageData.backYDataLen = 0;

        if (jobImageData.backMData != null) {
            jobImageData.backMData.clear();
            jobImageData.backMData = null;
        }
        jobImageData.backMDataLen = 0;

        if (jobImageData.backCData != null) {
            jobImageData.backCData.clear();
            jobImageData.backCData = null;
        }
        jobImageData.backCDataLen = 0;

        if (jobImageData.backKData != null) {
            jobImageData.backKData.clear();
            jobImageData.backKData = null;
        }
        jobImageData.backKDataLen = 0;

        if (jobImageData.backOData != null) {
            jobImageData.backOData.clear();
            jobImageData.backOData = null;
        }    
        jobImageData.backODataLen = 0;

        jobImageData.frontMonoStartPos = 0;
        jobImageData.frontMonoEndPos = 0;

        jobImageData.backMonoStartPos = 0;
        jobImageData.backMonoEndPos = 0;

        // After a reset the print types are MonoK, never null.
        jobImageData.frontMonoPrintType = PrintType.MonoK;
        jobImageData.backMonoPrintType = PrintType.MonoK;
    }

    /**
     * @return None
     * @brief Initializes the job information.
     */
    private void clearJobVarsInfo()
    {
        // The existing map is cleared in place, so every holder of this map, clones included, sees
        // it empty.
        jobSettings.clear();
    }

    /**
     * @return    ZxpJobVariables
     * @brief     Cloning the member entity
     */    
    @Override
    public ZxpJobVariables clone() 
    {
        try
        {
            // This is a shallow copy: the clone shares jobImageData and the jobSettings map with
            // the original, so resetJobVars on either clears both.
            return (ZxpJobVariables) super.clone();
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * @return None
     * @brief Initializes the job image data.
     */
    public void initJobImageDataInfo()
    {
        // Only image data is cleared here; jobSettings are kept, unlike in resetJobVars.
        clearJobImageDataInfo();
    }

    /**
     * @return None
     * @brief Resets the job variables.
     * @note Clears the job settings container.
     * @note Clears the job image data.
     */
    public void resetJobVars()
    {
        clearJobVarsInfo();
        clearJobImageDataInfo();
    }
}
