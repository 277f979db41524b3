/*
 * Exercises the typed accessors of AbstractPreferences through a subclass whose getFailed hook
 * logs each failing lookup as key=value:type and hands back an IllegalArgumentException, which the
 * getters are expected to throw. One test round-trips every primitive setter through the backing
 * map and the matching getter. Another reads strings and other numbers through getters of a
 * different type. A third counts the logged failures for missing, unparseable, out-of-range and
 * non-integral values, and the last removes entries by setting null while looping over a name
 * array.
 */
package com.dravivik.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Typed getters and setters of AbstractPreferences, and their failures.
 */
public class PreferencesTest
{
	/** Records each failure and returns (does not throw) the exception. */
	static class Prefs extends AbstractPreferences
	{
		/**
		 * Raw list of failure strings in call order; the failure test reads entries by index, so
		 * the order matters.
		 */
		final List failures = new ArrayList();

		/**
		 * Receives the key, the stored value (null when absent) and the requested class; for a
		 * primitive class toString prints just the name, so a missing int key logs
		 * missing=null:int.
		 */
		protected IllegalArgumentException getFailed(String key, Object value, Class type)
		{
			failures.add(key + "=" + value + ":" + type);
			return new IllegalArgumentException(key);
		}
	}

	@Test
	public void settersStoreBoxedValuesUnderThePlainKey()
	{
		Prefs p = new Prefs();
		p.setBoolean("b", true);
		p.setByte("y", (byte) 7);
		p.setChar("c", 'q');
		p.setShort("s", (short) 300);
		p.setInt("i", 70000);
		p.setLong("l", 5000000000L);
		p.setFloat("f", 1.5f);
		p.setDouble("d", 2.25);

		// The map holds each value in the box of the setter's type, so the short 300 is a Short
		// and would not equal Integer.valueOf(300).
		assertEquals(Boolean.TRUE, p.map.get("b"));
		assertEquals(Byte.valueOf((byte) 7), p.map.get("y"));
		assertEquals(Character.valueOf('q'), p.map.get("c"));
		assertEquals(Short.valueOf((short) 300), p.map.get("s"));
		assertEquals(Integer.valueOf(70000), p.map.get("i"));
		assertEquals(Long.valueOf(5000000000L), p.map.get("l"));
		assertEquals(Float.valueOf(1.5f), p.map.get("f"));
		assertEquals(Double.valueOf(2.25), p.map.get("d"));

		assertTrue(p.getBoolean("b"));
		assertEquals(7, p.getByte("y"));
		assertEquals('q', p.getChar("c"));
		assertEquals(300, p.getShort("s"));
		assertEquals(70000, p.getInt("i"));
		assertEquals(5000000000L, p.getLong("l"));
		assertEquals(1.5f, p.getFloat("f"));
		assertEquals(2.25, p.getDouble("d"));
	}

	@Test
	public void gettersConvertStringsAndOtherNumbers()
	{
		Prefs p = new Prefs();
		// setObject stores the raw strings, so the getters below must parse them; upper-case TRUE
		// is expected to read as true.
		p.setObject("n", "12");
		p.setObject("t", "TRUE");
		p.setObject("c", "z");
		p.setInt("five", 5);

		assertEquals(12, p.getInt("n"));
		assertEquals(12L, p.getLong("n"));
		assertEquals(12.0, p.getDouble("n"));
		assertTrue(p.getBoolean("t"));
		assertEquals('z', p.getChar("c"));
		assertEquals(5L, p.getLong("five"));
		assertEquals(5.0, p.getDouble("five"));
		// 5 fits in a byte, so this converts without failing; the final check proves that none of
		// these conversions reached getFailed.
		assertEquals(5, p.getByte("five"));
		assertTrue(p.failures.isEmpty());
	}

	@Test
	public void missingOrUnconvertibleValuesThrowGetFailed()
	{
		Prefs p = new Prefs();
		p.setObject("word", "abc");
		p.setLong("big", Long.MAX_VALUE);
		p.setDouble("half", 1.5);

		// Each failing get must both throw and log one line; the first two log lines are checked
		// word for word.
		assertThrows(IllegalArgumentException.class, () -> p.getInt("missing"));
		assertEquals("missing=null:int", p.failures.get(0));
		assertThrows(IllegalArgumentException.class, () -> p.getInt("word"));
		assertEquals("word=abc:int", p.failures.get(1));
		// Long.MAX_VALUE overflows int and byte, and 1.5 has a fraction, so these conversions must
		// fail rather than truncate.
		assertThrows(IllegalArgumentException.class, () -> p.getInt("big"), "out of range");
		assertThrows(IllegalArgumentException.class, () -> p.getByte("big"));
		assertThrows(IllegalArgumentException.class, () -> p.getLong("half"), "not integral");
		assertThrows(IllegalArgumentException.class, () -> p.getBoolean("word"));
		assertThrows(IllegalArgumentException.class, () -> p.getChar("word"));
		assertThrows(IllegalArgumentException.class, () -> p.getDouble("word"));
		assertThrows(IllegalArgumentException.class, () -> p.getBoolean("missing"));
		// Nine assertThrows above, one logged failure each, so the log must hold exactly nine
		// lines.
		assertEquals(9, p.failures.size());
	}

	@Test
	public void nullRemovesAndNamesAreASnapshot()
	{
		Prefs p = new Prefs();
		p.setInt("a", 1);
		p.setInt("b", 2);
		// The names are taken before any removal, so setting each to null inside the loop does not
		// disturb the loop, and the array still reports two names afterwards.
		String[] names = p.propertyNames();
		for (String n : names)
			p.setObject(n, null);

		assertEquals(2, names.length);
		assertFalse(p.contains("a"));
		assertEquals(0, p.propertyNames().length);
		assertNull(p.getObject("a"));
	}
}
