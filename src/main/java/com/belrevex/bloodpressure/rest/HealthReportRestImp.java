/*
 * Sends blood-pressure reports to the server and pages through their history, both authenticated
 * by the token the login calls keep in MCSharePreference under "token". getHistory also writes the
 * server's page count back into the caller's Page.
 */
package com.belrevex.bloodpressure.rest;

import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.MCSharePreference;
import com.belrevex.bloodpressure.core.Page;
import com.belrevex.bloodpressure.core.exception.MCJSONException;
import com.belrevex.bloodpressure.core.http.HTTPInterface;
import com.belrevex.bloodpressure.core.http.Http;
import com.belrevex.bloodpressure.core.json.JsonUtil;
import com.belrevex.bloodpressure.model.healthreport.HealthReport;
import com.belrevex.bloodpressure.model.healthreport.HealthReportRest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthReportRestImp implements HealthReportRest {

	@Override
	public String upload(String report) throws MCException {
		String token = MCSharePreference.getString("token", "");
		try{
			Http.post(HTTPInterface.UPLOAD_BP, new String[] { "token", "bp" }, new Object[] {	token,report });
		}catch(Exception e){
			e.printStackTrace();
			// Any exception from the post, whatever its type, becomes MCJSONException, and the
			// reply body is never read, so a call that does not throw always returns "SUCCESS".
			throw new MCJSONException();
		}
		return "SUCCESS";
	}

	
	@Override
	public List<HealthReport> getHistory(Page page) throws MCException {
		List<HealthReport> list = null;
		String token = MCSharePreference.getString("token", "");
		String result = Http.post(HTTPInterface.GET_BPS, new String[] { "token", "pageIndex", "pageSize" }, new Object[] { token, page.getPageIndex(), page.getPageSize() });
		try {
			JSONObject jObj = new JSONObject(result);
			int pageCount = jObj.getInt("pageCount");
			// A zero or negative count leaves the Page's previous value in place.
			if(pageCount > 0){
				page.setPageCount(pageCount);
			}
			String data = jObj.getString("bps");
			// The method returns null, not an empty list, when "bps" is empty or the literal text
			// "null".
			if(data != null && !data.equals("") && !data.equals("null")){
				list = JsonUtil.toList(data,	HealthReport.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCJSONException();
		}
		return list;
	}


}
