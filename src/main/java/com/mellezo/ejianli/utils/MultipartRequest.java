/*
 * Builds the whole multipart body in memory when Volley asks for it: each text parameter becomes a
 * part, then each file is copied into a part under the shared file field name, and a closing
 * delimiter ends the body. The same boundary string is used in the Content-Type header and in the
 * body, so the server can split the parts. The reply bytes are decoded using the response's
 * charset, falling back to UTF-8, and handed to the listener on delivery.
 */
package com.mellezo.ejianli.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Volley 的 multipart/form-data 上传请求(POST)：文本参数加同名的多个文件，返回响应文本。
 * 请求头(如 Authorization)由调用者重写 getHeaders 加上。
 */
public class MultipartRequest extends Request<String> {

    /**
     * Computed once when the class loads and shared by every request; per the multipart rules it
     * must not appear inside any part's content.
     */
    private static final String BOUNDARY = "----ejianli" + System.currentTimeMillis();

    private final Response.Listener<String> mListener;
    private final String mFilePartName;
    private final List<File> mFiles;
    /**
     * May be null, like mFiles; getBody then skips that section.
     */
    private final Map<String, String> mParams;

    public MultipartRequest(String url, Response.ErrorListener errorListener,
                            Response.Listener<String> listener, String filePartName,
                            List<File> files, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mFilePartName = filePartName;
        mFiles = files;
        mParams = params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (mParams != null) {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    // Each part is "--boundary" and CRLF, its header lines, a blank line, then the
                    // content and a CRLF.
                    write(bos, "--" + BOUNDARY + "\r\n");
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
                    write(bos, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                    // A null value is written as the text "null".
                    write(bos, entry.getValue() + "\r\n");
                }
            }
            if (mFiles != null) {
                for (File file : mFiles) {
                    // Guessed from the extension, e.g. a.jpg gives image/jpeg; an unknown
                    // extension falls back to application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    write(bos, "--" + BOUNDARY + "\r\n");
                    write(bos, "Content-Disposition: form-data; name=\"" + mFilePartName
                            + "\"; filename=\"" + file.getName() + "\"\r\n");
                    write(bos, "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                    // The file's bytes are copied raw in 8 KB blocks, so the whole file ends up in
                    // memory with the rest of the body.
                    InputStream in = new FileInputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    in.close();
                    // CRLF after the data separates it from the next boundary line.
                    write(bos, "\r\n");
                }
            }
            // The closing delimiter has two extra dashes and marks the end of the body.
            write(bos, "--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
            // Any read error aborts building the body as an unchecked exception.
            throw new RuntimeException(e);
        }
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String text) throws IOException {
        // Header lines, names and values are all UTF-8 encoded, so Chinese file names and values
        // go out as UTF-8 bytes.
        bos.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String result;
        try {
            // Uses the charset from the Content-Type response header, or UTF-8 when none is given.
            result = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the platform default.
            result = new String(response.data);
        }
        // Cache entry is built from the response headers.
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley delivers this on the main thread by default.
        mListener.onResponse(response);
    }
}
