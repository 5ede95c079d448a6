/*
 * Sends the fields of a MultipartRequestParams as a multipart HTTP body through Volley and passes
 * the reply, decoded as text, to an UpLoadCallBack. getBody builds the entity once and caches its
 * bytes. getBodyContentType reads the content type from that same entity, so it depends on getBody
 * having run first. Volley failures are wrapped in a NetError before they reach the callback.
 */
package com.ft.lhb.network.multipart;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class MultipartRequest extends Request<String> {

	private MultipartRequestParams params = null;
	private HttpEntity entity = null;
	private byte[] body = null;

	private UpLoadCallBack<String> callback = null;

	public MultipartRequest(int method, MultipartRequestParams params,
			String url, UpLoadCallBack<String> rspcallback) {
		// No Volley error listener is passed, because failures reach the callback through the
		// deliverError override.
		super(method, url, null);
		this.params = params;
		this.callback = rspcallback;
	}

	public MultipartRequest(String url, MultipartRequestParams params,
			UpLoadCallBack<String> callback) {
		this(Method.POST, params, url, callback);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Decodes the bytes with the charset named in the response headers and keeps the
			// response's cache headers as the cache entry.
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(response));
		}
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public void deliverError(VolleyError error) {
		NetError netError = new NetError();
		netError.fillFrom(error);
		callback.onError(netError);
	}

	@Override
	protected void deliverResponse(String response) {
		notifySuccess(response);
	}

	protected void notifySuccess(String response) {
		callback.onSuccess(response);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = super.getHeaders();

		// The empty map from super cannot be added to, so an empty result is swapped for a new
		// HashMap that callers can fill.
		if (headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();

		}
		return headers;
	}

	@Override
	public String getBodyContentType() {
		// entity is assigned only inside getBody.
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() {
		// A retry sends the body built the first time, since the file streams can be read only once.
		if (body != null)
			return body;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (null != params) {
			entity = params.buildEntity();

			try {
				entity.writeTo(bos);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		body = bos.toByteArray();
		return body;
	}

}
