/*
 * Reads an InputStream fully, either as raw bytes or as text.
 */
package com.ft.lhb.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConvertUtils {
	/**
	 * Copies in 100-byte chunks until read returns 0 or -1. The stream is left open for the
	 * caller.
	 */
	public static byte[] toByteArray(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] b = new byte[100];
		int n = 0;
		while ((n = inputStream.read(b, 0, 100)) > 0) {
			byteArrayOutputStream.write(b, 0, n);
		}
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Line separators are dropped, so "a\nb" comes back as "ab". Decoding uses the platform
	 * default charset. The stream is always closed, and on a read error the text gathered so far
	 * is returned.
	 */
	public static String readStreamToString(InputStream inputStream) {
		BufferedReader bf = new BufferedReader(new InputStreamReader(
				inputStream));
		String line = null;
		StringBuilder sbder = new StringBuilder();
		try {
			while ((line = bf.readLine()) != null) {
				sbder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sbder.toString();
	}

}
