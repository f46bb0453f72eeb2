/*
 * Reads a whole stream as text through StringTools and parses it as a JSON object. It returns null
 * when the text is not a valid object; read and parse errors are only printed.
 */
package hc.x.tools;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTools {
	public static JSONObject inputStream2Json(InputStream is){
		String content = "";
		try {
			content = StringTools.InputStreamTOString(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(content);
		} catch (JSONException e){
			e.printStackTrace();
		}
		return jsonObj;
	}
}
