package com.dravivik.util.workbench;

import com.dravivik.util.Preferences;

import java.awt.Component;
import java.beans.PropertyVetoException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Icon;

/**
 * Abstract base class for {@link PreferencesPage} implementations.
 */

public abstract class AbstractPreferencesPage
        implements PreferencesPage {

    private String parentId;
    private String id;
    private String name;
    private Icon icon;
    private String tooltip;
    /**
     * Defaults to 0.0 until setPriority is called.
     */
    private double priority;

    /**
     * Constructor.
     */
    public AbstractPreferencesPage() {
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * This base implementation wraps the component
     * created by {@link #createComponent} in a {@link ComponentView}.
     */
    public View createView()
            throws Exception {
        // A null component makes createView return null, so callers must handle a page without a
        // view.
        Component comp = createComponent();
        if (comp != null) {
            return new ComponentView(comp);
        }
        return null;
    }

    /**
     * Creates the GUI that modifies properties.
     */
    public abstract Component createComponent();

    public double getPriority() {
        return priority;
    }

    public void setPriority(double priority) {
        this.priority = priority;
    }


    /**
     * @return a value associated with the specified key.
     * If the property is not present or null, an exception is thrown.
     */
    protected static Object getObject(Preferences prefs, String key)
            throws IllegalAccessException, InvocationTargetException {
        // A null prefs and a missing key both surface as IllegalAccessException, never as a
        // NullPointerException from this method.
        if (prefs == null) {
            throw new IllegalAccessException("No preferences specified");
        }
        if (!prefs.contains(key)) {
            throw new IllegalAccessException("Property not found: " + key);
        }
        // Only presence is checked; a present key returns whatever prefs holds for it.
        return prefs.getObject(key);
    }

    /**
     * @return a boolean value associated with the specified key.
     * If the property is not present or null, an exception is thrown.
     */
    protected static boolean getBoolean(Preferences prefs, String key)
            throws IllegalAccessException, InvocationTargetException {
        if (prefs == null) {
            throw new IllegalAccessException("No preferences specified");
        }
        if (!prefs.contains(key)) {
            throw new IllegalAccessException("Property not found: " + key);
        }
        // Same checks as getObject; converting the stored value is left to prefs.getBoolean.
        return prefs.getBoolean(key);
    }

    /**
     * @return a byte value associated with the specified key.
     * If the property is not present or null, an exception is thrown.
     */
    protected static byte getByte(Preferences prefs, String key)
            throws IllegalAccessException, InvocationTargetException {
        if (prefs == null) {
            throw new IllegalAccessException("No preferences specified");
        }
        if (!prefs.contains(key)) {
            throw new IllegalAccessException("Property not found: " + key);
        }
        // Same checks as getObject; any narrowing to byte is done by prefs.getByte.
        return prefs.getByte(key);
    }

    /**
     * @return a char value associated with the specified key.
     * If the property is not present or null, an exception is thrown.
     */
    protected static char getChar(Preferences prefs, String key)
            throws IllegalAccessException, InvocationTargetException {
        if (prefs == null) {
            throw new IllegalAccessException("No preferences specified");
        }
        if (!prefs.contains(key)) {
            throw new IllegalAccessException("Property not found: " + key);
        }
        // Same checks as getObject; the char conversion is done by prefs.getChar.
        return prefs.getChar(key);
    }

    /**
     * @return a short value associated with the specified key.
     * If the property is not present or null, an exception is thrown.
     */
    protected static short getShort(Preferences prefs, String key)
            throws IllegalAccessException, InvocationTargetException {
        if (prefs == null) {
            throw new IllegalAccessException("No preferences specified");
        }
        if (!prefs.contains(key)) {
            throw new IllegalAccessException("Property not found: " + key);
        }
        // Same checks as getObject; the short conversion is done by prefs.getShort.
        return prefs.getShort(key);
    }

    /**
     * @return an int value associated with the specified key.
     * If the property is not present or null, an exception is thrown.
     */
    protected static int getInt(Preferences prefs, String key)
            throws IllegalAccessException, InvocationTargetException {
        if (prefs == null) {
            throw new IllegalAccessException("No preferences specified");
        }
        if (!prefs.contains(key)) {
            throw new IllegalAccessException("Property not found: " + key);
        }
        // Same checks as getObject; the int conversion is done by prefs.getInt.
        return prefs.getInt(key);
    }

    /**
     * @return a long value associated with the specified key.
     * If the property is not present or null, an exception is thrown.
     */
    protected static long getLong(Preferences prefs, String key)
            throws IllegalAccessException, InvocationTargetException {
        if (prefs == null) {
            throw new IllegalAccessException("No preferences specified");
        }
        if (!prefs.contains(key)) {
            throw new IllegalAccessException("Property not found: " + key);
        }
        // Same checks as getObject; the long conversion is done by prefs.getLong.
        return prefs.getLong(key);
    }

    /**
     * @return a float value associated with the specified key.
     * If the property is not present or null, an exception is thrown.
     */
    protected static float getFloat(Preferences prefs, String key)
            throws IllegalAccessException, InvocationTargetException {
        if (prefs == null) {
            throw new IllegalAccessException("No preferences specified");
        }
        if (!prefs.contains(key)) {
            throw new IllegalAccessException("Property not found: " + key);
        }
        // Same checks as getObject; the float conversion is done by prefs.getFloat.
        return prefs.getFloat(key);
    }

    /**
     * @return a double value associated with the specified key.
     * If the property is not present or null, an exception is thrown.
     */
    protected static double getDouble(Preferences prefs, String key)
            throws IllegalAccessException, InvocationTargetException {
        if (prefs == null) {
            throw new IllegalAccessException("No preferences specified");
        }
        if (!prefs.contains(key)) {
            throw new IllegalAccessException("Property not found: " + key);
        }
        // Same checks as getObject; the double conversion is done by prefs.getDouble.
        return prefs.getDouble(key);
    }

    /**
     * @return a value associated with the specified key.
     * If the property is not present or null, the default value specified
     * is returned.
     */
    protected static Object getObject(Preferences prefs, String key, Object defaultValue)
            throws IllegalAccessException, InvocationTargetException {
        // A null prefs or a missing key yields the default; a present key is read through prefs
        // even if its stored value is null.
        if (prefs != null && prefs.contains(key)) {
            return prefs.getObject(key);
        } else {
            return defaultValue;
        }
    }

    /**
     * @return a boolean value associated with the specified key.
     * If the property is not present or null, the default value specified
     * is returned.
     */
    protected static boolean getBoolean(Preferences prefs, String key, boolean defaultValue)
            throws IllegalAccessException, InvocationTargetException {
        // Same rule as getObject with a default: null prefs or a missing key returns defaultValue.
        if (prefs != null && prefs.contains(key)) {
            return prefs.getBoolean(key);
        } else {
            return defaultValue;
        }
    }

    /**
     * @return a byte value associated with the specified key.
     * If the property is not present or null, the default value specified
     * is returned.
     */
    protected static byte getByte(Preferences prefs, String key, byte defaultValue)
            throws IllegalAccessException, InvocationTargetException {
        // Same default rule; the byte read itself can still fail inside prefs.getByte.
        if (prefs != null && prefs.contains(key)) {
            return prefs.getByte(key);
        } else {
            return defaultValue;
        }
    }

    /**
     * @return a char value associated with the specified key.
     * If the property is not present or null, the default value specified
     * is returned.
     */
    protected static char getChar(Preferences prefs, String key, char defaultValue)
            throws IllegalAccessException, InvocationTargetException {
        if (prefs != null && prefs.contains(key)) {
            return prefs.getChar(key);
        } else {
            return defaultValue;
        }
    }

    /**
     * @return a short value associated with the specified key.
     * If the property is not present or null, the default value specified
     * is returned.
     */
    protected static short getShort(Preferences prefs, String key, short defaultValue)
            throws IllegalAccessException, InvocationTargetException {
        if (prefs != null && prefs.contains(key)) {
            return prefs.getShort(key);
        } else {
            return defaultValue;
        }
    }

    /**
     * @return an int value associated with the specified key.
     * If the property is not present or null, the default value specified
     * is returned.
     */
    protected static int getInt(Preferences prefs, String key, int defaultValue)
            throws IllegalAccessException, InvocationTargetException {
        // Same default rule; for example, an absent key with defaultValue 10 returns 10.
        if (prefs != null && prefs.contains(key)) {
            return prefs.getInt(key);
        } else {
            return defaultValue;
        }
    }

    /**
     * @return a long value associated with the specified key.
     * If the property is not present or null, the default value specified
     * is returned.
     */
    protected static long getLong(Preferences prefs, String key, long defaultValue)
            throws IllegalAccessException, InvocationTargetException {
        if (prefs != null && prefs.contains(key)) {
            return prefs.getLong(key);
        } else {
            return defaultValue;
        }
    }

    /**
     * @return a float value associated with the specified key.
     * If the property is not present or null, the default value specified
     * is returned.
     */
    protected static float getFloat(Preferences prefs, String key, float defaultValue)
            throws IllegalAccessException, InvocationTargetException {
        if (prefs != null && prefs.contains(key)) {
            return prefs.getFloat(key);
        } else {
            return defaultValue;
        }
    }

    /**
     * @return a double value associated with the specified key.
     * If the property is not present or null, the default value specified
     * is returned.
     */
    protected static double getDouble(Preferences prefs, String key, double defaultValue)
            throws IllegalAccessException, InvocationTargetException {
        if (prefs != null && prefs.contains(key)) {
            return prefs.getDouble(key);
        } else {
            return defaultValue;
        }
    }

    /**
     * Boolean setter. Attempts to convert the specified object to a boolean value.
     */
    protected static void setBoolean(Preferences prefs, String key, Object value)
            throws IllegalAccessException, InvocationTargetException, PropertyVetoException {
        // Never fails on format: only "true" in any letter case gives true. For example, "TRUE"
        // gives true, while "yes", "1" and null (which becomes "null") all give false. prefs must
        // be non-null.
        boolean v = "true".equalsIgnoreCase(String.valueOf(value));
        prefs.setBoolean(key, v);
    }

    /**
     * Byte setter. Attempts to convert the specified object to a byte value.
     */
    protected static void setByte(Preferences prefs, String key, Object value)
            throws IllegalAccessException, InvocationTargetException, PropertyVetoException {
        try {
            // trim() lets " 12 " parse as 12. Null becomes "null" and fails. Values outside
            // -128..127, such as "128", are rejected. Every parse failure is rethrown as
            // IllegalAccessException.
            byte v = Byte.parseByte(String.valueOf(value).trim());
            prefs.setByte(key, v);
        } catch (NumberFormatException e) {
            throw new IllegalAccessException("Invalid byte value specified for property " + key + ": " + value);
        }
    }

    /**
     * Char setter. Attempts to convert the specified object by fetching its first character.
     */
    protected static void setChar(Preferences prefs, String key, Object value)
            throws IllegalAccessException, InvocationTargetException, PropertyVetoException {
        // Checked explicitly because String.valueOf(null) is "null", which would otherwise store
        // 'n'.
        if (value == null) {
            throw new IllegalAccessException("Invalid char value specified for property " + key + ": " + value);
        }
        String s = String.valueOf(value);
        // An empty string has no first character, so it is rejected instead of letting charAt
        // throw.
        if (s.length() < 1) {
            throw new IllegalAccessException("Invalid char value specified for property " + key + ": " + value);
        }
        // Only the first character is kept, and it is not trimmed: "abc" stores 'a', " x" stores a
        // space.
        char v = s.charAt(0);
        prefs.setChar(key, v);
    }

    /**
     * Short setter. Attempts to convert the specified object to a short value.
     */
    protected static void setShort(Preferences prefs, String key, Object value)
            throws IllegalAccessException, InvocationTargetException, PropertyVetoException {
        try {
            // Range -32768..32767; "40000" is rejected, as is a null value.
            short v = Short.parseShort(String.valueOf(value).trim());
            prefs.setShort(key, v);
        } catch (NumberFormatException e) {
            throw new IllegalAccessException("Invalid short value specified for property " + key + ": " + value);
        }
    }

    /**
     * Integer setter. Attempts to convert the specified object to an integer value.
     */
    protected static void setInt(Preferences prefs, String key, Object value)
            throws IllegalAccessException, InvocationTargetException, PropertyVetoException {
        try {
            // Values beyond the int range, such as "2147483648", fail to parse and are rejected,
            // not wrapped.
            int v = Integer.parseInt(String.valueOf(value).trim());
            prefs.setInt(key, v);
        } catch (NumberFormatException e) {
            throw new IllegalAccessException("Invalid int value specified for property " + key + ": " + value);
        }
    }

    /**
     * Long setter. Attempts to convert the specified object to a long value.
     */
    protected static void setLong(Preferences prefs, String key, Object value)
            throws IllegalAccessException, InvocationTargetException, PropertyVetoException {
        try {
            // Suffixes are not accepted: "12L" is rejected, while " 12 " gives 12.
            long v = Long.parseLong(String.valueOf(value).trim());
            prefs.setLong(key, v);
        } catch (NumberFormatException e) {
            throw new IllegalAccessException("Invalid long value specified for property " + key + ": " + value);
        }
    }

    /**
     * Float setter. Attempts to convert the specified object to a float value.
     */
    protected static void setFloat(Preferences prefs, String key, Object value)
            throws IllegalAccessException, InvocationTargetException, PropertyVetoException {
        try {
            // Out-of-range input does not fail: "1e40" becomes Infinity. "NaN", "Infinity" and
            // "1.5f" are also accepted.
            float v = Float.parseFloat(String.valueOf(value).trim());
            prefs.setFloat(key, v);
        } catch (NumberFormatException e) {
            throw new IllegalAccessException("Invalid float value specified for property " + key + ": " + value);
        }
    }

    /**
     * Double setter. Attempts to convert the specified object to a double value.
     */
    protected static void setDouble(Preferences prefs, String key, Object value)
            throws IllegalAccessException, InvocationTargetException, PropertyVetoException {
        try {
            // As with float, overflow is not an error: "1e400" stores Infinity.
            double v = Double.parseDouble(String.valueOf(value).trim());
            prefs.setDouble(key, v);
        } catch (NumberFormatException e) {
            throw new IllegalAccessException("Invalid double value specified for property " + key + ": " + value);
        }
    }
}
