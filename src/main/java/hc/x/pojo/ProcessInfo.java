package hc.x.pojo;

/**
 * One process: ids, name and its memory size in kilobytes.
 */
public class ProcessInfo {
	private int pid;
	private int uid;
	private int memorySize;
	private String processName = "";

	public void setPid(int pid) {
		this.pid = pid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getMemorySize() {
		return memorySize;
	}
	public void setMemorySize(int memorySize) {
		this.memorySize = memorySize;
	}
	public void setProcesName(String processName) {
		this.processName = processName;
	}
}
