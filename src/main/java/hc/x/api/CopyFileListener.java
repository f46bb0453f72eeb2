package hc.x.api;

/**
 * Progress of one file copy: onCreate with the size to copy, update with the bytes copied so far,
 * then onFinish or onError.
 */
public interface CopyFileListener<T> {
	void onCreate(int size, T value);

	void update(long copied, T value);

	void onFinish(T value);

	void onError(T value);
}
