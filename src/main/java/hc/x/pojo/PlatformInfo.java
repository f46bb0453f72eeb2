/*
 * Holds the channel's platform settings, with a setter for each field. Strings start as "" and
 * sdkType, debug and needBackKey start at 0 and false, so a field the update screen never sets
 * reads as empty rather than null.
 */
package hc.x.pojo;

/**
 * The channel's platform data, set by the update screen's initPlatform.
 */
public class PlatformInfo {
	private String name = "";
	private String login_url = "";
	/**
	 * Stays 0 until setSdkType is called.
	 */
	private int sdkType;
	private String version = "";
	private String appID = "";
	private String cpID = "";
	private String serverID = "";
	private boolean debug;
	private boolean needBackKey;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogin_url() {
		return login_url;
	}
	public void setLogin_url(String login_url) {
		this.login_url = login_url;
	}
	public void setSdkType(int sdkType) {
		this.sdkType = sdkType;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public void setCpID(String cpID) {
		this.cpID = cpID;
	}
	public void setServerID(String serverID) {
		this.serverID = serverID;
	}
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	public void setNeedBackKey(boolean needBackKey) {
		this.needBackKey = needBackKey;
	}
}
