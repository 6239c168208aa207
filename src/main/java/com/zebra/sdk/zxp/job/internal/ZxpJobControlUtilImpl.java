package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.common.card.containers.JobConfigInfo;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.MonoConversionType;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.common.card.enumerations.RibbonPanelType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zxp.job.JobControlHelperUtilZxp;
import com.zebra.sdk.zxp.printer.internal.ZxpZebraPrinter;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 【Class description】
 * ZxpJobControlUtilImpl is a class that implements JobControlHelperUtilZxp.
 * 
 * 【Notice】
 * The SettingsException thrown from these methods is thrown when a problem occurred
 * while fetching or setting values on the printer.
 */
public class ZxpJobControlUtilImpl implements JobControlHelperUtilZxp 
{

    /**
     * @warning       This field contains the job control settings of the printer.
     */
    private JobControlProvider     jobSettings        = null;

    /**
     * @warning       This field is used to contain the printer.            
     *            This field is used to obtain and set the job setting values.
     */
    private ZebraCardPrinter        printer;

    /**
     * @param printer                    ZebraCardPrinter
     * @brief            The constructor stores the card printer and 
     *                obtains its job control settings.
     */
    public ZxpJobControlUtilImpl(ZebraCardPrinter printer) 
    {
        /**
         * @note        Store the card printer.
         */      
        this.printer = printer;

        /**
         * @note        Obtain the job control settings from the printer.
         */ 
        jobSettings    = ((ZxpZebraPrinter)printer).getJobControlSettings();
    }

    /**
     * @return CardDestination        CardDestination
     * @exception SettingsException SettingsException
     * @brief Obtains the value for the card destination setting.
     */
    @Override
    public CardDestination getCardDestination() throws SettingsException
    {
        /**
         * @note Requests the card destination from the printer job settings.
         */
        String destination = printer.getJobSettingValue("card.destination");

        /**
         * @note        Build the matching enumerator from the string in destination.
         */
        return CardDestination.valueOf(destination);    
    }

    /**
     * @return CardSource        CardSource
     * @exception SettingsException SettingsException
     * @brief Obtains the value for the card source setting.
     */
    @Override
    public CardSource getCardSource() throws SettingsException
    {
        /**
         * @note Obtains the card source value from the printer job settings
         */
        String src = printer.getJobSettingValue("card.source");

        /**
         * @note        Build the matching enumerator from the string in src
         */
        return CardSource.fromString(src);
    }

    /**
     * @return EnumSet<DataSource>        EnumSet<DataSource>
     * @exception SettingsException SettingsException
     * @brief Obtains the value for the data source setting.
     */
    @Override
    public EnumSet<DataSource> getDataSource() throws SettingsException
    {
        /**
         * @note Initialize rtn with an empty data source set.
         */
        EnumSet<DataSource> rtn = EnumSet.noneOf(DataSource.class);

        // Integer.parseInt throws NumberFormatException for a value that is not a decimal int,
        // such as text or a number beyond int range. It is rethrown below as SettingsException, so
        // callers handle only one checked exception type.
        try {

            /**
             * @note Obtains the data source bit mask from the printer and converts it to an integer
             */
            int dataSrcMasks = Integer.parseInt(printer.getJobSettingValue("data_source"));

            /**
             * @note        Adds every data source whose bit is set in the mask to rtn
             */
            for (DataSource ds : DataSource.values()) {
                // A source is included when its value shares any bit with the mask. With mask 5,
                // values 1 and 4 both match but value 2 does not. A source whose value is 0 is
                // never added by this test.
                if ((ds.getValue() & dataSrcMasks) != 0)
                    rtn.add(ds);
            }

        } catch(NumberFormatException nfe) {
            // The NumberFormatException stays attached as the cause.
            throw new SettingsException(nfe.getLocalizedMessage(), nfe);
        }

        /**
         * @note Returns a set containing only DataSource.None if no bit matched, otherwise rtn
         */
        return rtn.isEmpty() ? EnumSet.of(DataSource.None) : rtn;
    }

    /**
     * @return CoercivityType        CoercivityType
     * @exception SettingsException SettingsException
     * @brief Obtains the value for the mag coercivity setting.
     */
    @Override
    public CoercivityType getMagCoercivity() throws SettingsException
    {
        /**
         * @note        Obtains the mag.coercivity setting from the ZxpJobControl settings and builds the enumerator from its value.
         */
        return CoercivityType.valueOf(((ZxpJobControl)jobSettings).getSettingById(
                "mag.coercivity").getValue()
                );
    }

