/*
 * Plain mutable holder that pairs an icon id, a display name and an integer identifier, built
 * either empty or with all three values at once.
 */
package com.lorberio.batterycar.entity.local;

public class LocalServicePattern {
	private int patternIconId;
	private String patternName;
	private int pattterIdentification;
	
	/**
	 * The no-arg constructor leaves both ints at 0 and the name null, to be filled later through
	 * the setters.
	 */
	public LocalServicePattern()
	{
		super();
	}
	public LocalServicePattern(int patternIconId, String patternName,
			int pattterIdentification) {
		super();
		this.patternIconId = patternIconId;
		this.patternName = patternName;
		this.pattterIdentification = pattterIdentification;
	}

	public int getPatternIconId() {
		return patternIconId;
	}

	public void setPatternIconId(int patternIconId) {
		this.patternIconId = patternIconId;
	}

	public String getPatternName() {
		return patternName;
	}

	public void setPatternName(String patternName) {
		this.patternName = patternName;
	}

	public int getPattterIdentification() {
		return pattterIdentification;
	}

	public void setPattterIdentification(int pattterIdentification) {
		this.pattterIdentification = pattterIdentification;
	}

}
