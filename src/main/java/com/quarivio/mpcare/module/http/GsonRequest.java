/*
 * Volley request that sends a fixed set of headers, parses the response body with Gson into the
 * class given at construction, and hands the result to the success listener. Volley calls
 * getHeaders and getParams while sending, then parseNetworkResponse with the raw bytes, and
 * deliverResponse only for a success result. A JSON syntax failure becomes a ParseError that goes
 * to the error listener instead.
 */
package com.quarivio.mpcare.module.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quarivio.mpcare.common.util.DebugUtil;
import com.quarivio.mpcare.common.util.SDKTool;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：用Gson解析返回结果的请求
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson mGson;
    private final Class<T> mClass;
    private final Response.Listener<T> mListener;

    /**
     * Make a request and return a parsed object from JSON.
     * @param url URL of the request to make
     * @param clazz Relevant class object, for Gson's reflection
     */
    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,Response.ErrorListener errorListener ) {
        super(method, url, errorListener);
        this.mClass = clazz;
        this.mListener = listener;
        mGson = new Gson();
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // Whatever policy is passed in is replaced: each attempt waits 25000 ms and one retry is
        // allowed, and with a backoff multiplier of 1.0 the retry's timeout doubles to 50000 ms.
        retryPolicy = new DefaultRetryPolicy(25000, 1, 1.0f);
        return super.setRetryPolicy(retryPolicy);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // An empty map means Volley builds no form-encoded body from params for POST or PUT
        // requests.
        Map<String, String> paramsMap = new HashMap<String, String>();
        return  paramsMap;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Accept-Encoding", "gzip, deflate");
        headerMap.put("Accept-Charset", "UTF-8,*;q=0.5");
        headerMap.put("Cache-Control", "no-cache");
        headerMap.put("Accept-Language", SDKTool.getLanguage());
        headerMap.put("App-Version", "Android-SDK_v" + SDKTool.getVersion());
        headerMap.put("Service-Key", SDKTool.getSdkKey());
        headerMap.put("Service-Secret", SDKTool.getSdkSecret());
        headerMap.put("Organization-ID", SDKTool.getOrganizationID());
        return headerMap;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body bytes are turned into text by RequestManager.getRealString and trimmed
            // before parsing, and the cache entry is built from the response headers.
            String json = RequestManager.getRealString(response.data);
            DebugUtil.printInfo("Response json:" + json);
            return Response.success(mGson.fromJson(json.trim(), mClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            DebugUtil.printInfo("JsonSyntaxException:" + e.getMessage());
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener silently drops the parsed result.
        if(mListener!=null){
            mListener.onResponse(response);
        }
    }
}
