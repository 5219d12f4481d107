/*
 * Holds an int total and a list of string lists, with no behaviour.
 */
package com.quarivio.mpcare.bean.healthreport;

import java.util.List;

public class GraphData {
	public int sum;
	public List<List<String>> score;
}
