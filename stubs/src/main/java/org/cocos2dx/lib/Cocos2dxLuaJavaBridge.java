// Stand-in for the Cocos2d-x Lua bridge: calls a Lua global function that the game defines. The
// game's part (a run or a test) defines the globals with defineGlobal; an undefined global answers
// as nil does: "" or 0.
package org.cocos2dx.lib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class Cocos2dxLuaJavaBridge {
	private static final Map<String, Function<String, String>> globals = new ConcurrentHashMap<>();

	/** Defines the Lua global function {@code name}; a null function removes it. */
	public static void defineGlobal(String name, Function<String, String> function) {
		if (function == null) {
			globals.remove(name);
		} else {
			globals.put(name, function);
		}
	}

	private static String call(String name, String value) {
		Function<String, String> function = globals.get(name);
		return function == null ? null : function.apply(value);
	}

	public static String CallLuaGlobalFunctionWithStringReturnString(String luaFunctionName, String value) {
		String result = call(luaFunctionName, value);
		return result == null ? "" : result;
	}

	public static int CallLuaGlobalFunctionWithStringReturnInt(String luaFunctionName, String value) {
		String result = call(luaFunctionName, value);
		try {
			return result == null ? 0 : Integer.parseInt(result.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
