/*
 * Two static helpers that send a blocking HTTP request through a new DefaultHttpClient and return
 * the response body as a string. They return null when the status is not 200 or the request fails.
 * Each call builds its own client and shuts its connection manager down in finally, so no client
 * state is shared between calls.
 */
package com.teltevo.x7sy;

import android.util.Pair;

import hc.x.tools.DBLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/*
http请求工具方法
 */
public class HttpUtil {

    /**
     * 发送get请求
     * @param urlStr  请求url
     */
    public static String doGet(String urlStr) {
        HttpClient client = new DefaultHttpClient();
        try {
            // Only IOException is caught, so an invalid URL string makes the HttpGet constructor
            // throw IllegalArgumentException to the caller.
            HttpGet get = new HttpGet(urlStr);
            HttpResponse response = client.execute(get);

            // Any status other than 200, including 201 and 204, falls through to the final null
            // and the body is never read.
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                return EntityUtils.toString(response.getEntity());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Releases the connection and its socket, whatever the status.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Posts params as a UTF-8 form body and returns the response text read line by line. It
     * returns null on a non-200 status or on any exception, including a malformed URL or a null
     * params list. Repeated keys are each sent as a separate field.
     */
    public static String doPost(String url, List<Pair<String, String>> params) {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost();
            DBLog.e("url  = " + url);
            httpPost.setURI(new URI(url));
            List<NameValuePair> formparams = new ArrayList();
            for (Pair<String, String> p : params) {
                formparams.add(new BasicNameValuePair(p.first, p.second));
            }
            httpPost.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
            //获取返回
            HttpResponse httpResp = httpclient.execute(httpPost);
            int statusCode = httpResp.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK){
                BufferedReader br = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent(), "utf-8"));
                StringBuffer resp = new StringBuffer("");
                String line = null;
                String NL = System.getProperty("line.separator");
                // Each line gets the platform separator appended, so line endings are normalised
                // and a trailing separator is added; with "\n" as separator, a body of "ok\r\n1"
                // comes back as "ok\n1\n".
                while ((line = br.readLine()) != null) {
                    resp.append(line + NL);
                }
                br.close();
                return resp.toString();
            } else {
                // The status goes only to stdout; the caller just sees null.
                System.out.println("状态码："+statusCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }
}
