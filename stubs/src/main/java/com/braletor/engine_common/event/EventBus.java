// Stand-in for the billing framework's event bus: events are an int code and a payload, delivered
// at once, on the posting thread, to every registered listener.
package com.braletor.engine_common.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
	public interface OnEventListener {
		void onEvent(int eventCode, Object data);
	}

	private static final EventBus instance = new EventBus();
	private final List<OnEventListener> listeners = new CopyOnWriteArrayList<>();

	public static EventBus getInstance() {
		return instance;
	}

	public void register(OnEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregister(OnEventListener listener) {
		listeners.remove(listener);
	}

	public void postEvent(int eventCode, Object data) {
		for (OnEventListener listener : listeners) {
			listener.onEvent(eventCode, data);
		}
	}
}
