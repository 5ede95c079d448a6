/*
 * Receives an upload's outcome: the parsed result, or a NetError.
 */
package com.ft.lhb.network.multipart;

public interface UpLoadCallBack<T> {
	public void onSuccess(T obj);

	public void onError(NetError error);
}
