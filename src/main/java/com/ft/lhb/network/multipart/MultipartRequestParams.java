package com.ft.lhb.network.multipart;

import android.os.SystemClock;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;

/**
 * This class is used to help on setting http request parameters. You can set
 * parameters as string or stream. Entries with a null key are ignored by
 * {@link #putFile(String, InputStream, String, String)} and
 * {@link #putText(String, String)}.
 * 
 */
public class MultipartRequestParams {

	protected final ConcurrentHashMap<String, String> textParams = new ConcurrentHashMap<String, String>();
	protected final ConcurrentHashMap<String, FileWrapper> fileParams = new ConcurrentHashMap<String, FileWrapper>();
	protected final ConcurrentHashMap<String, List<FileWrapper>> fileListParams = new ConcurrentHashMap<String, List<FileWrapper>>();

	/**
	 * Text parts are written first, then each file list, then single files. isLast marks the final
	 * part of each group, not of the whole body.
	 */
	public HttpEntity buildEntity() {
		MultipartEntity entity = new MultipartEntity();

		// text param
		for (ConcurrentHashMap.Entry<String, String> entry : textParams
				.entrySet()) {
			entity.addTextPart(entry.getKey(), entry.getValue());
		}

		// file list param
		if (!fileListParams.isEmpty()) {
			// A list with zero files adds no parts for its key.
			for (ConcurrentHashMap.Entry<String, List<FileWrapper>> entry : fileListParams
					.entrySet()) {
				String key = entry.getKey();
				List<FileWrapper> listFiles = entry.getValue();
				int size = listFiles.size();
				for (int i = 0; i < size; i++) {
					FileWrapper file = listFiles.get(i);
					// For a list of 3 files, only index 2 gets isLast true.
					boolean isLast = (i + 1 == size);
					if (file.contentType != null) {
						entity.addFilePart(key, file.getFileName(), file.stream,
								file.contentType, isLast);
					} else {
						entity.addFilePart(key, file.getFileName(), file.stream, isLast);
					}
				}
			}
		}

		// file param
		if (!fileParams.isEmpty()) {
			int index = 0;
			// lastIndex counts every entry, including ones skipped for a null stream, so a skipped
			// last entry leaves no part marked last.
			int lastIndex = fileParams.entrySet().size() - 1;
			for (ConcurrentHashMap.Entry<String, FileWrapper> entry : fileParams
					.entrySet()) {
				FileWrapper file = entry.getValue();
				if (null != file.stream) {
					boolean isLast = (index == lastIndex);
					if (file.contentType != null) {
						entity.addFilePart(entry.getKey(), file.getFileName(),
								file.stream, file.contentType, isLast);
					} else {
						entity.addFilePart(entry.getKey(), file.getFileName(),
								file.stream, isLast);
					}
				}

				// Counts every entry, so index stays in step with lastIndex even when an entry is
				// skipped.
				++index;
			}
		}

		return entity;
	}

	/**
	 * Adds a file to the request.
	 * 
	 * @param key
	 *            the key name for the new param.
	 * @param stream
	 *            the raw input stream for the new param.
	 * @param fileName
	 *            the file name for the the param.
	 * @param contentType
	 *            the content type for the new param.
	 */
	public void putFile(String key, InputStream stream, String fileName,
			String contentType) {
		// A null key or stream is dropped silently. A repeated key replaces the earlier file.
		if (key != null && stream != null) {
			fileParams
					.put(key, new FileWrapper(stream, fileName, contentType));
		}
	}

	/**
	 * Adds a string to the request.
	 * 
	 * @param key
	 *            the key name for the new param.
	 * @param value
	 *            the string value of new param.
	 */
	public void putText(String key, String value) {
		// A null key or value is dropped. A repeated key keeps only the last value.
		if (key != null && value != null) {
			textParams.put(key, value);
		}
	}

	private static class FileWrapper {
		public InputStream stream;
		public String fileName;
		public String contentType;

		public FileWrapper(InputStream stream, String fileName,
				String contentType) {
			this.stream = stream;
			this.fileName = fileName;
			this.contentType = contentType;
		}

		public String getFileName() {
			if (fileName != null) {
				return fileName;
			} else {
				// With no name given, a name such as "123456.jpg" is made from uptime, so it
				// changes on each call and each body build.
				return SystemClock.uptimeMillis() + ".jpg";
			}
		}
	}

}
