/*
 * Holds the magnetic stripe settings for one encode job, with three parallel sets of fields, one
 * per track. The card side, track data, densities, data formats, encoding types, coercivity,
 * verify flag and mag-only flag come in through the constructor and cannot change afterwards.
 * Sentinel strings, start/end format, character bits, character parity, leading zeros, offset and
 * LRC parity start with constructor defaults and can be changed later through setters. The
 * TrackNumber-keyed accessors use a switch to pick Track1, Track2 or Track3 fields; the other
 * accessors are named per track.
 */
package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.TrackNumber;

public class MagVariables {

	private final String track1;
	private final int track1Density;
	private final String trk1DataFormat;

	private final String track2;
	private final int track2Density;
	private final String trk2DataFormat;
	
	private final String track3;
	private final int track3Density;
	private final String trk3DataFormat;
	
	private final String encodingType;
	private final String coercivity;
	private final boolean verifyMag;
	private final CardSide magSide;
	private final boolean magOnly;

	private final String trk1EncodingType;
	/**
	 * The start/end format string starts empty and is reached only through getTrkNSSFormat and
	 * setTrkNSSFormat, not through an accessor named after the field.
	 */
	private String trk1Format;
	private String trk1Start;
	private String trk1End;

	private final String trk2EncodingType;
	private String trk2Format;
	private String trk2Start;
	private String trk2End;
	
	private final String trk3EncodingType;
	private String trk3Format;
	private String trk3Start;
	private String trk3End;
	
	private int trk1CharBits;
	private int trk2CharBits;
	private int trk3CharBits;
	
	private String trk1CharParity;
	private String trk2CharParity;
	private String trk3CharParity;
	

	/**
	 * Leading zeros, offset and LRC parity are reached only through the TrackNumber-keyed getters
	 * and setters below.
	 */
	private int trk1LeadingZeros;
	private int trk1Offset;	
	private String trk1LrcParity;
	
	private int trk2LeadingZeros;
	private int trk2Offset;	
	private String trk2LrcParity;
	
	private int trk3LeadingZeros;
	private int trk3Offset;	
	private String trk3LrcParity;
	
	/**
	 * The parameters do not follow the field order: each track passes data, encoding type and
	 * density together, and the three data formats come later as a group. Only the unchangeable
	 * values are taken here; every mutable field gets a default instead.
	 */
	public MagVariables(CardSide side, String track1Data, String trk1EncodingType, int trk1Density, 
			String track2Data, String trk2EncodingType, int trk2Density, 
			String track3Data, String trk3EncodingType, int trk3Density, 
			String encodingType, String trk1DataFormat, 
			String trk2DataFormat, String trk3DataFormat, String coercivity, boolean verify, boolean isMagOnly){
		this.track1 = track1Data;
		this.track1Density = trk1Density;
		this.trk1DataFormat = trk1DataFormat;
		
		this.track2 = track2Data;
		this.track2Density = trk2Density;
		this.trk2DataFormat = trk2DataFormat;
		
		this.track3 = track3Data;
		this.track3Density = trk3Density;
		this.trk3DataFormat = trk3DataFormat;
		
		this.encodingType = encodingType;
	    this.coercivity = coercivity;
	    this.verifyMag = verify;
	    this.magSide = side;
	    this.magOnly = isMagOnly;
	    
	    this.trk1EncodingType = trk1EncodingType;
	    // Defaults: the format is empty, the start sentinel is "%" for track 1 and ";" for tracks
	    // 2 and 3, and every end sentinel is "?".
	    this.trk1Format = "";
	    this.trk1Start = "%";
	    this.trk1End = "?";
	    
	    this.trk2EncodingType = trk2EncodingType; 
	    this.trk2Format = "";
	    this.trk2Start = ";";
	    this.trk2End = "?";
	    
	    this.trk3EncodingType = trk3EncodingType; 
	    this.trk3Format = "";
	    this.trk3Start = ";";
	    this.trk3End = "?";
	    
	    // Default character widths are 7 bits for track 1 and 5 bits for tracks 2 and 3, and each
	    // track's parity starts as "odd".
	    this.trk1CharBits = 7;
		this.trk2CharBits = 5;
		this.trk3CharBits = 5;
		
		this.trk1CharParity = "odd";
		this.trk2CharParity = "odd";
		this.trk3CharParity = "odd";

		// Zero leading zeros, zero offset and an empty LRC parity are the starting values until
		// setLeadingZeros, setOffset or setLrcParity changes them.
		this.trk1LeadingZeros = 0;
		this.trk1Offset =  0;	
		this.trk1LrcParity = "";										
			
		this.trk2LeadingZeros =  0;
		this.trk2Offset =  0;
		this.trk2LrcParity = "";
		
		this.trk3LeadingZeros =  0;
		this.trk3Offset =  0;
		this.trk3LrcParity = "";
	}

	public String getCoercivity() {
		return coercivity;
	}

	public String getEncodingType() {
		return encodingType;
	}

	public boolean getIsMagOnly() {
		return magOnly;
	}

	/**
	 * A TrackNumber constant other than Track1 to Track3 matches no case and returns 0, and a null
	 * track throws NullPointerException from the switch.
	 */
	public int getLeadingZeros(TrackNumber track){
		int val = 0;
		switch(track){
		case Track1:
			val = this.trk1LeadingZeros;
			break;
		case Track2:
			val = this.trk2LeadingZeros;
			break;
		case Track3:
			val = this.trk3LeadingZeros;
			break;
		}
		return val;
	}

