// Stand-in for the billing framework's JSON helper, over org.json: builds an object key by key
// (toJson ... toString) and fills a bean's fields from a JSON object's keys of the same names.
package com.braletor.lib_billing.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	private final JSONObject json = new JSONObject();

	public JsonUtils toJson(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}

	public static <T> T fromJson(String text, Class<T> type) {
		try {
			JSONObject source = new JSONObject(text);
			T bean = type.getDeclaredConstructor().newInstance();
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || !source.has(field.getName())) {
					continue;
				}
				field.setAccessible(true);
				String name = field.getName();
				Class<?> t = field.getType();
				if (t == int.class || t == Integer.class) {
					field.set(bean, source.getInt(name));
				} else if (t == long.class || t == Long.class) {
					field.set(bean, source.getLong(name));
				} else if (t == double.class || t == Double.class) {
					field.set(bean, source.getDouble(name));
				} else if (t == boolean.class || t == Boolean.class) {
					field.set(bean, source.getBoolean(name));
				} else if (t == String.class) {
					field.set(bean, source.isNull(name) ? null : source.getString(name));
				}
			}
			return bean;
		} catch (JSONException | ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot read " + type.getSimpleName() + " from " + text, e);
		}
	}
}
