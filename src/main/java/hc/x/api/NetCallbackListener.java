package hc.x.api;

/**
 * Result of one network request: onCreate when it starts, then onFinish with the answer or
 * onError with a message.
 */
public interface NetCallbackListener<T> {
	void onCreate(T value);

	void onFinish(T value);

	void onError(T value);
}