    /**
     * @return MagEncodingType        MagEncodingType
     * @exception SettingsException SettingsException
     * @brief Obtains the value for the mag data encoding setting.
     */
    @Override
    public MagEncodingType getMagEncodingType() throws SettingsException
    {
        /**
         * @note Obtains the mag encoding type value from the printer job settings
         */
        String ency = printer.getJobSettingValue("mag.encoding_type");

        /**
         * @note        Build the corresponding enumerator from the encoding string in ency.
         */
        return MagEncodingType.valueOf(ency);
    }

    /**
     * @return MonoConversionType        MonoConversionType
     * @exception SettingsException SettingsException
     * @brief Obtains the value for the monochrome conversion mode setting.
     */
    @Override
    public MonoConversionType getMonochromeConversion(
            CardSide side) throws SettingsException
    {
        /**
         * @note        Requests the monochrome optimization setting of the side given by side from the printer job settings
         */
        String value = printer.getJobSettingValue(
                (side == CardSide.Front) 
                ? "image.front.monochrome_optimization" 
                        : "image.back.monochrome_optimization"
                );

        /**
         * @note        Build the corresponding enumerator from the string in value.
         */
        return MonoConversionType.valueOf(value);
    }

    /**
     * @return PrintOptimizationMode        PrintOptimizationMode
     * @exception SettingsException SettingsException
     * @brief Obtains the value for the print optimization mode setting.
     */
    @Override
    public PrintOptimizationMode getPrintOptimizationMode()
            throws SettingsException
            {
        /**
         * @note Requests image.print_optimization from the printer job settings and returns the value as a string
         */
        String value = printer.getJobSettingValue("image.print_optimization");

        /**
         * @note        Build the corresponding enumerator from the optimization mode string in value
         */
        return PrintOptimizationMode.fromString(value);
            }

    /**
     * @return ParameterInfo        ParameterInfo
     * @exception SettingsException SettingsException
     * @brief Obtains the value for the color intensity (ribbon panel) setting.
     */
    @Override
    public ParameterInfo getRibbonPanelIntensity(
            CardSide side, 
            RibbonPanelType panel) throws SettingsException
            {
        /**
         * @note Creates a new parameterInfo instance, returned for unsupported panels
         */
        ParameterInfo rtn = new ParameterInfo();

        /**
         * @note Obtains all job settings of the printer
         */
        Map<String, Setting> settings = printer.getAllJobSettings();

        /**
         * @note        Selects the name of the setting for the panel and the card side indicated by side
         */
        String prop = "";
        // Only Yellow, Magenta, Cyan and Black map to a setting name. Any other panel returns the
        // empty ParameterInfo created above, and no setting is looked up.
        switch(panel)
        {
        case Yellow:
            prop = (side == CardSide.Front)
                ? "imaging_parameters.user_power_adjustments.front.yellow" : "imaging_parameters.user_power_adjustments.back.yellow";        
            break;
        case Magenta:
            prop = (side == CardSide.Front)
                ? "imaging_parameters.user_power_adjustments.front.magenta" : "imaging_parameters.user_power_adjustments.back.magenta";
            break;
        case Cyan:
            prop = (side == CardSide.Front)
                ? "imaging_parameters.user_power_adjustments.front.cyan" : "imaging_parameters.user_power_adjustments.back.cyan";
            break;
        // Black maps to the k-resin adjustment name; no name spelled black is used.
        case Black:
            prop = (side == CardSide.Front)
                ? "imaging_parameters.user_power_adjustments.front.k-resin" : "imaging_parameters.user_power_adjustments.back.k-resin";    
            break;
        default:
            return rtn;
        }

        /**
         * @note        Converts the prop setting from the job settings to a ParameterInfo
         */
        return Utilities.settingToParameterInfo(settings.get(prop));
            }

    /**
     * @return        Boolean        TRUE:DELETE AFTER YES.
     * @exception SettingsException SettingsException
     * @brief Obtains the value for the Delete After data setting.
     */
    @Override
    public boolean isDeleteAfter() throws SettingsException
    {
        /**
         * @note        Requests delete_after from the printer job settings
         *        It is either yes or no.
         */
        String yn = printer.getJobSettingValue("delete_after");
        // This is an exact, case-sensitive match, so any string other than "yes", including "YES",
        // reads as false.
        return yn.equals("yes");
    }

    /**
     * @return        Boolean        TRUE:Mag Verification.
     * @exception SettingsException SettingsException
     * @brief Obtains the value for the mag verification setting.
     */
    @Override
    public boolean isMagVerification() throws SettingsException
    {
        /**
         * @note        Requests mag.verify from the printer job settings
         *        It is either yes or no.
         */
        String yn = printer.getJobSettingValue("mag.verify");
        // Same rule as isDeleteAfter: only the exact string "yes" gives true.
        return yn.equals("yes");
    }

