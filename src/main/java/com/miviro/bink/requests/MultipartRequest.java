/*
 * Uploads one file as a multipart POST and delivers the server's JSON reply. The constructor sets
 * a no-retry policy and configures the entity builder once: a single "fileUpload" part with a
 * guessed content type, a fixed boundary and UTF-8. Volley then calls getBodyContentType and
 * getBody, and each of them builds from that same builder, so both use the same boundary. The
 * reply is decoded with the charset from its headers, parsed as a JSONObject and cast to T.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipartRequest<T> extends Request<T> {

    private static final String logTag = AppLogUtil.getTag(MultipartRequest.class);

    private final Response.Listener<T> listener;
    /**
     * Configured once in buildEntity; every later build() reuses those settings and the same file
     * part.
     */
    private final MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
    private final Context context;
    private final File file;

    public MultipartRequest(Context context, String url, File file, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(16000, 0, 1f));  // 16s timeout, no retries for multipart uploads
        this.context = context;
        this.listener = listener;
        this.file = file;
        // Runs after file is assigned, because buildEntity reads it.
        buildEntity();
    }

    private void buildEntity() {
        // The part is labelled by the file's extension, image/png when it tells nothing.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // "photo.jpg" is sent as image/jpeg, while a name whose extension is not recognised, such
        // as "scan.xyz", falls back to image/png.
        entityBuilder.addBinaryBody("fileUpload", file, ContentType.create(type == null ? "image/png" : type), file.getName());
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The boundary is fixed, not random, so the Content-Type header and the body built
        // separately always agree on it.
        entityBuilder.setLaxMode().setBoundary("xx").setCharset(Charset.forName("UTF-8"));
    }

    @Override
    public Map<String, String> getHeaders() {
        // Only Authorization is set here; the multipart Content-Type comes from
        // getBodyContentType.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
        return headers;
    }

    @Override
    public String getBodyContentType() {
        // Builds the entity only to read its Content-Type value, which carries the multipart type
        // and the boundary.
        return entityBuilder.build().getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        // The whole file is written into memory, so the body array is the file's size plus the
        // part headers.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            entityBuilder.build().writeTo(out);
        } catch (IOException e) {
            AppLogUtil.e(logTag, e.getMessage());
            CrashlyticsUtil.logException(logTag, e.getMessage());
            // Volley hands this to the error listener, so no partial body is sent.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // Volley's parseCharset falls back to ISO-8859-1 when the response's Content-Type
            // names no charset.
            JSONObject json = new JSONObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers)));
            // The cast is unchecked, so T must be JSONObject or a supertype of it; otherwise the
            // listener fails with ClassCastException when the reply is delivered.
            result = Response.success((T) json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            AppLogUtil.e(logTag, e.getMessage());
            CrashlyticsUtil.logException(logTag, e.getMessage());
            // Both parse failures become a ParseError, which Volley hands to the error listener
            // passed to the constructor.
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            AppLogUtil.e(logTag, je.getMessage());
            CrashlyticsUtil.logException(logTag, je.getMessage());
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        // Called by Volley with the value that parseNetworkResponse returned on success.
        listener.onResponse(response);
    }
}
