/*
 * Writes a text value into an object's field by name, converting it to the field's type. findField
 * walks up the class chain to find the field. setProperty logs conversion errors and unsupported
 * types instead of throwing, so on failure the field keeps its old value.
 */
package com.ff.gamesdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 按字段名给对象赋值（反射）
 */
public class ModelReflector {

	/**
	 * 把文本转换成字段的类型后赋给名为 name 的字段（本类或父类中声明的）。没有该字段时忽略，失败时记录日志
	 */
	public static void setProperty(Object obj, String name, String value) {
		if (obj == null || name == null) {
			return;
		}
		Field field = findField(obj.getClass(), name);
		if (field == null) {
			return;
		}
		try {
			field.setAccessible(true);
			Class<?> type = field.getType();
			if (type == String.class) {
				// Strings are stored exactly as given, null included.
				field.set(obj, value);
			} else if (type == int.class || type == Integer.class) {
				// Numbers are trimmed first, so " 42 " sets 42; a null or non-numeric value
				// throws, and the catch below logs it.
				field.set(obj, Integer.valueOf(Integer.parseInt(value.trim())));
			} else if (type == long.class || type == Long.class) {
				field.set(obj, Long.valueOf(Long.parseLong(value.trim())));
			} else if (type == boolean.class || type == Boolean.class) {
				// Only "true" in any letter case or "1" give true, so "yes" and "0" give false; a
				// null value throws and is logged.
				field.set(obj, Boolean.valueOf("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim())));
			} else if (type == double.class || type == Double.class) {
				field.set(obj, Double.valueOf(Double.parseDouble(value.trim())));
			} else if (type == float.class || type == Float.class) {
				field.set(obj, Float.valueOf(Float.parseFloat(value.trim())));
			} else {
				LogDebugger.exception("setProperty " + name + " : unsupported type " + type.getName());
			}
		} catch (Exception e) {
			LogDebugger.exception("setProperty " + name + " : " + e.getMessage());
		}
	}

	private static Field findField(Class<?> clazz, String name) {
		// The walk stops before Object, so Object's own fields are never matched.
		while (clazz != null && clazz != Object.class) {
			try {
				Field field = clazz.getDeclaredField(name);
				// The first class declaring the name decides: a static field there ends the search
				// with null, and superclasses are not consulted.
				if (!Modifier.isStatic(field.getModifiers())) {
					return field;
				}
				return null;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
		return null;
	}
}
