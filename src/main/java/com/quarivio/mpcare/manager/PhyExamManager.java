/*
 * Sends pulse test results to the SDK backend and fetches reports and advice about them.
 * saveReport is a blocking Apache HttpClient POST that returns the response body. The other
 * methods queue Volley requests that report back through the listeners passed to them. Every
 * request carries the same set of headers built from SDKTool, including the service key, the
 * secret and the organization ID. The member ID sent with a report is whatever AccountManager.user
 * last stored in BaseActivity, so registration must succeed before reports are saved.
 */
package com.quarivio.mpcare.manager;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.quarivio.mpcare.app.ErrorCode;
import com.quarivio.mpcare.bean.result.StringResult;
import com.quarivio.mpcare.common.util.DebugUtil;
import com.quarivio.mpcare.common.util.SDKTool;
import com.quarivio.mpcare.common.util.SystemTools;
import com.quarivio.mpcare.module.http.GsonRequest;
import com.quarivio.mpcare.module.http.RequestManager;

import com.quarivio.mpcare.module.http.Url;
import com.quarivio.mpcare.ui.activity.base.BaseActivity;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class PhyExamManager {

	private static PhyExamManager mManager;

	private PhyExamManager() {
	}

	/**
	 * Created on the first call and reused after that.
	 */
	public static PhyExamManager getInstance() {
		if (mManager == null) {
			mManager = new PhyExamManager();
		}
		return mManager;
	}

	/**
	 * 提交测试结果
	 */
	public String saveReport(String testInfo, String warveInfo, String height,
			String weight, String age, String gender, String deviceCode) {
		// Each call builds its own client and shuts down its connection manager in the finally
		// block, so no connections outlive the call.
		HttpClient httpClient = getNewHttpClient();
		HttpPost httpRequest = new HttpPost(Url.formatSDKUrl("pulse/saveReport"));

		// 使用POST方法
		httpRequest.addHeader("Accept-Encoding", "identity");
		httpRequest.addHeader("Accept-Charset", "UTF-8,*;q=0.5");
		httpRequest.addHeader("Cache-Control", "no-cache");
		httpRequest.addHeader("Accept-Language", SDKTool.getLanguage());
		httpRequest.addHeader("App-Version", "Android-SDK_v"
				+ SDKTool.getVersion());
		httpRequest.addHeader("Service-Key", SDKTool.getSdkKey());
		httpRequest.addHeader("Service-Secret", SDKTool.getSdkSecret());
		httpRequest.addHeader("Organization-ID", SDKTool.getOrganizationID());
		
		// Test and waveform data are combined into one JSON string, with an empty third argument,
		// and sent as the resultjson field.
		String reportResult = SystemTools.getReportResultJson(testInfo,
				warveInfo, "");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The server ties the report to this ID; it is whatever value BaseActivity holds at the
		// time of the call.
		list.add(new BasicNameValuePair("memberId",
				BaseActivity.getThirdId()));
		list.add(new BasicNameValuePair("height", height));
		list.add(new BasicNameValuePair("weight", weight));
		list.add(new BasicNameValuePair("age", age));
		list.add(new BasicNameValuePair("gender", gender));
		list.add(new BasicNameValuePair("deviceCode", deviceCode));
		list.add(new BasicNameValuePair("resultjson", reportResult));
		try {
			HttpEntity httpEntity = new UrlEncodedFormEntity(list, "UTF-8");
			httpRequest.setEntity(httpEntity);

			// Runs synchronously on the calling thread; Android throws
			// NetworkOnMainThreadException if this runs on the main thread, so callers must use a
			// worker thread.
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			// Only a 200 status yields the body; any other status, or any exception, makes the
			// method return null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Builds a client that speaks HTTP/1.1 with UTF-8 content, plain sockets on port 80 and the
	 * default SSL socket factory on port 443, over a thread-safe connection manager; if setup
	 * throws, a default client is returned instead.
	 */
	private static HttpClient getNewHttpClient() {
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}
	
	public int getReportItem(Context mcontext,
			Response.Listener<String> listener,
			Response.ErrorListener errlistener, final String reportId) {
		// Only logs the endpoint URL; the POST body carries just reportId.
		DebugUtil.printInfo(Url.formatSDKUrl("pulse/getReportItem"));
		StringRequest request = new StringRequest(Request.Method.POST,  Url.formatSDKUrl("pulse/getReportItem"),
				listener, errlistener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headersMap = new HashMap<String, String>();
				headersMap.put("Accept-Encoding", "identity");
				headersMap.put("Accept-Charset", "UTF-8,*;q=0.5");
				headersMap.put("Cache-Control", "no-cache");
				headersMap.put("Accept-Language", SDKTool.getLanguage());
				headersMap.put("App-Version", "Android-SDK_v"
						+ SDKTool.getVersion());
				headersMap.put("Service-Key", SDKTool.getSdkKey());
				headersMap.put("Service-Secret", SDKTool.getSdkSecret());
				headersMap.put("Organization-ID", SDKTool.getOrganizationID());
				return headersMap;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("reportId", reportId);
				DebugUtil.printInfo(paramsMap.toString());
				return paramsMap;
			}

			@Override
			public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
				// The policy passed in is ignored and replaced with a 25-second timeout and
				// Volley's default retry count and backoff, so any policy the queue or a caller
				// sets is overridden.
				return super.setRetryPolicy(new DefaultRetryPolicy(25000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			}
		};
		RequestManager.getRequestQueue().add(request);
		// Returns success once the request is queued; the report text arrives as a raw String in
		// listener.
		return ErrorCode.ERROR_CODE_SUCCESS;
	}

	
	/**
	 * Same headers, parameters and timeout as getReportItem, but sent to the getReport endpoint.
	 */
	public int getReport(Context mcontext,
			Response.Listener<String> listener,
			Response.ErrorListener errlistener, final String reportId) {
		DebugUtil.printInfo(Url.formatSDKUrl("pulse/getReport"));
		StringRequest request = new StringRequest(Request.Method.POST,  Url.formatSDKUrl("pulse/getReport"),
				listener, errlistener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headersMap = new HashMap<String, String>();
				headersMap.put("Accept-Encoding", "identity");
				headersMap.put("Accept-Charset", "UTF-8,*;q=0.5");
				headersMap.put("Cache-Control", "no-cache");
				headersMap.put("Accept-Language", SDKTool.getLanguage());
				headersMap.put("App-Version", "Android-SDK_v"
						+ SDKTool.getVersion());
				headersMap.put("Service-Key", SDKTool.getSdkKey());
				headersMap.put("Service-Secret", SDKTool.getSdkSecret());
				headersMap.put("Organization-ID", SDKTool.getOrganizationID());
				return headersMap;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("reportId", reportId);
				DebugUtil.printInfo(paramsMap.toString());
				return paramsMap;
			}

			@Override
			public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
				return super.setRetryPolicy(new DefaultRetryPolicy(25000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			}
		};
		RequestManager.getRequestQueue().add(request);
		return ErrorCode.ERROR_CODE_SUCCESS;
	}
	
	
	/**
	 * Requests advice for one test item; level is sent as its decimal string, so 3 becomes "3".
	 */
	public int getAdviceByItem(
			Response.Listener<String> listener,
			Response.ErrorListener errlistener, final String abbreviate, final int level, final String bloodPressure) {
		DebugUtil.printInfo(Url.formatSDKUrl("pulse/getAdviceByItem"));
		StringRequest request = new StringRequest(Request.Method.POST,
				Url.formatSDKUrl("pulse/getAdviceByItem"), listener, errlistener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headersMap = new HashMap<String, String>();
				headersMap.put("Accept-Encoding", "identity");
				headersMap.put("Accept-Charset", "UTF-8,*;q=0.5");
				headersMap.put("Cache-Control", "no-cache");
				headersMap.put("Accept-Language", SDKTool.getLanguage());
				headersMap.put("App-Version", "Android-SDK_v"
						+ SDKTool.getVersion());
				headersMap.put("Service-Key", SDKTool.getSdkKey());
				headersMap.put("Service-Secret", SDKTool.getSdkSecret());
				headersMap.put("Organization-ID", SDKTool.getOrganizationID());
				return headersMap;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("abbreviate", abbreviate);
				// Concatenating with "" turns the int into the form value the parameter map needs.
				paramsMap.put("level", "" + level);
				paramsMap.put("bloodPressure", bloodPressure);
				DebugUtil.printInfo(paramsMap.toString());
				return paramsMap;
			}

			@Override
			public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
				return super.setRetryPolicy(new DefaultRetryPolicy(25000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			}
		};
		RequestManager.getRequestQueue().add(request);
		return ErrorCode.ERROR_CODE_SUCCESS;
	}
	
	/**
	 * Calls the same endpoint as getAdviceByItem but lets GsonRequest parse the reply into
	 * StringResult. It sets no headers or retry policy of its own and returns no status code.
	 */
	public void getWriterByItem(Response.Listener<StringResult> listener,
			Response.ErrorListener errlistener, final String abbreviate, final int level, final String bloodPressure)
	{
		GsonRequest<StringResult> request =
				new GsonRequest<StringResult>(
						Request.Method.POST, Url.formatSDKUrl("pulse/getAdviceByItem"),
						StringResult.class, listener, errlistener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Adds the three fields to the map that GsonRequest's own getParams supplies, so
				// any base parameters it adds are kept.
				Map<String, String> paramsMap = super.getParams();
				paramsMap.put("abbreviate", abbreviate);
				paramsMap.put("level", "" + level);
				paramsMap.put("bloodPressure", bloodPressure);
				return paramsMap;
			}
		};
		RequestManager.getRequestQueue().add(request);
	}
	

}
