/*
 * Sends a blocking HTTP request and returns a GURLConnResp that holds either the response body or
 * an error code and message, so checked IO and URL failures come back as data instead of
 * exceptions. An instance holds only its two timeouts and the request method, fixed at
 * construction, so one instance can serve many calls. sendSynchronizedHttpPost opens the
 * connection, writes form-encoded Uri query data or a JSON string as the body, reads the body only
 * on HTTP 200, and disconnects in a finally block. It blocks the calling thread, so the callers
 * shown run it on their own Thread.
 */
package com.nordanix.taxiwatcher;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GURLConnection {

    //region | Members |
    private static final String DEF_CHARSET = "UTF-8";
    private static final int DEF_CONN_TIMEOUT = 10000;   // 10 sec
    private static final int DEF_READ_TIMEOUT = 15000;   // 15 sec
    private static final String DEF_HTTP_PROTOCOL = "POST";
    private final int connectionTimeout;    // in ms
    private final int readTimeout;          // in ms
    private final String protocol;
    //endregion

    //region | Response codes |
    private static final String FILE_UPLOAD_ERR_RESPONSE = "ERROR";
    private static final String FILE_UPLOAD_OK_RESPONSE = "OK";
    //endregion

    //region | Ctor |
    public GURLConnection(final int connTimeout, final int readTimeout, final String protocol) {
        this.connectionTimeout = connTimeout;
        this.readTimeout = readTimeout;
        this.protocol = protocol;
    }

    /**
     * Defaults to a 10 s connect timeout, a 15 s read timeout and POST.
     */
    public GURLConnection() {
        this.connectionTimeout = DEF_CONN_TIMEOUT;
        this.readTimeout = DEF_READ_TIMEOUT;
        this.protocol = DEF_HTTP_PROTOCOL;
    }
    //endregion

    //region | Public methods |
    /**
     * Sends a synchronized http post request to host
     *
     * @param hostUrl
     *            Host which will handle the request (String)
     * @param params
     *            Parameters which will be sent (could also be null); take precedence over jsonData (Uri)
     * @param jsonData
     *            JSON data which will be sent when params is null (could also be null) (String)
     */
    public GURLConnResp sendSynchronizedHttpPost(final String hostUrl, final Uri params, final String jsonData) {
        GURLConnResp resp = new GURLConnResp();
        HttpURLConnection urlConn = null;
        BufferedWriter writer = null;
        OutputStream outputStream = null;
        StringBuilder responseString = new StringBuilder();
        try {
            final URL url = new URL(hostUrl);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setReadTimeout(this.readTimeout);
            urlConn.setConnectTimeout(this.connectionTimeout);
            urlConn.setRequestMethod(this.protocol);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            //Uri params
            String postData = null;
            // A non-null Uri wins even when jsonData is also given; getEncodedQuery yields the
            // form body, e.g. username=a&password=b.
            if (params != null) {
                postData = params.getEncodedQuery();
            } else if (jsonData != null) {
                //JSON object
                postData = jsonData;
                // The JSON content type is set only when the text parses as a JSON object, so
                // "[1,2]" or plain text is still sent, but without that header.
                try {
                    new JSONObject(postData);
                    // set headers
                    urlConn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                } catch (JSONException e) {
                    // not valid JSON, sent without the JSON content type
                }
            }
            //Write post data
            if(postData != null){
                // With neither params nor jsonData there is no body to write, and the connection
                // opens with the connect() call below.
                outputStream = urlConn.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(outputStream, DEF_CHARSET));
                writer.write(postData);
                writer.flush();
                writer.close();
                outputStream.close();
            }
            // When a body was written, getOutputStream has already opened the connection, and this
            // call is then ignored.
            urlConn.connect();
            //Get response
            final int responseCode = urlConn.getResponseCode();
            // Only 200 counts as success; a 201 or 204 becomes ERR_HTTP_ERROR with message "HTTP
            // RESPONSE CODE: 201", and the body is not read.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The response is decoded with the platform default charset, while the request
                // body is encoded with DEF_CHARSET.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                String line;
                // readLine drops line breaks, so a body of "a\nb" is stored as "ab".
                while ((line = reader.readLine()) != null) {
                    responseString.append(line);
                }
                resp.setResponse(responseString.toString());
            }else{
                resp.setError(GURLConnResp.ERR_HTTP_ERROR, "HTTP RESPONSE CODE: " + responseCode, "");
            }
        } catch (final ProtocolException e) {
            // The three specific catches must stay above IOException because each is a subclass of
            // it. The third setError argument carries whatever lines were read before the failure,
            // e.g. part of a body cut off by a read timeout.
            resp.setError(GURLConnResp.ERR_ProtocolException, e.getLocalizedMessage(), responseString.toString());
        } catch (final UnsupportedEncodingException e) {
            resp.setError(GURLConnResp.ERR_UnsupportedEncodingException, e.getLocalizedMessage(), responseString.toString());
        } catch (final MalformedURLException e) {
            resp.setError(GURLConnResp.ERR_MalformedURLException, e.getLocalizedMessage(), responseString.toString());
        } catch (final IOException e) {
            resp.setError(GURLConnResp.ERR_IOException, e.getLocalizedMessage(), responseString.toString());
        } finally {
            // urlConn stays null when the URL is malformed, so there is nothing to disconnect.
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return resp;
    }

    //endregion
}