	/**
	 * A track that matches no case returns the empty string, which is the same as a track whose
	 * LRC parity was never set.
	 */
	public String getLrcParity(TrackNumber track) {
		String val = "";
		
		switch(track){
		case Track1:
			val = this.trk1LrcParity;
			break;
		case Track2:
			val = this.trk2LrcParity;
			break;
		case Track3:
			val = this.trk3LrcParity;
			break;
		}
		return val;
		
	}
	/**
	 * A track that matches no case returns 0, so it can't be told apart from a track whose offset
	 * is still the default.
	 */
	public int getOffset(TrackNumber track){
		int val = 0;
		
		switch(track){
		case Track1:
			val = this.trk1Offset;
			break;
		case Track2:
			val = this.trk2Offset;
			break;
		case Track3:
			val = this.trk3Offset;
			break;
		}
		return val;
	}
	
	/**
	 * Returns the numeric value of the stored CardSide rather than the enum, and throws
	 * NullPointerException if the constructor was given a null side.
	 */
	public int getSide() {
		return this.magSide.getValue();
	}

	public String getTrack1() {
		return track1;
	}
	public String getTrack1EncodingType() {
		return trk1EncodingType;
	}
	
	public String getTrack2() {
		return track2;
	}
	public String getTrack2EncodingType() {
		return trk2EncodingType;
	}
	public String getTrack3() {
		return track3;
	}
	public String getTrack3EncodingType() {
		return trk3EncodingType;
	}
	
	public int getTrk1CharBits() {
		return trk1CharBits;
	}

	public String getTrk1CharParity() {
		return trk1CharParity;
	}	

	public String getTrk1DataFormat() {
		return trk1DataFormat;
	}

	public int getTrk1Density() {
		return track1Density;
	}

	public String getTrk1End() {
		return trk1End;
	}

	/**
	 * Reads trk1Format, which is a separate field from trk1DataFormat returned by
	 * getTrk1DataFormat.
	 */
	public String getTrk1SSFormat() {
		return trk1Format;
	}

	public String getTrk1Start() {
		return trk1Start;
	}

	public int getTrk2CharBits() {
		return trk2CharBits;
	}

	public String getTrk2CharParity() {
		return trk2CharParity;
	}	
	
	public String getTrk2DataFormat() {
		return trk2DataFormat;
	}

	public int getTrk2Density() {
		return track2Density;
	}

	public String getTrk2End() {
		return trk2End;
	}
	
	public String getTrk2SSFormat() {
		return trk2Format;
	}

	public String getTrk2Start() {
		return trk2Start;
	}

	public int getTrk3CharBits() {
		return trk3CharBits;
	}

	public String getTrk3CharParity() {
		return trk3CharParity;
	}	
	
	public String getTrk3DataFormat() {
		return trk3DataFormat;
	}

	public int getTrk3Density() {
		return track3Density;
	}

	public String getTrk3End() {
		return trk3End;
	}
	
	public String getTrk3SSFormat() {
		return trk3Format;
	}

	public String getTrk3Start() {
		return trk3Start;
	}	

	public boolean getVerification() {
		return verifyMag;
	}
	
	/**
	 * No range check is done, and a track that matches no case is ignored without error, so the
	 * call changes nothing.
	 */
	public void setLeadingZeros(TrackNumber track, int val){
		switch(track){
		case Track1:
			this.trk1LeadingZeros = val;
			break;
		case Track2:
			this.trk2LeadingZeros = val;
			break;
		case Track3:
			this.trk3LeadingZeros = val;
			break;			
		}
	}


	/**
	 * Stores the string as given, with no check, in the field that getLrcParity returns for the
	 * same track.
	 */
	public void setLrcParity(TrackNumber track, String systemString) {
		switch(track){
		case Track1:
			this.trk1LrcParity = systemString;
			break;
		case Track2:
			this.trk2LrcParity = systemString;
			break;
		case Track3:
			this.trk3LrcParity = systemString;
			break;			
		}
		
	}

	/**
	 * Like setLeadingZeros, this accepts any int and ignores a track that matches no case.
	 */
	public void setOffset(TrackNumber track, int offset){
		switch(track){
		case Track1:
			this.trk1Offset = offset;
			break;
		case Track2:
			this.trk2Offset = offset;
			break;
		case Track3:
			this.trk3Offset = offset;
			break;			
		}
	}

	/**
	 * Replaces the default of 7 with no validation, and the per-track setters below do the same
	 * for their own fields.
	 */
	public void setTrk1CharBits(int charBits) {
		this.trk1CharBits = charBits;
	}


	public void setTrk1CharParity(String trk1CharParity) {
		this.trk1CharParity = trk1CharParity;
	}

	public void setTrk1End(String trk1End) {
		this.trk1End = trk1End;
	}

	public void setTrk1SSFormat(String trk1Format) {
		this.trk1Format = trk1Format;
	}

	public void setTrk1Start(String trk1Start) {
		this.trk1Start = trk1Start;
	}
	
	public void setTrk2CharBits(int charBits) {
		this.trk2CharBits = charBits;
	}


	public void setTrk2CharParity(String trk2CharParity) {
		this.trk2CharParity = trk2CharParity;
	}

	public void setTrk2End(String trk2End) {
		this.trk2End = trk2End;
	}

	public void setTrk2SSFormat(String trk2Format) {
		this.trk2Format = trk2Format;
	}

	public void setTrk2Start(String trk2Start) {
		this.trk2Start = trk2Start;
	}

	public void setTrk3CharBits(int charBits) {
		this.trk3CharBits = charBits;
	}


	public void setTrk3CharParity(String trk3CharParity) {
		this.trk3CharParity = trk3CharParity;
	}

	public void setTrk3End(String trk3End) {
		this.trk3End = trk3End;
	}

	public void setTrk3SSFormat(String trk3Format) {
		this.trk3Format = trk3Format;
	}

	public void setTrk3Start(String trk3Start) {
		this.trk3Start = trk3Start;
	}	
}