    /**
     * @param dest        CardDestination
     * @exception SettingsException SettingsException
     * @brief Sets the card destination setting.
     */
    @Override
    public void setCardDestination(CardDestination dest) 
            throws SettingsException
            {
        /**
         * @note        Sets card.destination in the printer job settings to the value of dest
         */
        printer.setJobSetting("card.destination", dest.toString());
            }

    /**
     * @param src        CardSource
     * @exception SettingsException SettingsException
     * @brief Sets the card source setting.
     */
    @Override
    public void setCardSource(CardSource src) 
            throws SettingsException
            {

        /**
         * @note        Sets card.source in the printer job settings to the value of src.
         */
        printer.setJobSetting("card.source", src.toString());

            }

    /**
     * @param set        EnumSet<DataSource>
     * @exception SettingsException SettingsException
     * @brief Sets the data source setting.
     */
    @Override
    public void setDataSource(EnumSet<DataSource> set) 
            throws SettingsException
            {
        /**
         * @note        Combines (ORs) the values of all data sources in set into dataSrcMasks.
         */
        int dataSrcMasks = 0;
        // OR-ing makes order and repeats irrelevant, so sources with values 1 and 4 give 5 either
        // way. An empty set writes 0, which getDataSource reads back as a set holding only
        // DataSource.None.
        Iterator<DataSource> i = set.iterator();
        while(i.hasNext()) {
            dataSrcMasks |= i.next().getValue();
        }

        /**
         * @note        Set the data source mask in the printer job settings
         */    
        printer.setJobSetting("data_source", Integer.toString(dataSrcMasks));
            }

    /**
     * @param        del Boolean
     * @exception    SettingsException SettingsException
     * @brief Sets the Delete After data setting.
     */
    @Override
    public void setDeleteAfter(boolean del) 
            throws SettingsException
            {

        /**
         * @note        If del is true, set delete_after in the printer job settings to "yes", otherwise to "no"
         */ 
        printer.setJobSetting("delete_after", (del) ? "yes" : "no");
            }

    /**
     * @param config        JobConfigInfo
     * @exception SettingsException SettingsException
     * @brief Sets the job configuration settings.
     */
    @Override
    public void setJobConfiguration(JobConfigInfo config)
            throws SettingsException
            {

        /**
         * @note Creates a new object 'props' of the Map type that holds the configuration for the job
         */
        Map<String, String> props = new LinkedHashMap<String, String>();

        /**
         * @note Adds the card source and card destination settings
         */
        props.put("card.source", config.cardSource.toString());
        // Every field of config is dereferenced before the single setJobSettings call at the end.
        // A null source, destination or data source set therefore throws NullPointerException, and
        // nothing is written. The LinkedHashMap passes the four settings in insertion order.
        props.put("card.destination", config.cardDestination.toString());

        /**
         * @note Starts at 0, ORs the values of the data sources, and sets it in bitmask
         */
        int bitmask = 0;
        // This is the same OR-mask as setDataSource, and an empty set gives 0.
        Iterator<DataSource> i = config.dataSource.iterator();
        while(i.hasNext()) {
            bitmask |= i.next().getValue();
        }
        /**
         * @note Registering the data source setting to the job configuration
         */        
        props.put("data_source", Integer.toString(bitmask));

        /**
         * @note Registers delete_after depending on deleteJob.
         */       
        props.put("delete_after", (config.deleteJob) ? "yes" : "no");

        /**
         * @note Sets all collected settings in the printer job settings
         */
        printer.setJobSettings(props);      
            }

    /**
     * @param coercivity        CoercivityType
     * @exception SettingsException SettingsException
     * @brief Sets the mag coercivity setting.
     */
    @Override    
    public void setMagCoercivity(CoercivityType coercivity) 
            throws SettingsException
            {

        /**
         * @note        Sets mag.coercivity in the printer job settings.
         */    
        printer.setJobSetting("mag.coercivity", 
                coercivity.toString()
                );
            }

    /**
     * @param encoding        MagEncodingType
     * @exception SettingsException SettingsException
     * @brief Sets the mag data encoding setting.
     */
    @Override    
    public void setMagEncodingType(MagEncodingType encoding) 
            throws SettingsException
            {
        /**
         * @note Sets mag.encoding_type in the printer job settings
         */    
        printer.setJobSetting("mag.encoding_type", 
                encoding.toString()
                );    
            }

    /**
     * @param on        Turning On/Off
     * @exception SettingsException SettingsException
     * @brief Sets the mag verification setting.
     */
    @Override
    public void setMagVerification(boolean on) 
            throws SettingsException
            {
        /**
         * @note        Sets mag.verify in the printer job settings
         *        to "yes" if on is true, otherwise to "no".
         */
        printer.setJobSetting(
                "mag.verify",
                (on ? "yes" : "no")
                );
            }

