package hc.x.api;

/**
 * What each channel's update screen supplies.
 */
public interface UpdateImpl {
	/**
	 * Builds the channel's PlatformInfo and hands it to AppManager.
	 */
	void initPlatform();
}
