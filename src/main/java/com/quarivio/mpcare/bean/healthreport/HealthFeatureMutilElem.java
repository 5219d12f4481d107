/*
 * Groups seven HealthFeatureElem values in fields named by Chinese labels, with no behaviour of
 * its own.
 */
package com.quarivio.mpcare.bean.healthreport;

public class HealthFeatureMutilElem {
	public HealthFeatureElem 心泵功能;
	public HealthFeatureElem 脉搏节律;
	public HealthFeatureElem 动脉弹性;
	public HealthFeatureElem 心舒功能;
	public HealthFeatureElem 心肌功能;
	public HealthFeatureElem 心缩功能;
	public HealthFeatureElem 动脉血压;
}
