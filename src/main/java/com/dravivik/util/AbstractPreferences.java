package com.dravivik.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Preferences kept in a map. A value of another type is converted through its String form, so
 * an Integer 5 reads as long 5 or double 5.0, and a String "12" as int 12; a missing or
 * unconvertible value makes the getter throw what {@link #getFailed} returns.
 */
public abstract class AbstractPreferences implements Preferences {
	/** The backing store: key to boxed value. */
	protected Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * Creates empty preferences.
	 */
	protected AbstractPreferences() {
	}

	/**
	 * @return the exception a typed getter throws for a missing or unconvertible value
	 */
	protected abstract IllegalArgumentException getFailed(String key, Object value, Class type);

	/** Removes all keys. */
	protected synchronized void clear() {
		map.clear();
	}

	public synchronized Object getObject(String key) {
		return map.get(key);
	}

	public synchronized void setObject(String key, Object value) {
		if (value == null)
			map.remove(key);
		else
			map.put(key, value);
	}

	public synchronized boolean contains(String key) {
		return map.containsKey(key);
	}

	public synchronized String[] propertyNames() {
		return map.keySet().toArray(new String[map.size()]);
	}

	/** The value as a String, or the getFailed exception if the key is missing. */
	private String getString(String key, Class type) {
		Object v = getObject(key);
		if (v == null)
			throw getFailed(key, null, type);
		return String.valueOf(v).trim();
	}

	/**
	 * Parses the value under the key with the parser; a value it cannot parse fails as that type.
	 */
	private Number getNumber(String key, Class type, Function<String, Number> parser) {
		String s = getString(key, type);
		try {
			return parser.apply(s);
		}
		catch (NumberFormatException e) {
			throw getFailed(key, getObject(key), type);
		}
	}

	public boolean getBoolean(String key) {
		String s = getString(key, boolean.class);
		if (s.equalsIgnoreCase("true"))
			return true;
		if (s.equalsIgnoreCase("false"))
			return false;
		throw getFailed(key, getObject(key), boolean.class);
	}

	public byte getByte(String key) {
		return getNumber(key, byte.class, Byte::valueOf).byteValue();
	}

	public char getChar(String key) {
		Object v = getObject(key);
		if (v instanceof Character)
			return ((Character) v).charValue();
		if (v instanceof String && ((String) v).length() == 1)
			return ((String) v).charAt(0);
		throw getFailed(key, v, char.class);
	}

	public short getShort(String key) {
		return getNumber(key, short.class, Short::valueOf).shortValue();
	}

	public int getInt(String key) {
		return getNumber(key, int.class, Integer::valueOf).intValue();
	}

	public long getLong(String key) {
		return getNumber(key, long.class, Long::valueOf).longValue();
	}

	public float getFloat(String key) {
		return getNumber(key, float.class, Float::valueOf).floatValue();
	}

	public double getDouble(String key) {
		return getNumber(key, double.class, Double::valueOf).doubleValue();
	}

	public void setBoolean(String key, boolean value) {
		setObject(key, Boolean.valueOf(value));
	}

	public void setByte(String key, byte value) {
		setObject(key, Byte.valueOf(value));
	}

	public void setChar(String key, char value) {
		setObject(key, Character.valueOf(value));
	}

	public void setShort(String key, short value) {
		setObject(key, Short.valueOf(value));
	}

	public void setInt(String key, int value) {
		setObject(key, Integer.valueOf(value));
	}

	public void setLong(String key, long value) {
		setObject(key, Long.valueOf(value));
	}

	public void setFloat(String key, float value) {
		setObject(key, Float.valueOf(value));
	}

	public void setDouble(String key, double value) {
		setObject(key, Double.valueOf(value));
	}
}
