package hc.x.api;

/**
 * One answer with a result code and a value.
 */
public interface DBCallbackListener<T> {
	void callBack(int code, T value);
}
