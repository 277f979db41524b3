package com.dravivik.util;

import java.util.HashMap;
import java.util.Map;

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
		return (String[]) map.keySet().toArray(new String[map.size()]);
	}

	/** The value as a String, or the getFailed exception if the key is missing. */
	private String getString(String key, Class type) {
		Object v = getObject(key);
		if (v == null)
			throw getFailed(key, null, type);
		return String.valueOf(v).trim();
	}

	public boolean getBoolean(String key) {
		Object v = getObject(key);
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue();
		String s = getString(key, boolean.class);
		if (s.equalsIgnoreCase("true"))
			return true;
		if (s.equalsIgnoreCase("false"))
			return false;
		throw getFailed(key, v, boolean.class);
	}

	public byte getByte(String key) {
		String s = getString(key, byte.class);
		try {
			return Byte.parseByte(s);
		}
		catch (NumberFormatException e) {
			throw getFailed(key, getObject(key), byte.class);
		}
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
		String s = getString(key, short.class);
		try {
			return Short.parseShort(s);
		}
		catch (NumberFormatException e) {
			throw getFailed(key, getObject(key), short.class);
		}
	}

	public int getInt(String key) {
		String s = getString(key, int.class);
		try {
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e) {
			throw getFailed(key, getObject(key), int.class);
		}
	}

	public long getLong(String key) {
		String s = getString(key, long.class);
		try {
			return Long.parseLong(s);
		}
		catch (NumberFormatException e) {
			throw getFailed(key, getObject(key), long.class);
		}
	}

	public float getFloat(String key) {
		String s = getString(key, float.class);
		try {
			return Float.parseFloat(s);
		}
		catch (NumberFormatException e) {
			throw getFailed(key, getObject(key), float.class);
		}
	}

	public double getDouble(String key) {
		String s = getString(key, double.class);
		try {
			return Double.parseDouble(s);
		}
		catch (NumberFormatException e) {
			throw getFailed(key, getObject(key), double.class);
		}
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
