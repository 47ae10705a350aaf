/*
 * Sends blocking HTTP requests through OkHttp and returns either the response body text or the
 * status code. GET requests carry their parameters as a query string built by URLEncodedUtils, and
 * POST requests carry them as a form-urlencoded body built by getEncodedParams. Each request
 * method creates a new OkHttpClient, stores it in the static client field and executes the call on
 * the calling thread. The class holds only static members and cannot be instantiated.
 */
package com.melrevio.mobile.android.http;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class RequestServer {
    private static final String CONCAT_PARAMETERS_SYMBOL = "?";
    private static final String ENCODE_UTF8 = "utf-8";
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    private static OkHttpClient client = null;
    static String dataRequest = null;
    /**
     * Media type sent with every POST body: form-urlencoded in UTF-8, which is the format
     * getEncodedParams writes.
     */
    public static final MediaType XML = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private RequestServer() {
    }

    /**
     * Sends a request with no parameters. A POST gets an empty form body because OkHttp's post
     * needs a body. Returns the body text on a 2xx response, or null otherwise.
     */
    public static String makeHttpRequestURL(String url, String method) throws IOException {
        Request request = null;
        String dataRequest = null;
        if ("POST".equals(method)) {
            request = new Request.Builder().url(url).post(RequestBody.create(XML, "")).build();
        } else if ("GET".equals(method)) {
            request = new Request.Builder().url(url).build();
        }
        // A new client is created on every call and replaces the shared static field.
        client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            dataRequest = response.body().string();
        } else {
            // Closing the unread body releases the connection, and the method then returns null.
            response.body().close();
        }
        return dataRequest;
    }

    /**
     * For a GET with pairs (a,"1") and (b,"x y") to url u, the request goes to "u?a=1&b=x+y".
     */
    public static String makeHttpRequest(String url, String method, List<NameValuePair> params) throws IOException {
        Request request = null;
        String dataRequest = null;
        if ("POST".equals(method)) {
            String data = getEncodedParams(params);
            RequestBody body = RequestBody.create(XML, data);
            request = new Request.Builder().url(url).post(body).build();
        } else if ("GET".equals(method)) {
            String paramString = URLEncodedUtils.format(params, ENCODE_UTF8);
            // The separator is appended even when params is empty, so the URL then ends in "?".
            String fullUrl = url + CONCAT_PARAMETERS_SYMBOL + paramString;
            request = new Request.Builder().url(fullUrl).build();
        }
        client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            dataRequest = response.body().string();
        } else {
            response.body().close();
        }
        return dataRequest;
    }

    /**
     * Returns the status of a 2xx response, or 0 for any other status.
     */
    public static int makeHttpRequestgetResponseCode(String url, String method, List<NameValuePair> params) throws IOException {
        Request request = null;
        int status = 0;
        if ("POST".equals(method)) {
            String data = getEncodedParams(params);
            RequestBody body = RequestBody.create(XML, data);
            request = new Request.Builder().url(url).post(body).build();
        } else if ("GET".equals(method)) {
            String paramString = URLEncodedUtils.format(params, ENCODE_UTF8);
            String fullUrl = url + CONCAT_PARAMETERS_SYMBOL + paramString;
            request = new Request.Builder().url(fullUrl).build();
        }
        client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            status = response.code();
        }
        // The body is not read, only released with its connection.
        response.body().close();
        return status;
    }

    /**
     * Names are appended as given, and only values are URL-encoded as UTF-8. For example, [(q,"a
     * b"),(n,"1")] gives "q=a+b&n=1", and an empty list gives "".
     */
    public static String getEncodedParams(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        Iterator<NameValuePair> it = params.iterator();
        while (it.hasNext()) {
            NameValuePair nvp = it.next();
            String key = nvp.getName();
            String value = null;
            String param_value = nvp.getValue();
            try {
                value = URLEncoder.encode(param_value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // "&" goes only between pairs, so the first pair has no leading separator.
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key + "=" + value);
        }
        return sb.toString();
    }
}
