package com.ft.lhb.network.multipart;

import com.android.volley.VolleyError;

/**
 * Holds the status code and description of a failed Volley request.
 */
public class NetError extends Exception {
	public int statusCode;
	public String message;

	/**
	 * statusCode stays 0 when the error carries no network response, for example on a timeout.
	 */
	public void fillFrom(VolleyError error) {
		if (error.networkResponse != null)
			statusCode = error.networkResponse.statusCode;
		message = error.toString();
	}
}
