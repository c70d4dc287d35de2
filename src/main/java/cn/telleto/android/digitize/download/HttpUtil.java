/*
 * Performs one blocking HTTP GET or POST with a fresh DefaultHttpClient and returns the response
 * body as a string, or null on any non-200 status or exception.
 */
package cn.telleto.android.digitize.download;

import cn.telleto.android.digitize.tools.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {

    /**
     * POST requests carry no body, so any parameters must be in the url. The client's connection
     * manager is shut down after every call, so no connection is reused between requests.
     */
    public static String request(String url, boolean isGet) {
        Logger.debug("HttpRequest", url);
        HttpClient client = null;
        String ret = null;
        ByteArrayOutputStream stream = null;
        try {
            client = new DefaultHttpClient();
            if (isGet) {
                HttpGet get = new HttpGet(url);
                HttpResponse response = client.execute(get);
                // Bodies of other statuses are never read; the caller only sees null.
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    stream = new ByteArrayOutputStream();
                    response.getEntity().writeTo(stream);
                    // ByteArrayOutputStream.toString decodes with the platform default charset,
                    // whatever charset the response declares.
                    ret = stream.toString();
                }
            } else {
                HttpPost post = new HttpPost(url);
                HttpResponse response = client.execute(post);
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    stream = new ByteArrayOutputStream();
                    response.getEntity().writeTo(stream);
                    ret = stream.toString();
                }
            }
        } catch (Exception e) {
            Logger.error("HttpRequest", e);
            // ret is assigned only after the whole body is written, so a failure mid-read yields
            // null rather than partial text.
            ret = null;
        } finally {
            if (client != null && client.getConnectionManager() != null) {
                client.getConnectionManager().shutdown();
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.error("HttpRequest", e);
                }
            }
        }
        return ret;
    }
}
