package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.JobConfigInfo;
import com.zebra.sdk.common.card.containers.MagConfigInfo;
import com.zebra.sdk.common.card.containers.MagSentinel;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataCharParity;
import com.zebra.sdk.common.card.enumerations.DataFormat;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.ImageRotation;
import com.zebra.sdk.common.card.enumerations.KOptimizationType;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.common.card.enumerations.SharpeningLevel;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.job.JobControlHelperUtilZmotif;
import com.zebra.sdk.zmotif.printer.internal.ZmotifZebraPrinter;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ZmotifJobControlUtilImpl implements JobControlHelperUtilZmotif
{
	private CommandHelperUtil helpers = null;
	private Connection connection = null;
	private ZebraCardPrinter printer;
	private JobControlProvider jobSettings = null; // Job Control settings	
	private ZmotifJobVariables jobVariables = null;
	/**
	 * Passed to every checkForError call in this class.
	 */
	private static final boolean IGNORE_ALARMS = true;
	private MutexLock atomicOperation = null;
	/**
	 * Non-null only between lockMutexes and releaseMutexLocks.
	 */
	private MutexLock symbolicLock = null;
	
	/**
	 * Constructs a new instance of this helper utility class with a given printer.
	 *
	 * @param printer the printer to be associated with this helper utility.
	 */
	public ZmotifJobControlUtilImpl(ZebraCardPrinter printer)
	{
		this.printer = printer;
		connection = printer.getConnection();
		// printer must be a ZmotifZebraPrinter, or the constructor throws ClassCastException. The
		// helpers, job settings and job variables are taken from it.
		ZmotifZebraPrinter zPrinter = (ZmotifZebraPrinter)printer;
		this.helpers = zPrinter.getHelpers();
		this.jobSettings = zPrinter.getJobControlSettings();
		this.jobVariables = zPrinter.getJobVariables();
	}
	
	/**
	 * The lock name is built from a fixed prefix and the simple connection name, so instances on
	 * the same connection build the same name.
	 */
	private void ATOMIC_OPERATION()
	{
		atomicOperation = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
	}
	
	/**
	 * This name uses connection.toString() rather than the simple connection name used by
	 * ATOMIC_OPERATION.
	 */
	private void SYMBOLIC_LOCK()
	{
		symbolicLock = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
	}
	
	/**
	 * Sets whether or not the printer would encrypt graphic data.
	 * 
	 * @param encrypt encrypt graphics flag.
	 */
	@Override
	public void encryptGraphicsData(boolean encrypt)
	{
		jobVariables.shouldEncryptGraphicsData(encrypt);
	}
	
	/**
	 * Sets whether or not the printer would encrypt job control data.
	 * 
	 * @param encrypt encrypt job control data flag.
	 */
	@Override
	public void encryptJobControlData(boolean encrypt)
	{
		jobVariables.shouldEncryptJobControlData(encrypt);
	}
	
	/**
	 * Gets the card destination (card.destination).
	 * 
	 * @return instance of CardDestination enum.
	 * @throws SettingsException 
	 */
	@Override
	public CardDestination getCardDestination() throws SettingsException
	{
		// valueOf needs the stored text to equal a constant name exactly. Otherwise it throws
		// IllegalArgumentException, which is not wrapped as a SettingsException.
		return CardDestination.valueOf(printer.getJobSettingValue("card.destination"));
	}
	
	/**
	 * Gets the card source (card.source).
	 * 
	 * @return instance of CardSource enum.
	 * @throws SettingsException 
	 */
	@Override
	public CardSource getCardSource() throws SettingsException
	{
		// fromString is used here instead of valueOf; setCardSource writes newSource.toString().
		return CardSource.fromString(printer.getJobSettingValue("card.source"));
	}
	
	/**
	 * Gets the card thickness (card.thickness).
	 * 
	 * @return the card thickness.
	 * @throws SettingsException 
	 */
	@Override
	public int getCardThickness() throws SettingsException
	{
		try
		{
			// A non-numeric value is rethrown as a SettingsException carrying the parse error as
			// its cause.
			return Integer.parseInt(printer.getJobSettingValue("card.thickness"));
		}
		catch (NumberFormatException e)
		{
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
	}	
	
	/**
	 * Gets the card type (card.type).
	 * 
	 * @return the name of the card type, or "Unknown" if it is not found.
	 * @throws SettingsException 
	 */
	@Override
	public String getCardType() throws SettingsException
	{
		SettingsException exception = null;
		CardError ce = new CardError("getCardType");
		
		try
		{
			// card.type is parsed before the mutexes are taken or the connection opened. A
			// non-numeric value still runs the finally block, and releaseMutexLocks skips locks
			// that are null.
			int type = Integer.parseInt(printer.getJobSettingValue("card.type"));
			
			lockMutexes();
			
			connection.open();

			// The card list is fetched from the printer only when empty, and is then reused by
			// later calls through the shared jobVariables. The fetch happens while the mutexes are
			// held and the connection is open.
			if (jobVariables.cardValues.isEmpty())	// if the card list is empty then create the list...
			{
				ZMCBase.Response zmcr = new ZMCBase.Response();
				helpers.getCardTypes(zmcr, ce);
				CommandHelperUtil.checkForError(ce, zmcr, IGNORE_ALARMS);
			}
			
			// The check passes only when type is below the list size. With 3 names, type 2 goes on
			// to the search, while type 3 returns "Unknown" without searching. A negative type
			// also passes this check.
			if ((type + 1) <= jobVariables.cardValues.size())
			{
				for (int i = 0; i < jobVariables.cardValues.size(); i++)
				{
					// The match is on the type stored in availableCards, not on the list position,
					// so the name returned is the one at the index whose type matches. The loop is
					// bounded by cardValues.size(), so availableCards must have at least that many
					// entries.
					if (jobVariables.availableCards[i].type == type)
					{
						return jobVariables.cardValues.get(i);
					}
				}
			}

			return "Unknown";
		}
		catch (NumberFormatException e)
		{
			exception = new SettingsException(e.getLocalizedMessage(), e);
			throw exception;
		}
		finally
		{
			// This also runs after the name is returned, so the connection is closed and the locks
			// released on every path out of the try.
			connection.close();
			
			releaseMutexLocks();
		}
	}
	
	/**
	 * Gets the color preheat level (image.color_preheat)
	 * 
	 * @return the color preheat level, or 0 if it is not set.
	 * @throws SettingsException 
	 */
	@Override
	public int getColorPreheatLevel() throws SettingsException
	{
		String value = printer.getJobSettingValue("image.color_preheat");
		
		// A null or empty value reads as 0, while a non-numeric value throws a SettingsException.
		if (value != null && !value.isEmpty())
		{
			try
			{
				return Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
		
		return 0;
	}	
	
	/**
	 * Gets the data source (data_source)
	 *   
	 * @return the set of data sources whose bits are set, or DataSource.None if none are.
	 * @throws SettingsException 
	 */
	@Override
	public EnumSet<DataSource> getDataSource() throws SettingsException
	{
		EnumSet<DataSource> dsFlags = EnumSet.noneOf(DataSource.class);
		
		try
        {
            int flags = Integer.parseInt(printer.getJobSettingValue("data_source"));

            for (DataSource ds : DataSource.values())
            {
                if ((ds.getValue() & flags) != 0)
                    dsFlags.add(ds);
            }
            
            // A flags value with no matching bits, 0 included, is reported as the single-element
            // set {None} rather than an empty set.
            if (dsFlags.isEmpty())
                return EnumSet.of(DataSource.None);
            else
                return dsFlags;
        }
        catch (NumberFormatException e)
        {
            throw new SettingsException(e.getLocalizedMessage(), e);
        }
	}
	
	/**
	 * Gets the image orientation for the specified panel (image.front|back.orientation)
	 * 
	 * @param side the card side.
	 * @return instance of OrientationType enum.
	 * @throws SettingsException 
	 */
	@Override
	public OrientationType getImageOrientation(CardSide side) throws SettingsException
	{
		return OrientationType.valueOf(printer.getJobSettingValue((side == CardSide.Front) ? "image.front.orientation" : "image.back.orientation"));
	}
	
	/**
	 * Gets the image rotation for the specified panel (image.front|back.rotation).
	 * 
	 * @param side the card side.  
	 * @return instance of ImageRotation enum.
	 * @throws SettingsException 
	 */
	@Override
	public ImageRotation getImageRotation(CardSide side) throws SettingsException
	{
		try
		{
			// Both sides read through the same parse, so a non-numeric value on either side is
			// wrapped the same way.
			return ImageRotation.fromInteger(Integer.parseInt((side == CardSide.Front) ? printer.getJobSettingValue("image.front.rotation") : printer.getJobSettingValue("image.back.rotation")));
		}
		catch (NumberFormatException e)
		{
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Gets the instance of SharpeningLevel, for the specified image side. (image.front|back.sharpening).
	 *
	 * @param side determines which value to return.
	 * @return A member of SharpeningLevel.
	 * @throws SettingsException 
	 */
	@Override
	public SharpeningLevel getImageSharpening(CardSide side) throws SettingsException
	{
		return SharpeningLevel.valueOf(printer.getJobSettingValue((side == CardSide.Front) ? "image.front.sharpening" : "image.back.sharpening"));
	}
		
	/**
	 * Gets the KPanel optimization for the specified panel (image.front|back.monochrome_optimization).
	 *
	 * @param side the card side.
	 * @return instance of KOptimizationType enum.
	 * @throws SettingsException 
	 */
	@Override
	public KOptimizationType getKPanelOptimization(CardSide side) throws SettingsException
	{
		return KOptimizationType.valueOf(printer.getJobSettingValue((side == CardSide.Front) ? "image.front.monochrome_optimization" : "image.back.monochrome_optimization"));
	}
	
	/**
	 * Gets the KPanel preheat level for the specified panel (image.front|back.monochrome_preheat).
	 *
	 * @param side the card side.  
	 * @return the KPanel preheat level, or 0 if it is not set.
	 * @throws SettingsException 
	 */
	@Override
	public int getKPreheatLevel(CardSide side) throws SettingsException
	{
		String value = printer.getJobSettingValue((side == CardSide.Front) ? "image.front.monochrome_preheat" : "image.back.monochrome_preheat");
		
		// A null or empty value reads as 0, while a non-numeric value throws a SettingsException.
		if (value != null && !value.isEmpty())
		{
			try
			{
				return Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
		
		return 0;
	}
	
	/**
	 * Gets the number of bits per character for the specified tracks.
	 * (mag.track1|track2|track3.bits).
	 *
	 * @return A map of TrackNumber to bits per character.
	 * @throws SettingsException 
	 */
	@Override
	public Map<TrackNumber, Integer> getMagBitsPerCharacter() throws SettingsException
	{
		Map<TrackNumber, Integer> bits = new HashMap<TrackNumber, Integer>();
		
		try
		{
			// The first unparsable track stops the method, so no partial map is returned.
			bits.put(TrackNumber.Track1, Integer.parseInt(printer.getJobSettingValue("mag.track1.bits")));
			bits.put(TrackNumber.Track2, Integer.parseInt(printer.getJobSettingValue("mag.track2.bits")));
			bits.put(TrackNumber.Track3, Integer.parseInt(printer.getJobSettingValue("mag.track3.bits")));
			
			return bits;	
		}
		catch (NumberFormatException e)
		{
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Gets the value of the magnetic coercivity (mag.coercivity).
	 * 
	 * @return instance of CoercivityType enum.
	 * @throws SettingsException 
	 */
	@Override
	public CoercivityType getMagCoercivity() throws SettingsException
	{
		return CoercivityType.valueOf(printer.getJobSettingValue("mag.coercivity"));
	}
	
	/**
	 * Gets the value of the magnetic data format (mag.track1|track2|track3.data_format).
	 * 
	 * @return A map of TrackNumber to DataFormat.
	 * @throws SettingsException 
	 */
	@Override
	public Map<TrackNumber, DataFormat> getMagDataFormat() throws SettingsException
	{
		Map<String, Setting> settings = printer.getAllJobSettings();
		Map<TrackNumber, DataFormat> dataFormats = new HashMap<TrackNumber, DataFormat>();
		
		// Reads from the full settings map, so each track key must be present; a missing key
		// yields a null Setting.
		dataFormats.put(TrackNumber.Track1, DataFormat.valueOf(settings.get("mag.track1.data_format").getValue()));
		dataFormats.put(TrackNumber.Track2, DataFormat.valueOf(settings.get("mag.track2.data_format").getValue()));
		dataFormats.put(TrackNumber.Track3, DataFormat.valueOf(settings.get("mag.track3.data_format").getValue()));
		
		return dataFormats;
	}
	
	/**
	 * Gets the value of the magnetic data parity (mag.track1|track2|track3.parity).
	 * 
	 * @return A map of TrackNumber to DataCharParity.
	 * @throws SettingsException 
	 */
	@Override
	public Map<TrackNumber, DataCharParity> getMagDataParity() throws SettingsException
	{
		Map<TrackNumber, DataCharParity> parities = new HashMap<TrackNumber, DataCharParity>();
		
		parities.put(TrackNumber.Track1, DataCharParity.valueOf(printer.getJobSettingValue("mag.track1.parity")));
		parities.put(TrackNumber.Track2, DataCharParity.valueOf(printer.getJobSettingValue("mag.track2.parity")));
		parities.put(TrackNumber.Track3, DataCharParity.valueOf(printer.getJobSettingValue("mag.track3.parity")));
		
		return parities;
	}
	
	/**
	 * Gets the value of the magnetic encoding side (mag.side).
	 * 
	 * @return instance of the CardSide enum.
	 * @throws SettingsException 
	 */
	@Override
	public CardSide getMagEncodeSide() throws SettingsException
	{
		return CardSide.valueOf(printer.getJobSettingValue("mag.side"));
	}
	
	/**
	 * Gets the value of the magnetic encoding type (mag.encoding_type).
	 * 
	 * @return instance of MagEncodingType enum.
	 * @throws SettingsException 
	 */
	@Override
	public MagEncodingType getMagEncodingType() throws SettingsException
	{
		return MagEncodingType.valueOf(printer.getJobSettingValue("mag.encoding_type"));
	}
	
	/**
	 * Gets the magnetic sentinel format (mag.track1|track2|track3.sentinel).
	 * 
	 * @return A map of TrackNumber to MagSentinel.
	 * @throws SettingsException 
	 */
	@Override
	public Map<TrackNumber, MagSentinel> getMagSentinelFormat() throws SettingsException
	{
		Map<String, Setting> settings = printer.getAllJobSettings();
		Map<TrackNumber, MagSentinel> sentinels = new HashMap<TrackNumber, MagSentinel>();
		
		MagSentinel sentinel = new MagSentinel();		
		sentinel.format = DataFormat.valueOf(settings.get("mag.track1.sentinel.format").getValue());
		sentinel.start = settings.get("mag.track1.sentinel.start").getValue();
		sentinel.end = settings.get("mag.track1.sentinel.end").getValue();
		sentinels.put(TrackNumber.Track1, sentinel);
		
		sentinel = new MagSentinel();
		sentinel.format = DataFormat.valueOf(settings.get("mag.track2.sentinel.format").getValue());
		sentinel.start = settings.get("mag.track2.sentinel.start").getValue();
		sentinel.end = settings.get("mag.track2.sentinel.end").getValue();
		sentinels.put(TrackNumber.Track2, sentinel);
		
		sentinel = new MagSentinel();
		sentinel.format = DataFormat.valueOf(settings.get("mag.track3.sentinel.format").getValue());
		sentinel.start = settings.get("mag.track3.sentinel.start").getValue();
		sentinel.end = settings.get("mag.track3.sentinel.end").getValue();
		sentinels.put(TrackNumber.Track3, sentinel);
		
		return sentinels;
	}
	
	/**
	 * Gets the magnetic track density (mag.track1|track2|track3.density).
	 * 
	 * @return A map of TrackNumber to density.
	 * @throws SettingsException 
	 */
	@Override
	public Map<TrackNumber, Integer> getMagTrackDensity() throws SettingsException
	{
		Map<TrackNumber, Integer> density = new HashMap<TrackNumber, Integer>();
		
		try
		{
			density.put(TrackNumber.Track1, Integer.parseInt(printer.getJobSettingValue("mag.track1.density")));
			density.put(TrackNumber.Track2, Integer.parseInt(printer.getJobSettingValue("mag.track2.density")));
			density.put(TrackNumber.Track3, Integer.parseInt(printer.getJobSettingValue("mag.track3.density")));
			
			return density;
		}
		catch (NumberFormatException e)
		{
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Gets the print optimization mode (image.print_optimization).
	 * 
	 * @return instance of PrintOptimizationMode. 
	 * @throws SettingsException 
	 */
	@Override
	public PrintOptimizationMode getPrintOptimizationMode() throws SettingsException
	{
		return PrintOptimizationMode.fromString(printer.getJobSettingValue("image.print_optimization"));
	}
	
	/**
	 * Determine if the image data should be deleted from the printer after printing 
	 * (delete_after).
	 * 
	 * @return true or false
	 * @throws SettingsException 
	 */
	@Override
	public boolean isDeleteAfter() throws SettingsException
	{
		// The comparison is case-sensitive, unlike isEnableOCPReprint. setDeleteAfter writes
		// lowercase "yes" or "no", so its own values round-trip.
		return printer.getJobSettingValue("delete_after").equals("yes");
	}
	
	/**
	 * Determines if OCP Reprint is enabled (ocp_reprint).
	 * 
	 * @return true or false
	 * @throws SettingsException 
	 */
	@Override
	public boolean isEnableOCPReprint() throws SettingsException
	{
		return printer.getJobSettingValue("ocp_reprint").equalsIgnoreCase("yes");
	}
	
	/**
	 * Determines if the printer is in KPanel overwrite mode (image.front|back.monochrome_overwrite).
	 *
	 * @param side which side of the module to return the value of.
	 * @return true or false
	 * @throws SettingsException 
	 */
	@Override
	public boolean isKPanelOverwrite(CardSide side) throws SettingsException
	{
		return printer.getJobSettingValue((side == CardSide.Front) ? "image.front.monochrome_overwrite" : "image.back.monochrome_overwrite").equalsIgnoreCase("yes");
	}
	
	/**
	 * Determines if magnetic verification is enabled (mag.verify).
	 * 
	 * @return true or false.
	 * @throws SettingsException 
	 */
	@Override
	public boolean isMagVerification() throws SettingsException
	{
		// Case-sensitive, matching the lowercase "yes" written by setMagVerification.
		return printer.getJobSettingValue("mag.verify").equals("yes");
	}
	
	/**
	 * This simply cleans up the calls to locking job control mutexes.
	 */
	public void lockMutexes()
	{
		// The symbolic lock is always created before the atomic-operation lock, and
		// releaseMutexLocks unlocks them in that same order.
		SYMBOLIC_LOCK();
		ATOMIC_OPERATION();
	}
	
	/**
	 * Sets the card destination (card.destination).
	 * 
	 * @param newDestination the new destination of the card.
	 * @throws SettingsException 
	 */
	@Override
	public void setCardDestination(CardDestination newDestination) throws SettingsException
	{
		printer.setJobSetting("card.destination", newDestination.toString());
	}
	
	/**
	 * Sets the job's source location (card.source). 
	 *
	 * @param newSource the new source location of the card.
	 * @throws SettingsException 
	 */
	@Override
	public void setCardSource(CardSource newSource) throws SettingsException
	{
		printer.setJobSetting("card.source", newSource.toString());
	}
	
	/**
	 * Sets the card thickness (card.thickness).
	 *  
	 * @param newThickness the new card thickness.
	 * @throws SettingsException 
	 */
	@Override
	public void setCardThickness(int newThickness) throws SettingsException
	{
		printer.setJobSetting("card.thickness", Integer.toString(newThickness));
	}	
	
	/**
	 * Set the card type (card.type), given by name or by numeric value.
	 * Does nothing if the printer does not support card types.
	 * 
	 * @param newType A valid card type.
	 * @throws SettingsException 
	 * @throws ZebraCardException 
	 */
	@Override
	public void setCardType(String newType) throws ZebraCardException, SettingsException
	{
		CardError ce = new CardError("setCardType");
        SettingsException exception = null;

        try
        {
            lockMutexes();

            int type = Integer.MIN_VALUE;

            connection.open();

            // Returns without changing anything when card types are unsupported. The finally block
            // still closes the connection and releases the locks.
            if (!helpers.supportsCardTypes(ce))
                return;

            ZMCBase.Response zmcr = new ZMCBase.Response();

            if (jobVariables.cardValues.isEmpty())
            {
                helpers.getCardTypes(zmcr, ce);
                CommandHelperUtil.checkForError(ce, zmcr, IGNORE_ALARMS);
            }

            // Only the first character decides the path. A name starting with a digit is parsed as
            // a number, and an empty string throws StringIndexOutOfBoundsException from charAt.
            if (Character.isDigit(newType.charAt(0)))
                type = helpers.setCardType(Integer.parseInt(newType), ce);
            else
                type = helpers.setCardType(newType, ce);

            // A nonzero id means the helper reported an error. This ZebraCardException passes
            // straight through the finally block.
            if (ce.getID() != 0)
                throw new ZebraCardException(ce.getID(), ce.getDesc());

            // jobSettings must be a ZmotifJobControl; any other provider throws ClassCastException
            // here.
            ZmotifJobControl internalSettings = (ZmotifJobControl) jobSettings;
            // The number returned by the helper is stored, so a type given by name is saved as its
            // numeric id.
            internalSettings.setSettingById("card.type", Integer.toString(type));			
        }
        catch (NumberFormatException e)
        {
            // The exception is held and thrown only after the finally block has closed the
            // connection and released the locks.
            exception = new SettingsException(e.getLocalizedMessage(), e);
        }
        
        finally
        {
            connection.close();

            releaseMutexLocks();
        }

        if (exception != null)
            throw exception;
	}
	
	/**
	 * Sets the color preheat level (image.color_preheat).
	 * 
	 * @param newValue the new color preheat level.
	 * @throws SettingsException 
	 */
	@Override
	public void setColorPreheatLevel(int newValue) throws SettingsException
	{
		printer.setJobSetting("image.color_preheat", Integer.toString(newValue));
	}
	
	/**
	 * Set the source of the job data (data_source). 
	 * 
	 * @param newSources the data sources, combined into a bitwise value.
	 * @throws SettingsException 
	 */
	@Override
	public void setDataSource(EnumSet<DataSource> newSources) throws SettingsException
	{		
        // Each value is ORed into one integer. An empty set stores 0, which getDataSource reads
        // back as {None}.
        int dataSourceValue = 0;
        
        for (DataSource ds : newSources)
            dataSourceValue |= ds.getValue();
            
        printer.setJobSetting("data_source", Integer.toString(dataSourceValue));
	}
	
	/**
	 * Sets whether the card will be removed from the printer's memory after it is printed (delete_after).
	 * 
	 * @param enable whether delete after is enabled.
	 * @throws SettingsException 
	 */
	@Override
	public void setDeleteAfter(boolean enable) throws SettingsException
	{
		printer.setJobSetting("delete_after", enable ? "yes" : "no");
	}
	
	/**
	 * Sets the OCP reprint mode (ocp_reprint).
	 * 
	 * @param enable whether OCP Reprint is enabled.
	 * @throws SettingsException 
	 */
	@Override
	public void setEnableOCPReprint(boolean enable) throws SettingsException
	{
		printer.setJobSetting("ocp_reprint", enable ? "yes" : "no");
	}
	
	/**
	 * Sets the encryption key used for all encryption/decryption commands and job/graphic data.
	 * 
	 * @param newKey the 16 byte encryption key.
	 * @throws SettingsException 
	 */
	@Override
	public void setEncryptionKey(byte[] newKey) throws SettingsException
	{
		// The key must be exactly 16 bytes (128 bits). Null or any other length is rejected before
		// jobVariables is touched.
		if (newKey == null || newKey.length != 16)
			throw new SettingsException("Invalid value, must be 16 hexadecimal bytes.");
		
		jobVariables.setEncryptionKey(newKey);
	}
	
	/**
	 * Sets the 128-bit host-authentication key. 
	 * 
	 * @param newKey the 16 byte host-authentication key.
     * @throws SettingsException 
	 */
	@Override
	public void setHostAuthenticationKey(byte[] newKey) throws SettingsException
	{
		// The same rule applies: exactly 16 bytes, never null.
		if (newKey == null || newKey.length != 16)
			throw new SettingsException("Invalid value, must be 16 hexadecimal bytes.");
				
		jobVariables.setHostAuthenticationKey(newKey);
	}
	
	/**
	 * Sets the image orientation of the specified side and orientation (image.front|back.orientation).
	 * 
	 * @param side the card side. 
	 * @param orientation instance of OrientationType enum.
     * @throws SettingsException 
	 */
	@Override
	public void setImageOrientation(CardSide side, OrientationType orientation) throws SettingsException
	{
		// The key comes from the lowercased side text, for example Front becomes
		// "image.front.orientation". This matches the literal keys the getters use only if
		// side.toString() lowercases to "front" or "back". Lowercasing uses the default locale.
		printer.setJobSetting("image." + side.toString().toLowerCase() + ".orientation", orientation.toString());
	}
	
	/**
	 * Sets the image rotation of the specified side and rotation (image.front|back.rotation).
	 *
	 * @param side the card side.
	 * @param rotation instance of ImageRotation enum.
	 * @throws SettingsException 
	 */
	@Override
	public void setImageRotation(CardSide side, ImageRotation rotation) throws SettingsException
	{
		// The rotation is stored as its integer value, which getImageRotation turns back with
		// ImageRotation.fromInteger.
		printer.setJobSetting("image." + side.toString().toLowerCase() + ".rotation", Integer.toString(rotation.getValue()));
	}

	/**
	 * Sets the level of image sharpening (image.front|back.sharpening).
	 *
	 * @param side the card side.
	 * @param newValue one of the member values from the SharpeningLevel class.
	 * @throws SettingsException 
	 */
	@Override
	public void setImageSharpening(CardSide side, SharpeningLevel newValue) throws SettingsException
	{
		printer.setJobSetting((side == CardSide.Front) ? "image.front.sharpening" : "image.back.sharpening", newValue.toString());	
	}
	
	/**
	 * Configures a print job using a JobConfigInfo object.
	 * 
	 * @param jobConfig the JobConfigInfo object.
	 * @throws ZebraCardException 
	 */
	@Override
	public void setJobConfiguration(JobConfigInfo jobConfig) throws ZebraCardException, SettingsException
	{
		CardError ce = new CardError("setJobConfiguration");
		
		try
		{
			lockMutexes();

			connection.open();
			
			// LinkedHashMap keeps the settings in the order they are put, with card.type first.
			Map<String, String> settings = new LinkedHashMap<String, String>();
			// The card type is resolved on the printer before any setting is collected, so an
			// invalid type throws before anything is written.
			int type = setCardType(jobConfig.cardType, ce);
			settings.put("card.type", Integer.toString(type));
			settings.put("card.source", jobConfig.cardSource.toString());
			settings.put("card.destination", jobConfig.cardDestination.toString());
			
			int dataSourceValue = 0;
			
			// Same bitwise OR as setDataSource; an empty set stores 0.
			for (DataSource ds : jobConfig.dataSource)
				dataSourceValue |= ds.getValue();
			
			settings.put("data_source", Integer.toString(dataSourceValue));				
			
			settings.put("delete_after", jobConfig.deleteJob ? "yes" : "no");
			settings.put("card.thickness", Integer.toString(jobConfig.cardThickness));
			
			ZmotifJobControl internalSettings = (ZmotifJobControl) jobSettings;
			
			internalSettings.setSettingValues(settings);
		}
		finally
		{
			connection.close();

			releaseMutexLocks();
		}
	}
	
	/**
	 *
	 * Defines the type of optimization made on the KPanel for the specified panel (image.front|back.monochrome_optimization).
	 * 
	 * @param side the card side.  
	 * @param optimizationType one of the values from the KOptimizationType class.
	 * @throws SettingsException 
	 */
	@Override
	public void setKPanelOptimization(CardSide side, KOptimizationType optimizationType) throws SettingsException
	{
		printer.setJobSetting((side == CardSide.Front) ? "image.front.monochrome_optimization" : "image.back.monochrome_optimization", optimizationType.toString());
	}
	
	/**
	 *
	 * Sets the KPanel overwrite mode for the specified side (image.front|back.monochrome_overwrite).
	 *
	 * @param side the card side.
	 * @param enable whether KPanel overwrite is enabled.
	 * @throws SettingsException 
	 */
	@Override
	public void setKPanelOverwrite(CardSide side, boolean enable) throws SettingsException
	{
		printer.setJobSetting((side == CardSide.Front) ? "image.front.monochrome_overwrite" : "image.back.monochrome_overwrite", (enable) ? "yes" : "no");
	}
	
	/**
	 *
	 * Sets the KPanel preheat level for the specified side (image.front|back.monochrome_preheat).
	 * 
	 * @param side the card side.
	 * @param level the new KPanel preheat level.
	 * @throws SettingsException 
	 */
	@Override
	public void setKPreheatLevel(CardSide side, int level) throws SettingsException
	{
		printer.setJobSetting((side == CardSide.Front) ? "image.front.monochrome_preheat" : "image.back.monochrome_preheat", Integer.toString(level));	
	}
	
	/**
	 * Sets the number of bits per character for the specified track (mag.track1|track2|track3.bits).
	 * 
	 * @param bitsPerChar map of one or more TrackNumber to bits per character
	 * @throws SettingsException 
	 */
	@Override
	public void setMagBitsPerCharacter(Map<TrackNumber, Integer> bitsPerChar) throws SettingsException
	{
		// A null or empty map is rejected before any setting is built.
		if (bitsPerChar == null || bitsPerChar.size() == 0)
		{
			throw new IllegalArgumentException("Invalid [bitsPerChar] value, must contain at least one entry.");
		}
		
		Map<String, String> settings = new HashMap<String, String>();
		
		for (Map.Entry<TrackNumber, Integer> kv : bitsPerChar.entrySet())
		{
			buildMagBitsPerCharacterMap(kv.getKey(), kv.getValue(), settings);
		}
		
		// The guard skips the printer call when every entry had a null value and the map stayed
		// empty.
		if (settings.size() > 0)
			printer.setJobSettings(settings);
	}
	
	/**
	 * Sets the value of the magnetic coercivity (mag.coercivity).
	 * 
	 * @param newValue instance of the CoercivityType enum.
	 * @throws SettingsException 
	 */
	@Override
	public void setMagCoercivity(CoercivityType newValue) throws SettingsException
	{
		printer.setJobSetting("mag.coercivity", newValue.toString());
	}
	
	/**
	 * Configures the magnetic attributes of a print job using a MagConfigInfo object.
	 * 
	 * @param magConfig instance of MagConfigInfo
	 * @throws ZebraIllegalArgumentException 
	 */
	@Override
	public void setMagConfiguration(MagConfigInfo magConfig) throws ZebraIllegalArgumentException, SettingsException
	{
		CardError ce = new CardError("setMagConfiguration");
		
		try
		{
			// The locks are taken and the connection opened before the null check. A null
			// magConfig still leaves through the finally block, which releases both.
			lockMutexes();
			connection.open();
			
			if (magConfig == null)
				throw new ZebraIllegalArgumentException("MagConfigInfo cannot be null.");
			
			Map<String, String> settings = new LinkedHashMap<String, String>();
			
			// ZXP Series 8 and 9 printers always encode on the back side
			String pModel = (String) helpers.getDeviceInfo(ce).get("printer_model");
					
			// The model comparison ignores case. For these two models magConfig.side is never
			// used.
			if (pModel.equalsIgnoreCase("ZXP Series 8") || pModel.equalsIgnoreCase("ZXP Series 9"))
				settings.put("mag.side", CardSide.Back.toString());
			else if (magConfig.side != null)
				settings.put("mag.side", magConfig.side.toString());
		
			if (magConfig.coercivity != null)
				settings.put("mag.coercivity", magConfig.coercivity.toString());
			
			if (magConfig.encodingType != null)
				settings.put("mag.encoding_type", magConfig.encodingType.toString());
		
			if (magConfig.track1Format != null)
				settings.put("mag.track1.data_format", magConfig.track1Format.toString());
			
			if (magConfig.track2Format != null)
				settings.put("mag.track2.data_format", magConfig.track2Format.toString());
			
			if (magConfig.track3Format != null)
				settings.put("mag.track3.data_format", magConfig.track3Format.toString());
			
			// mag.verify is always written, while every other field is written only when non-null,
			// leaving the printer's current value in place.
			settings.put("mag.verify", (magConfig.verify ? "yes" : "no"));
							
			ZmotifJobControl internalSettings = (ZmotifJobControl) jobSettings;
			
			internalSettings.setSettingValues(settings);	
		}
		finally
		{
			connection.close();
			
			releaseMutexLocks();
		}	
	}
	
	/**
	 * Sets the value of the magnetic data format for the specified track (mag.track1|track2|track3.data_format).
	 *
	 * @param dataFormats Map of TrackNumber to DataFormat.
	 * @throws SettingsException 
	 */
	@Override
	public void setMagDataFormat(Map<TrackNumber, DataFormat> dataFormats) throws SettingsException
	{
		if (dataFormats == null || dataFormats.size() == 0)
		{
			throw new IllegalArgumentException("Invalid [dataFormat] value, must contain at least one entry.");
		}
		
		Map<String, String> settings = new LinkedHashMap<String, String>();
		
		for (Map.Entry<TrackNumber, DataFormat> kv : dataFormats.entrySet())
		{
			String value = null;
			String setting = null;
			
			switch (kv.getKey())
			{
				case Track1:
					value = kv.getValue().toString();
					setting = "mag.track1.data_format";					
					break;
				case Track2:
					value = kv.getValue().toString();
					setting = "mag.track2.data_format";					
					break;
					
				case Track3:
					value = kv.getValue().toString();
					setting = "mag.track3.data_format";
					break;
					
				// Keys other than the three tracks are skipped without adding a setting.
				default:
					continue;
			}
			
			settings.put(setting, value);
		}
					
		printer.setJobSettings(settings);	
	}	

	/**
	 * Sets the value of the magnetic data parity for the specified track (mag.track1|track2|track3.parity).
	 *
	 * @param parities Map of TrackNumber to DataCharParity.
	 * @throws SettingsException 
	 */
	@Override
	public void setMagDataParity(Map<TrackNumber, DataCharParity> parities) throws SettingsException
	{
		if (parities == null || parities.size() == 0)
		{
			throw new IllegalArgumentException("Invalid [parity] value, must contain at least one entry.");
		}

		Map<String, String> settings = new HashMap<String, String>();
						
		for (Map.Entry<TrackNumber, DataCharParity> kv : parities.entrySet())
		{
			buildMagDataParityMap(kv.getKey(), kv.getValue(), settings);
		}
			
		// The guard skips the printer call when every parity was null.
		if (settings.size() > 0)
			printer.setJobSettings(settings);
	}
	
	/** 
	 * Sets the magnetic encoding side (mag.side).
	 * 
	 * @param newSide instance of the enum CardSide.
	 * @throws SettingsException 
	 */
	@Override
	public void setMagEncodeSide(CardSide newSide) throws SettingsException
	{
		printer.setJobSetting("mag.side", newSide.toString());
	}
	
	/**
	 * Sets the magnetic encoding type for the specified tracks (mag.track1|track2|track3.encoding_type).
	 *
	 * @param type Map of TrackNumber to MagEncodingType.
	 * @throws SettingsException 
	 */
	@Override
	public void setMagEncodingType(Map<TrackNumber, MagEncodingType> type) throws SettingsException
	{
		if (type == null || type.size() == 0)
		{
			throw new IllegalArgumentException("Invalid [type] value, must contain at least one entry.");
		}
		
		// These are per-track keys (mag.trackN.encoding_type). getMagEncodingType reads only
		// mag.encoding_type, so it does not see values written here.
		Map<String, String> setting = new HashMap<String, String>();

		for (Map.Entry<TrackNumber, MagEncodingType> encodingType : type.entrySet())
		{
			String value = null;
			String trackSetting = null;
			
			switch (encodingType.getKey())
			{
				case Track1:
					value = encodingType.getValue().toString();
					trackSetting = "mag.track1.encoding_type";
					break;
					
				case Track2:
					value = encodingType.getValue().toString();
					trackSetting = "mag.track2.encoding_type";
					break;
					
				case Track3:
					value = encodingType.getValue().toString();
					trackSetting = "mag.track3.encoding_type";
					break;
					
				default:
					// Keys other than the three tracks are skipped without adding a setting.
					continue;
			}
			
			setting.put(trackSetting, value);
		}	
					
		printer.setJobSettings(setting);
	}
	
	/**
	 * Sets the sentinel format for the specified track (mag.track1|track2|track3.sentinel.format).
	 *
	 * @param sentinels Map of one or more TrackNumber to MagSentinel.
	 * @throws SettingsException 
	 */
	@Override
	public void setMagSentinelFormat(Map<TrackNumber, MagSentinel> sentinels) throws SettingsException
	{
		if (sentinels == null || sentinels.size() == 0)
		{
			throw new IllegalArgumentException("Invalid [sentinel] value, must contain at least one entry.");
		}
		
		Map<String, String> settings = new HashMap<String, String>();
				
		for (Map.Entry<TrackNumber, MagSentinel> kv : sentinels.entrySet())
		{
			buildMagSentinelMap(kv.getKey(), kv.getValue(), settings);
		}		
	
		if (settings.size() > 0)
			printer.setJobSettings(settings);
	}
	
	/**
	 * Sets the magnetic track density for the specified track (mag.track1|track2|track3.density).
	 *
	 * @param density Map of one or more TrackNumber to density
	 * @throws SettingsException 
	 */
	@Override
	public void setMagTrackDensity(Map<TrackNumber, Integer> density) throws SettingsException
	{

		if (density == null || density.size() == 0)
		{
			throw new IllegalArgumentException("Invalid [density] value, must contain at least one entry.");
		}
		
		Map<String, String> settings = new HashMap<String, String>();
				
		for (Map.Entry<TrackNumber, Integer> kv : density.entrySet())
		{
			buildMagDensity(kv.getKey(), kv.getValue(), settings);
		}
		
		if (settings.size() > 0)
			printer.setJobSettings(settings);
	}
	
	/**
	 * Sets whether magnetic verification is enabled (mag.verify).
	 * 
	 * @param enable whether magnetic verification will be enabled.
	 * @throws SettingsException 
	 */
	@Override
	public void setMagVerification(boolean enable) throws SettingsException
	{
		printer.setJobSetting("mag.verify", (enable) ? "yes" : "no");
	}
	
	/**
	 * Sets the print optimization mode (image.print_optimization).
	 * 
	 * @param mode instance of PrintOptimizationMode.
	 * @throws SettingsException 
	 */
	@Override
	public void setPrintOptimizationMode(PrintOptimizationMode mode) throws SettingsException
	{
		printer.setJobSetting("image.print_optimization", mode.toString());
	}
	
	/**
	 * Configures the smart card attributes of a print job using a List of items from the SmartCardType enum.
	 * 
	 * @param scConfig List of SmartCardType values.
	 * @throws ZebraIllegalArgumentException if the printer is a ZC series printer.
	 */
	@Override
	public void setSmartCardConfiguration(List<SmartCardType> scConfig) throws ZebraIllegalArgumentException, SettingsException
	{
		// The ZC series check runs before the list is checked, so those printers throw even for a
		// null or empty list.
		if (helpers.isZCSeriesPrinter())
			throw new ZebraIllegalArgumentException(ZMTError.errorMap.get(65019));
			
		if (scConfig == null || scConfig.size() == 0)
		{
			throw new IllegalArgumentException("Invalid [scConfig] value, must contain at least one entry.");
		}
		
		String scValue = "";
					
		// scValue carries over between elements. For [Contactless, None], "mifare" is written
		// twice. For [None] alone, "" is written.
		for (SmartCardType scType : scConfig)
		{
			// None and Contact keep the previously computed contactless value
			if (scType != SmartCardType.None && scType != SmartCardType.Contact)
			{
				switch (scType)
				{
					case Contactless:
						scValue = "mifare";
						break;
		
					case Contactless_UHF:
					case Other:
						scValue = "Other";
						break;
		
					default:
						scValue = "";
						break;
				}			
			}
			
			// Each element writes its setting at once, one call per element. Nothing here writes
			// "no" to smart_card.contact.
			if (scType == SmartCardType.Contact)
			{
				printer.setJobSetting("smart_card.contact", "yes");
			}
			else
			{
				printer.setJobSetting("smart_card.contactless", scValue);
			}
		}	
	}	
	
	/**
	 * Sets the smart card configurations. 
	 * "contact" or "contact_station" enables the contact station; any other value is set,
	 * lowercased, as the contactless type.
	 * 
	 * @param scStations list of one or more smart card station values.
	 * @throws SettingsException 
	 */
	@Override
	public void setSmartCardConfigurations(List<String> scStations) throws SettingsException
	{
		if (scStations == null || scStations.size() == 0)
		{
			throw new IllegalArgumentException("Invalid [scConfig] value, must contain at least one entry.");
		}
		
		for (String station : scStations)
		{
			// Both contact spellings are matched ignoring case and only enable the contact
			// station.
			if (station.equalsIgnoreCase("contact") || (station.equalsIgnoreCase("contact_station")))
				printer.setJobSetting("smart_card.contact", "yes");
			else
				printer.setJobSetting("smart_card.contactless", station.toLowerCase(Locale.US));
		}
	}
	
	/**
	 * Sets the value of the magnetic encoding type (mag.encoding_type).
	 *
	 * @param encodingType instance of MagEncodingType enum.
	 * @throws SettingsException 
	 */
	@Override
	public void setMagEncodingType(MagEncodingType encodingType) throws SettingsException
	{
		// This single key is the one getMagEncodingType reads back.
		printer.setJobSetting("mag.encoding_type", encodingType.toString());
	}

	private void buildMagBitsPerCharacterMap(TrackNumber track, Integer bits, Map<String, String> settings)
	{
		String trackString = "";
		
		switch (track)
		{
			case Track1:
				trackString = "track1";
				break;
				
			case Track2:
				trackString = "track2";
				break;
				
			case Track3:
				trackString = "track3";
				break;
				
			default:
				break;
		}			
		
		// A null bits value adds nothing for that track.
		if (bits != null)
			settings.put("mag." + trackString + ".bits", Integer.toString(bits));
	}

	private void buildMagDataParityMap(TrackNumber track, DataCharParity parity, Map<String, String> settings)
	{
		String trackString = "";
		
		switch (track)
		{
			case Track1:
				trackString = "track1";
				break;
				
			case Track2:
				trackString = "track2";
				break;
				
			case Track3:
				trackString = "track3";
				break;
				
			default:
				break;
		}			
		
		if (parity != null)
			settings.put("mag." + trackString + ".parity", parity.toString());
	}

	private void buildMagDensity(TrackNumber track, Integer density, Map<String, String> settings)
	{
		String trackString = "";

		switch (track)
		{
			case Track1:
				trackString = "track1";
				break;
				
			case Track2:
				trackString = "track2";
				break;
				
			case Track3:
				trackString = "track3";
				break;
				
			default:
				break;
		}			
		
		if (density != null)
			settings.put("mag." + trackString + ".density", Integer.toString(density));
	}

	private void buildMagSentinelMap(TrackNumber track, MagSentinel info, Map<String, String> settings)
	{
		String trackString = "";
		String sentinelSetting = "";

		switch (track)
		{
			case Track1:
				trackString = "track1";
				break;
				
			case Track2:
				trackString = "track2";
				break;
				
			case Track3:
				trackString = "track3";
				break;
				
			default:
				break;
		}

		if (info.format != null)
		{
			sentinelSetting = "mag." + trackString + ".sentinel.format";
			settings.put(sentinelSetting, info.format.toString());
		}

		// Null or empty start and end strings are skipped, so an empty string cannot clear a
		// stored sentinel. A null format is skipped the same way.
		if (info.start != null && !info.start.isEmpty())
		{
			sentinelSetting = "mag." + trackString + ".sentinel.start";
			settings.put(sentinelSetting, info.start);
		}

		if (info.end != null && !info.end.isEmpty())
		{
			sentinelSetting = "mag." + trackString + ".sentinel.end";
			settings.put(sentinelSetting, info.end);
		}

	}
	
	/**
	 * Each lock is unlocked only if present and then nulled, so calling this twice, or without a
	 * prior lockMutexes, does nothing.
	 */
	private void releaseMutexLocks()
	{
		if (symbolicLock != null)
		{
			symbolicLock.unlock();
			
			symbolicLock = null;
		}
		
		if (atomicOperation != null)
		{
			atomicOperation.unlock();
			
			atomicOperation = null;
		}	
	}
	
	/**
	 * Resolves a card type name or number on the printer. It neither locks nor opens the
	 * connection, so the caller must already hold the mutexes with the connection open, as
	 * setJobConfiguration does.
	 */
	private int setCardType(String cardType, CardError ce) throws ZebraCardException, SettingsException
	{
        int type = Integer.MIN_VALUE;
        
        try
        {
            // When the printer does not support card types, this returns 2 without resolving
            // cardType, and setJobConfiguration stores that value as card.type.
            if (!helpers.supportsCardTypes(ce))
                return 2;
                
            ZMCBase.Response zmcr = new ZMCBase.Response();
            
            if (jobVariables.cardValues.isEmpty())
            {
                helpers.getCardTypes(zmcr, ce);
                CommandHelperUtil.checkForError(ce, zmcr, IGNORE_ALARMS);
            }
            
            // Only the first character decides the path. "12abc" takes the numeric path and fails
            // parsing, which surfaces as a SettingsException. An empty string throws
            // StringIndexOutOfBoundsException from charAt.
            if (Character.isDigit(cardType.charAt(0)))
                type = helpers.setCardType(Integer.parseInt(cardType), ce);
            else
                type = helpers.setCardType(cardType, ce);
            
            // A nonzero id means the helper reported an error. Here the message comes from
            // ZMTError.errorMap; the public setCardType uses ce.getDesc() instead.
            if (ce.getID() != 0)
                throw new ZebraCardException(ce.getID(), ZMTError.errorMap.get(ce.getID()));
            
            return type;
        }
        catch (NumberFormatException e)
        {
            throw new SettingsException(e.getLocalizedMessage(), e);
        }
	}     
}
