/*
 * Network helpers built on Apache HttpClient and Android connectivity services. They cover
 * blocking GET and POST that return body text, a background GET reporting to a listener, a
 * background download posting progress to a Handler, connection checks, and per-app traffic
 * totals. Each request builds its own DefaultHttpClient. In the GET and POST helpers, bodies lose
 * their carriage returns, and a non-200 status logs the body and yields "" or an error callback.
 * The traffic methods find the app uid through AppManager's current activity and format bytes as
 * B, KB or M.
 */
package hc.x.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import hc.x.AppManager;
import hc.x.api.NetCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络相关工具
 *
 */
public class NetTools {
	public final static String TAG = "NetTools";

	/**
	 * HTTP Get请求
	 * @param url 请求的Url
	 * @return 返回结果
	 */
	public static String defaultHttpGet(String url) throws Exception{  
		// Blocking: the caller waits up to 6000 ms to connect and 5000 ms per read. Network and
		// protocol failures propagate as exceptions.
		String resultStr = "";
		HttpClient httpClient = new DefaultHttpClient();  
		//请求超时  
		httpClient.getParams().setParameter( CoreConnectionPNames.CONNECTION_TIMEOUT,6000);
		//读取超时   
		httpClient.getParams().setParameter( CoreConnectionPNames.SO_TIMEOUT, 5000);
		HttpGet get = new HttpGet(url);
		HttpResponse httpResp= httpClient.execute(get);
		int statCode = httpResp.getStatusLine().getStatusCode();
		if( statCode == HttpStatus.SC_OK ){
			// Every carriage return is removed, so CRLF line endings come back as bare LF.
			resultStr = EntityUtils.toString(httpResp.getEntity()).replaceAll("\r", "");
		}else{
			//服务器异常
			Log.e(TAG, EntityUtils.toString(httpResp.getEntity()).replaceAll("\r", ""));
			// The failure body goes only to the log, so callers cannot tell a server error from an
			// empty 200 response.
			resultStr = "";
		}
		return resultStr;
	}
	
	/**
	 * HTTP Post请求
	 * @param url 请求的Url
	 * @param params 请求附带的参数
	 * @return 返回的结果
	 */
	public static String defaultHttpPost(String url,Map<String,String> params) throws Exception{  
		String resultStr = "";
		HttpPost request = new HttpPost(url);
		//添加参数  
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// params is iterated directly and must not be null; an empty map posts an empty form body.
		Iterator<Entry<String,String>> it = params.entrySet().iterator();
		while( it.hasNext() ){
			Entry<String,String> e = it.next();
			// Every key and value is written to the verbose log before sending.
			Log.v(TAG, e.getKey()+ ":"+ e.getValue());
			parameters.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		// Values are form-encoded as UTF-8. This client sets no timeouts, unlike the GET helpers,
		// so its waits follow the library defaults.
		request.setEntity(new UrlEncodedFormEntity(parameters,HTTP.UTF_8));

		//通过httpClient发送请求，并接受返回数据  
		HttpClient httpClient = new DefaultHttpClient();  
		HttpResponse httpResp= httpClient.execute(request);
		int statCode = httpResp.getStatusLine().getStatusCode();
		if( statCode == HttpStatus.SC_OK ){
			resultStr = EntityUtils.toString(httpResp.getEntity()).replaceAll("\r", "");
		}else{
			//服务器异常
			Log.e(TAG, EntityUtils.toString(httpResp.getEntity()).replaceAll("\r", ""));
			resultStr = "";
		}
		return resultStr;
	}
	
	/**
	 * Returns true only when the manager exists and the active network is connected.
	 */
	public static boolean isNetAvailable(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean noConnection = true;
		if (conn != null) {
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				noConnection = false;
			} else {
				noConnection = true;
			}
		} else {
			Log.e(TAG, "connectivityManager == null");
		}
		return !noConnection;
	}
	
