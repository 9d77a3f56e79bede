/*
 * Reads a declared static field by name, private ones included; any lookup or access failure
 * returns null.
 */
package com.talrolix.net;

import java.lang.reflect.Field;

public class ReflectHelper {

	/**
	 * 读取类的静态字段，读不到时返回null
	 */
	public static Object getStaticFieldValue(Class<?> cls, String fieldName) {
		try {
			Field field = cls.getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.get(null);
		} catch (Exception e) {
			return null;
		}
	}
}
