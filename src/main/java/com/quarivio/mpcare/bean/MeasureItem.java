/*
 * Serializable record of one measured value with its unit, reference text and level.
 */
package com.quarivio.mpcare.bean;

import java.io.Serializable;

public class MeasureItem implements Serializable {
	public String name;
	public String unit;
	public String reality;
	public String reference;
	public int    level;
	public String mContext;
	public String bloodPressure; 
	/**
	 * A fixed UID keeps previously serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 3712415536961846173L;
	
}
