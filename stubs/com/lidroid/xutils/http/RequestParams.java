// Stands in for xUtils 2's RequestParams: the headers, query string and body (form, multipart or entity) of a request.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private final String charset;
    private final List<String[]> headers = new ArrayList<String[]>();
    private final Map<String, String> queryStringParams = new LinkedHashMap<String, String>();
    private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
    private HttpEntity bodyEntity;

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void setHeader(String name, String value) {
        for (Iterator<String[]> it = headers.iterator(); it.hasNext(); ) {
            if (it.next()[0].equalsIgnoreCase(name)) {
                it.remove();
            }
        }
        addHeader(name, value);
    }

    public void addQueryStringParameter(String name, String value) {
        // A repeated name replaces the earlier value here; xUtils keeps each pair in a list and
        // sends them all, and its getQueryStringParams returns that list.
        queryStringParams.put(name, value);
    }

    public Map<String, String> getQueryStringParams() {
        return queryStringParams;
    }

    public void addBodyParameter(String name, String value) {
        // As with query parameters, a repeated body name keeps only its last value, unlike xUtils.
        bodyParams.put(name, value);
    }

    /** A file part: the body is then sent as multipart/form-data. */
    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    /** The whole body; body and file parameters are then not sent. */
    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /** Opens (without connecting) a connection to url with the query string appended, the method and the headers. */
    public HttpURLConnection open(HttpRequest.HttpMethod method, String url) throws IOException {
        if (!queryStringParams.isEmpty()) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + encode(queryStringParams);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method.name());
        conn.setConnectTimeout(15000);
        for (String[] header : headers) {
            conn.addRequestProperty(header[0], header[1] == null ? "" : header[1]);
        }
        return conn;
    }

    /** Writes the body, if any; its Content-Type is set unless a header gave one. */
    public void writeBody(HttpURLConnection conn) throws IOException {
        String boundary = "----xutils" + System.currentTimeMillis();
        String type;
        if (bodyEntity != null) {
            type = bodyEntity.getContentType() == null ? null : bodyEntity.getContentType().getValue();
        } else if (!fileParams.isEmpty()) {
            type = "multipart/form-data; boundary=" + boundary;
        } else if (!bodyParams.isEmpty()) {
            type = "application/x-www-form-urlencoded; charset=" + charset;
        } else {
            return;
        }
        if (type != null && conn.getRequestProperty("Content-Type") == null) {
            conn.setRequestProperty("Content-Type", type);
        }
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        try {
            if (bodyEntity != null) {
                bodyEntity.writeTo(out);
            } else if (!fileParams.isEmpty()) {
                writeMultipart(out, boundary);
            } else {
                out.write(encode(bodyParams).getBytes(charset));
            }
        } finally {
            out.close();
        }
    }

    private void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (Map.Entry<String, String> param : bodyParams.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                    + valueOf(param.getValue()) + "\r\n").getBytes(charset));
        }
        byte[] buffer = new byte[8192];
        for (Map.Entry<String, File> param : fileParams.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                    + "\"; filename=\"" + param.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
            InputStream in = new FileInputStream(param.getValue());
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes(charset));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(charset));
    }

    private String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), charset))
                    .append('=').append(URLEncoder.encode(valueOf(param.getValue()), charset));
        }
        return sb.toString();
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
