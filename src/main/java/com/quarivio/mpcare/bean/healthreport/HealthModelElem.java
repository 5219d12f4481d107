/*
 * Serializable text holder for one model entry: id, level, name and content.
 */
package com.quarivio.mpcare.bean.healthreport;

import java.io.Serializable;

public class HealthModelElem implements Serializable{
	public String modelId;
	public String level;
	public String modelName;
	public String content;

}
