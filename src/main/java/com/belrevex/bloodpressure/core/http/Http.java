/*
 * post sends the form as UTF-8 with 15-second connect and read timeouts and reads the whole reply
 * as UTF-8 text. Only then does it parse the JSON envelope. A reply that is not valid JSON, or
 * that lacks an int code, becomes MCJSONException. decode is a separate helper that undoes URL
 * encoding in reply text.
 */
package com.belrevex.bloodpressure.core.http;

import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.exception.MCJSONException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 后台接口的HTTP请求：表单POST，应答为 {"code":0,"data":...}。
 * code为0时返回data的文本，否则抛出 MCException(code)；网络失败抛出 MCException(-1)。
 */
public class Http {

	/**
	 * Milliseconds, applied to both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	public static String post(String url, String[] names, Object[] values) throws MCException {
		String body;
		try {
			StringBuilder form = new StringBuilder();
			// The loop is driven by names, so values must be at least as long. A null value is
			// sent empty, so names {"a","b"} with values {"x y", null} give "a=x+y&b=".
			for (int i = 0; i < names.length; i++) {
				if (i > 0) {
					form.append('&');
				}
				Object value = values[i];
				form.append(URLEncoder.encode(names[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
				// Any status other than 200 is reported exactly like a network failure.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new MCException(-1);
				}
				body = read(conn.getInputStream());
			} finally {
				// Runs on every path, including when the status check throws, so the connection is
				// always released.
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new MCException(-1);
		}
		try {
			JSONObject obj = new JSONObject(body);
			int code = obj.getInt("code");
			if (code != 0) {
				throw new MCException(code);
			}
			// A missing or JSON-null data gives "", and an object or array gives its JSON text.
			return obj.isNull("data") ? "" : obj.get("data").toString();
		} catch (JSONException e) {
			throw new MCJSONException();
		}
	}

	/** 解码应答文本中经URL编码的内容 */
	public static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return text;
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
