/*
 * Serializable holder for one detail item: a numeric level and id, plus name, value, unit,
 * definition and range as text.
 */
package com.quarivio.mpcare.bean.healthreport;

import java.io.Serializable;

public class HealthDetailValueItem implements Serializable{
	public int healthLevel;
	public String itemName;
	public int itemId;
	public String testValue;
	public String unit;
	public String abbreviate;
	public String define;
	public String rationalRange;

}