	/**
	 * 获得当前网络类型
	 * @return 返回网络类型 0:无可用网络 1:移动网络 2:wifi 3:其他; 获取不到ConnectivityManager时返回1
	 */
	public static int getNetConnectionType(Context context) throws Exception{
		// Mobile is checked before wifi, so with both connected or connecting the result is 2. A
		// SecurityException keeps whatever value was reached: 0 if the first lookup threw, 1 if
		// only the wifi lookup did.
		int netType = 0;
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if( conn == null ){
			return 1;
		}
		NetworkInfo netInfo = conn.getActiveNetworkInfo();
		if( netInfo != null && netInfo.isAvailable() ){
			try{
				NetworkInfo nw3GInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if( nw3GInfo != null ){
					State n3GState = nw3GInfo.getState();
					if( n3GState == State.CONNECTED || n3GState == State.CONNECTING  ){
						netType = 1;
					}
				}
				NetworkInfo nwWifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if( nwWifiInfo != null ){
					State nWifiState= nwWifiInfo.getState();
					if( nWifiState == State.CONNECTED || nWifiState == State.CONNECTING ){
						netType = 2;
					}
				}
				// An active network where neither mobile nor wifi is connected or connecting, such
				// as ethernet, ends up as 3.
				if( netType != 1 && netType != 2 ){
					netType = 3;
				}
			}catch(SecurityException se){
				se.printStackTrace();
			}
		}
		return netType;
	}
	
	
	/**
	 * Handler codes: 0 is sent on the calling thread before the download starts, and 1 carries
	 * "max", the content length (-1 when unknown). 2 follows each chunk with "cur", the bytes
	 * written so far, and 3 comes when done. Errors, a status other than 200 among them, are only
	 * printed, so no further message follows them, and a partly written file is removed.
	 */
	public static void downloadFile(final String url, final String savePath, final Handler callbackHandler){
		// A new Message is built for every send, because a queued Message must not be reused.
		Message msg = new Message();
		msg.what=0;
		callbackHandler.sendMessage(msg);
		Log.v(TAG, "url = "+ url);
		Thread thread = new Thread(){
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpRequest = new HttpGet(url);
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					HttpResponse response = httpClient.execute(httpRequest);
					// Throwing here routes a non-200 status into the IOException handler. fos is
					// still null there, so no file is deleted.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException("download status " + response.getStatusLine().getStatusCode());
					}
					HttpEntity entity = response.getEntity();
					long len = entity.getContentLength();
					Message msg = new Message();
					msg.what = 1;
					Bundle data = new Bundle();
					// The long length is cast to int, so a length past 2147483647 wraps;
					// 3000000000 would arrive as -1294967296.
					data.putInt("max", (int)len);
					msg.setData(data);
					callbackHandler.sendMessage(msg);
					is = entity.getContent();
					// When the entity has no stream, no file is written and message 3 is still
					// sent.
					if(is!=null){
						File file = new File(savePath);
						fos = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int cur = 0;
						while((ch=is.read(buf))!=-1){
							fos.write(buf,0,ch);
							cur += ch;
							Message msg1 = new Message();
							msg1.what = 2;
							Bundle data1 = new Bundle();
							data1.putInt("cur", cur);
							msg1.setData(data1);
							// One message goes out per read. A 1 MB body therefore posts at least
							// 1024 progress messages, and more when reads return fewer than 1024
							// bytes.
							callbackHandler.sendMessage(msg1);
						}
					}
					// Closing here and again in finally does no harm, since a second close of a
					// FileOutputStream does nothing.
					if(fos!=null){
						fos.flush();
						fos.close();
					}
					Message msg2 = new Message();
					msg2.what = 3;
					callbackHandler.sendMessage(msg2);
				} catch (ClientProtocolException e) {
					// This handler comes before the IOException one, its superclass. Protocol
					// errors, which arise in execute before any file exists, are therefore only
					// printed.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					if(fos!=null){
						new File(savePath).delete();
					}
				} finally {
					FileTools.closeQuietly(fos);
					FileTools.closeQuietly(is);
				}
				
			}
		};
		thread.start();
	}
	
	/**
	 * onCreate, onFinish and onError all run on the new worker thread, not the caller's, so a
	 * listener that updates UI must post back itself.
	 */
	public static void defaultHttpGetAsy(final String url,final NetCallbackListener<String> callback){
		Thread thread = new Thread(){
			@Override
			public void run(){
				try{
					callback.onCreate("");
					HttpClient httpClient = new DefaultHttpClient();  
					//请求超时  
					httpClient.getParams().setParameter( CoreConnectionPNames.CONNECTION_TIMEOUT,6000);
					//读取超时   
					httpClient.getParams().setParameter( CoreConnectionPNames.SO_TIMEOUT, 5000);
					HttpGet get = new HttpGet(url);
					HttpResponse httpResp= httpClient.execute(get);
					int statCode = httpResp.getStatusLine().getStatusCode();
					if( statCode == HttpStatus.SC_OK ){
						String resultStr = EntityUtils.toString(httpResp.getEntity()).replaceAll("\r", "");
						callback.onFinish(resultStr);
					}else{
						//服务器异常
						Log.e(TAG, EntityUtils.toString(httpResp.getEntity()).replaceAll("\r", ""));
						// The error strings a listener can receive are "!=200",
						// "ClientProtocolException" and "IOException".
						callback.onError("!=200");
					}
				}catch(ClientProtocolException e){
					e.printStackTrace();
					callback.onError("ClientProtocolException");
				}catch(IOException e){
					e.printStackTrace();
					callback.onError("IOException");
				}
				
			}
		};
		thread.start();
		
	}
	
	/** 
     * 取单个程序发送字节  
     */  
    public static String getAppTxBytes() {  
        // Needs a current activity registered in AppManager to reach the PackageManager and
        // package name.
        int uid;  
        long txBytes;  
          
        AppManager appManager = AppManager.getAppManager();  
        PackageManager pm = appManager.getCurActivity().getPackageManager();
        
        DecimalFormat df = new DecimalFormat("##0.00");  
        
        try {  
            uid =pm.getApplicationInfo(appManager.getCurActivity().getPackageName(), PackageManager.GET_ACTIVITIES).uid;  
            txBytes = TrafficStats.getUidTxBytes(uid);  
              
            double data = txBytes;  
              
            // Examples: 512 gives "512.0 B", 1536 gives "1.50 KB", and 3145728 gives "3.00 M".
            // TrafficStats.UNSUPPORTED (-1) falls in the first branch as "-1.0 B".
            if(data < 1024) {  
            	return data + " B";  
            } else if(1024 <= data && data < 1048576) {     //1048576=1024*1024  
            	return df.format(data/1024) + " KB";  
            } else if(1048576 <= data) {  
            	return df.format(data/1024/1024) + " M";  
            }          
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
          
        // Reached only when the package lookup throws, since the three ranges together cover every
        // value.
        return "";  
    }  
      
    /** 
     * 取单个程序接收字节 
     */  
    public static String getAppRxBytes() {  
        // Same lookup and formatting as getAppTxBytes, reading the bytes received instead of sent.
        int uid;  
        long rxBytes;  
          
        AppManager appManager = AppManager.getAppManager();  
        PackageManager pm = appManager.getCurActivity().getPackageManager();
          
        DecimalFormat df = new DecimalFormat("##0.00");  
          
        try {  
            uid =pm.getApplicationInfo(appManager.getCurActivity().getPackageName(), PackageManager.GET_ACTIVITIES).uid;  
            rxBytes = TrafficStats.getUidRxBytes(uid);  
              
            double data = rxBytes;  
              
            if(data < 1024) {  
            	return data + " B";  
            } else if(1024 <= data && data < 1048576) {     //1048576=1024*1024  
            	return df.format(data/1024) + " KB";  
            } else if(1048576 <= data) {  
            	return df.format(data/1024/1024) + " M";  
            }          
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return "";  
    }  
}