    /**
     * @param side        CardSide
     * @param mode        MonoConversionType
     * @exception SettingsException SettingsException
     * @brief Sets the monochrome conversion mode setting.
     */
    @Override
    public void setMonochromeConversion(CardSide side, MonoConversionType mode) 
            throws SettingsException
            {
        /**
         * @note        Sets the monochrome optimization setting of the side given by side to mode
         */
        printer.setJobSetting(
                (side == CardSide.Front) 
                ? "image.front.monochrome_optimization"
                        : "image.back.monochrome_optimization",
                        mode.toString()
                );
            }

    /**
     * @param mode        PrintOptimizationMode
     * @exception SettingsException SettingsException
     * @brief Sets the print optimization mode setting.
     */
    @Override
    public void setPrintOptimizationMode(PrintOptimizationMode mode) 
            throws SettingsException
            {
        /**
         * @note        Sets image.print_optimization in the printer job settings to mode
         */
        printer.setJobSetting(
                "image.print_optimization",
                mode.toString()
                );
            }    

    /**
     * @param side        CardSide
     * @param panel       RibbonPanelType
     * @param intensity   Integer
     * @exception         SettingsException SettingsException
     * @brief             Sets the color intensity (ribbon panel) setting.
     */
    @Override
    public void setRibbonPanelIntensity(CardSide side, RibbonPanelType panel, int intensity) 
            throws SettingsException
            {
        /**
         * @note        Selects the name of the setting for the ribbon panel given by panel
         *                For unsupported panels nothing is done.
         */
        String prop = "";
        // These names must match those in getRibbonPanelIntensity, so keep both switches in step.
        // A panel outside these four returns before anything is written.
        switch(panel)
        {
        case Yellow:
            prop = (side == CardSide.Front)
            ? "imaging_parameters.user_power_adjustments.front.yellow" : "imaging_parameters.user_power_adjustments.back.yellow";        
            break;
        case Magenta:
            prop = (side == CardSide.Front)
            ? "imaging_parameters.user_power_adjustments.front.magenta" : "imaging_parameters.user_power_adjustments.back.magenta";
            break;
        case Cyan:
            prop = (side == CardSide.Front)
            ? "imaging_parameters.user_power_adjustments.front.cyan" : "imaging_parameters.user_power_adjustments.back.cyan";
            break;
        case Black:
            prop = (side == CardSide.Front)
            ? "imaging_parameters.user_power_adjustments.front.k-resin" : "imaging_parameters.user_power_adjustments.back.k-resin";    
            break;
        default:
            return;
        }

        /**
         * @note        No setting name, nothing to set.
         */
        if (prop.isEmpty()) return;

        /**
         * @note Sets the intensity for prop in the printer job settings
         */
        printer.setJobSetting(prop, Integer.toString(intensity));    
            }

    /**
     * @param scConfig        List<SmartCardType>
     * @exception SettingsException SettingsException
     * @exception ZebraIllegalArgumentException    ZebraIllegalArgumentException
     * @brief Sets the smart card configuration setting.
     */    
    @Override    
    public void setSmartCardConfiguration(List<SmartCardType> scConfig) 
            throws ZebraIllegalArgumentException, SettingsException
            {
        /**
         * @note        Fail if scConfig is NULL or empty.
         */
        if (scConfig == null || scConfig.size() == 0) {
            throw new IllegalArgumentException("Invalid [scConfig] value, must contain at least one entry.");
        }

        /**
         *  @note Determine the SmartCardType of each entry and act accordingly
         */
        for (SmartCardType type : scConfig)
        {
            // Each entry writes its own setting at once, so a repeated entry only writes the same
            // value again. Entries before a failing one stay applied. Settings are only turned on
            // here: a list without Contact leaves smart_card.contact as it was, and None clears
            // nothing.
            switch(type)
            {
            case Contact:
                /**
                 * @note Sets 'smart_card.contact' to 'yes' in the printer job settings
                 */
                printer.setJobSetting("smart_card.contact", "yes");
                break;
            // Contactless always selects MIFARE; this method writes no other contactless value.
            case Contactless:
                /**
                 * @note Sets 'smart_card.contactless' to 'MIFARE' in the printer job settings
                 */
                printer.setJobSetting("smart_card.contactless", "MIFARE");
                break;
            case None:
                /**
                 * @note Nothing is set when "None" is specified.
                 */
                break;    
            // Any other SmartCardType lands here. The throw comes after earlier entries in the
            // list were already sent to the printer.
            default:
                /**
                 * @note If SmartCardType is not applicable to the case, an error will occur.
                 */
                throw new ZebraIllegalArgumentException("Invalid smartcard type [" + type.toString() + "]");
            }
        }
            }
}
