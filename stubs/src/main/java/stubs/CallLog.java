// Part of the stand-ins: the calls a stand-in SDK received, each a method name and its arguments,
// for runs and tests to read.
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallLog implements Iterable<CallLog.Call> {
	/** One recorded call: the method name and its arguments. */
	public record Call(String name, List<Object> args) {
	}

	private final List<Call> calls = new CopyOnWriteArrayList<>();

	public void record(String name, Object... args) {
		calls.add(new Call(name, Arrays.asList(args)));
	}

	/** The calls recorded under this method name, each as its argument list. */
	public List<List<Object>> of(String name) {
		List<List<Object>> found = new ArrayList<>();
		for (Call call : calls) {
			if (call.name().equals(name)) {
				found.add(call.args());
			}
		}
		return found;
	}

	public void clear() {
		calls.clear();
	}

	@Override
	public Iterator<Call> iterator() {
		return calls.iterator();
	}
}
