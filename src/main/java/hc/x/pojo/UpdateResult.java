/*
 * Parses an app update response into string fields for the download URL, version, mandatory flag,
 * size, type and checksum, with no conversion to numbers or booleans. Bad JSON or a missing key is
 * logged rather than thrown, so callers must treat empty fields as possibly absent.
 */
package hc.x.pojo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** apk更新时使用
 */
public class UpdateResult {
	public static final String TAG = "UpdateResult";
	private String app_url="";
	private String app_ver="";
	private String app_must="";
	private String size="";
	private String type="";
	private String MD5="";
	
	public UpdateResult(String jsonstr){
			JSONObject json=null;
			// Fields are read in order, so JSON lacking "size" keeps app_url, app_ver and app_must
			// but leaves size, type and MD5 as "".
			try {
				json=new JSONObject(jsonstr);
				this.app_url=json.getString("app_url");

				
				this.app_ver=json.getString("app_ver");
				this.app_must=json.getString("app_must");
				this.size=json.getString("size");
				this.type=json.getString("type");
				// The JSON key is lowercase "md5", unlike the field name.
				this.MD5=json.getString("md5");

				
				
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "the  fucking  json error!!!");
			}
	}
	
	public String getApp_ver() {
		return app_ver;
	}
	public void setApp_ver(String app_ver) {
		this.app_ver = app_ver;
	}
	public String getApp_must() {
		return app_must;
	}
	public void setApp_must(String app_must) {
		this.app_must = app_must;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public String getApp_url() {
		return app_url;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}

	public String getMD5() {
		return MD5;
	}

	public void setMD5(String mD5) {
		MD5 = mD5;
	}

}
