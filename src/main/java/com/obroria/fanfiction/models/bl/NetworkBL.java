/*
 * Wraps one shared Apache HttpClient for the app's GET and form-POST requests and returns response
 * bodies as strings. getInstance creates the single instance lazily; its client uses a thread-safe
 * connection manager and a fixed desktop-browser user agent. The request methods build a GET or a
 * url-encoded POST whose fields come from the keys of a Rhino NativeObject, attach an optional
 * cookie header, and read the body through convertStreamToString. An IOException is printed and
 * turned into an empty string or null rather than thrown.
 */
package com.obroria.fanfiction.models.bl;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.mozilla.javascript.NativeObject;

public class NetworkBL {

    private static NetworkBL instance = null;
    /**
     * Shared by all requests and created once in the constructor.
     */
    HttpClient httpClient = null;


    /**
     * private constructor to implement singleton.
     */
    private NetworkBL() {
        httpClient = getThreadSafeClient();
        // Every request from this client carries this user agent.
        httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.101 Safari/537.36");
    }

    /**
     * Builds a client backed by a thread-safe connection manager.
     * @return the thread-safe client
     */
    private DefaultHttpClient getThreadSafeClient() {
        // The first client only supplies its default parameters and scheme registry; the returned
        // client reuses both with a ThreadSafeClientConnManager, so several threads can issue
        // requests over it.
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
        return client;
    }

    /**
     * this function is responsible for creating the singleton instance if needed.
     * @return the singleton instance
     */
    public static NetworkBL getInstance() {

        // Created on first use; later calls return the same instance and therefore the same
        // client.
        if (instance == null) {
            instance = new NetworkBL();
        }
        return instance;
    }

    /**
     * Sends a GET and returns the body text, or sends a form POST and returns "true" for status
     * 200 and "false" for any other status. Any requestType other than "GET" is treated as POST,
     * and for POST httpParam must be a NativeObject.
     */
    public String executeHTTPRequest(String url, String requestType, Object httpParam, String cookie, Object headers) {

        try {

            String result = "";

            if (requestType.equals("GET")) {

                // Only spaces are escaped, for example "a b" becomes "a%20b"; other unsafe
                // characters must already be encoded or HttpGet rejects the URL.
                url = url.replace(" ", "%20");
                HttpGet httpGet = new HttpGet(url);
                // A null or empty cookie sends the request without a Cookie header.
                if (cookie != null && !cookie.isEmpty()) {
                    httpGet.setHeader("Cookie", cookie);
                }
                HttpResponse response = httpClient.execute(httpGet);

                HttpEntity httpEntity = response.getEntity();
                InputStream inputStream = httpEntity.getContent();
                result = convertStreamToString(inputStream);

            } else {

                HttpPost httpPost = new HttpPost(url);

                if (cookie != null && !cookie.isEmpty()) {
                    httpPost.setHeader("Cookie", cookie);
                }
                //url encoded post name value pairs
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(((NativeObject)httpParam).keySet().size());

                // Each key becomes a form field whose value is the toString of its entry, for
                // example {user: "a", page: "2"} gives user=a&page=2.
                Set<Object> keyset =  ((NativeObject)httpParam).keySet();
                Iterator<Object> iterator = keyset.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    nameValuePairs.add(new BasicNameValuePair(key, ((NativeObject)httpParam).get(key).toString()));
                }

                HttpEntity parametersEntity = new UrlEncodedFormEntity(nameValuePairs);
                httpPost.setEntity(parametersEntity);

                HttpResponse response = httpClient.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();

                // consume and close the response body
                convertStreamToString(response.getEntity().getContent());
                Log.i("statusCode", "" + statusCode);

                // Only status 200 counts as success; for example, a 201 or a 204 yields "false".
                result = statusCode == HttpStatus.SC_OK ? "true" : "false" ;
            }

            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after an IOException, so callers can't tell a failed GET from an empty
        // body; for POST, "" means the request failed before any status arrived.
        return "";
    }

    /**
     * GETs a page with cache-control max-age=0 and no cookie, returning the body. A requestType
     * other than "GET", or an IOException, gives null.
     */
    public String executeHTTPRequestForStoryReview(String url, String requestType, Object httpParam, String cookie, Object headers) {

        try {


            if (requestType.equals("GET")) {

                url = url.replace(" ", "%20");
                HttpGet httpGet = new HttpGet(url);
                // Asks any cache on the way to revalidate rather than serve a stored copy.
                httpGet.setHeader("cache-control", "max-age=0");

                HttpResponse response = httpClient.execute(httpGet);

                HttpEntity httpEntity = response.getEntity();
                InputStream inputStream = httpEntity.getContent();
                return convertStreamToString(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Posts url-encoded form fields the way a browser's XMLHttpRequest would, with the given
     * cookie and the story link as referer, and returns the response body whatever the status; an
     * IOException gives "".
     */
    public String executeHTTPPostForHtml(String url, Object httpParam, String cookie, String storylink) {

        try {

            HttpPost httpPost = new HttpPost(url);

            if (cookie != null && !cookie.isEmpty()) {
                httpPost.setHeader("Cookie", cookie);
            }

            httpPost.addHeader("x-requested-with", "XMLHttpRequest");
            httpPost.addHeader("origin", "https://m.fanfiction.net");
            httpPost.addHeader("referer", storylink);
            httpPost.addHeader("content-type", "application/x-www-form-urlencoded; charset=UTF-8");

            //url encoded post name value pairs
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(((NativeObject)httpParam).keySet().size());

            Set<Object> keyset =  ((NativeObject)httpParam).keySet();
            Iterator<Object> iterator = keyset.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                nameValuePairs.add(new BasicNameValuePair(key, ((NativeObject)httpParam).get(key).toString()));
            }

            HttpEntity parametersEntity = new UrlEncodedFormEntity(nameValuePairs);
            httpPost.setEntity(parametersEntity);

            HttpResponse response = httpClient.execute(httpPost);

            return convertStreamToString(response.getEntity().getContent());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * this method is responsible for converting the input
     * stream into a string.
     * @param inputStream stream to read, closed afterwards
     * @return the stream content, one line per line break
     * @throws IOException when the stream breaks off, so a cut-off body is never taken as whole
     */

    public String convertStreamToString(InputStream inputStream) throws IOException {
        // No charset is given to InputStreamReader, so the bytes are decoded with the platform
        // default.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                // readLine drops each line terminator, so "\n" is added back; "\r\n" input comes
                // back as "\n", and any non-empty result ends with "\n".
                stringBuilder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The stream is closed whether reading succeeded or not; a failure to close is only
            // printed.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

}
