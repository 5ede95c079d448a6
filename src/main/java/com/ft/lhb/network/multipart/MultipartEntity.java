/*
 * Adapts an httpmime body to the HttpEntity interface so it can be handed to an HTTP client. Every
 * HttpEntity call goes to a body built from the parts added so far. That body is cached and
 * dropped whenever a part is added, so all parts should be added before the request reads length
 * or content.
 */
package com.ft.lhb.network.multipart;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * multipart/form-data body of text and file parts (built with httpmime). The closing boundary
 * follows the last part added, whatever the isLast flags say.
 */
public class MultipartEntity implements HttpEntity {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * The UTF-8 charset lets field and file names outside ASCII be encoded.
     */
    private final MultipartEntityBuilder builder = MultipartEntityBuilder.create()
            .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF8);
    /**
     * Null until first needed and reset by every add call, so it always reflects all parts added
     * so far.
     */
    private HttpEntity entity;

    public void addTextPart(String key, String value) {
        builder.addTextBody(key, value, ContentType.create("text/plain", UTF8));
        entity = null;
    }

    /**
     * Sends the file with the generic binary type.
     */
    public void addFilePart(String key, String fileName, InputStream fin, boolean isLast) {
        addFilePart(key, fileName, fin, "application/octet-stream", isLast);
    }

    public void addFilePart(String key, String fileName, InputStream fin, String type, boolean isLast) {
        // The stream is read when the body is written, not here, and only once.
        builder.addBinaryBody(key, fin, ContentType.create(type), fileName);
        entity = null;
    }

    private HttpEntity entity() {
        if (entity == null) {
            entity = builder.build();
        }
        return entity;
    }

    @Override
    public boolean isRepeatable() {
        // False once a stream part is added, since that stream cannot be read twice.
        return entity().isRepeatable();
    }

    @Override
    public boolean isChunked() {
        return entity().isChunked();
    }

    @Override
    public long getContentLength() {
        // Returns -1 whenever a stream part is present, because its length is not known ahead; a
        // text-only body gives an exact length.
        return entity().getContentLength();
    }

    @Override
    public Header getContentType() {
        return entity().getContentType();
    }

    @Override
    public Header getContentEncoding() {
        return entity().getContentEncoding();
    }

    @Override
    public InputStream getContent() throws IOException {
        return entity().getContent();
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        entity().writeTo(outstream);
    }

    @Override
    public boolean isStreaming() {
        return entity().isStreaming();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void consumeContent() throws IOException {
        entity().consumeContent();
    }
}
