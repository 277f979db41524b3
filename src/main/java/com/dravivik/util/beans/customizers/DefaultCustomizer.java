package com.dravivik.util.beans.customizers;

import com.dravivik.util.Platform;
import com.dravivik.util.BeansToolkit;
import com.dravivik.util.beans.BeanArrayList;
import com.dravivik.util.beans.FeatureDescriptorFilter;

import java.awt.BorderLayout;
import java.beans.BeanInfo;
import java.beans.Customizer;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Property sheet for a bean, or for each bean of a {@link BeanArrayList}. It lists the
 * properties that the feature filter accepts (without a filter: the ones that are not hidden)
 * with their values, and writes an edited value back through the property's setter, converted
 * by the property editor of java.beans. Read-only properties and properties without an editor
 * cannot be edited.
 */
public class DefaultCustomizer extends JPanel implements Customizer {

	private static final Logger logger = Logger.getLogger(DefaultCustomizer.class.getName());

	private static final String[] COLUMNS = { "Property", "Value" };

	private BeansToolkit beansToolkit;
	private FeatureDescriptorFilter featureDescriptorFilter;
	private Object object;
	private final ArrayList rows = new ArrayList();
	private final PropertyTableModel tableModel = new PropertyTableModel();

	/**
	 * Creates an empty property sheet.
	 */
	public DefaultCustomizer() {
		setLayout(new BorderLayout());
		JTable table = new JTable(tableModel) {
			public TableCellEditor getCellEditor(int row, int column) {
				// editors with tags (booleans, enums, ...) offer their tags
				Row r = (Row) rows.get(row);
				if (r.editor != null && r.editor.getTags() != null) {
					return new DefaultCellEditor(new JComboBox(r.editor.getTags()));
				}
				return super.getCellEditor(row, column);
			}
		};
		table.setName("properties");
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Sets the toolkit used for bean infos and property values.
	 *
	 * @param btk the toolkit, may be null
	 */
	public void setBeansToolkit(BeansToolkit btk) {
		this.beansToolkit = btk;
		reload();
	}

	/**
	 * Sets the filter that decides which properties are shown.
	 *
	 * @param filter the filter, may be null
	 */
	public void setFeatureDescriptorFilter(FeatureDescriptorFilter filter) {
		this.featureDescriptorFilter = filter;
		reload();
	}

	/**
	 * Shows the properties of the bean, or of each bean of a BeanArrayList.
	 *
	 * @param bean the bean
	 */
	public void setObject(Object bean) {
		this.object = bean;
		reload();
	}

	/**
	 * Rebuilds the rows from the current object.
	 */
	private void reload() {
		rows.clear();
		if (object instanceof BeanArrayList) {
			for (Iterator it = ((BeanArrayList) object).iterator(); it.hasNext();) {
				Object bean = it.next();
				rows.add(new Row(bean, null, null));
				addRows(bean);
			}
		}
		else if (object != null) {
			addRows(object);
		}
		tableModel.fireTableDataChanged();
	}

	private void addRows(Object bean) {
		if (bean == null) {
			return;
		}
		BeanInfo info = getBeanInfo(bean.getClass());
		if (info == null || info.getPropertyDescriptors() == null) {
			return;
		}
		PropertyDescriptor[] pds = info.getPropertyDescriptors();
		for (int i = 0; i < pds.length; i++) {
			PropertyDescriptor pd = pds[i];
			boolean accepted = featureDescriptorFilter != null ? featureDescriptorFilter.accept(info, pd)
					: !pd.isHidden();
			if (accepted) {
				rows.add(new Row(bean, pd, findEditor(bean, pd)));
			}
		}
	}

	private BeanInfo getBeanInfo(Class c) {
		try {
			return toolkit().getBeanInfo(c);
		}
		catch (Exception e) {
			logger.log(Level.FINE, "no bean info for " + c, e);
			return null;
		}
	}

	private BeansToolkit toolkit() {
		return beansToolkit != null ? beansToolkit : Platform.getInstance().getBeansToolkit();
	}

	private static PropertyEditor findEditor(Object bean, PropertyDescriptor pd) {
		PropertyEditor ed = pd.createPropertyEditor(bean);
		if (ed == null && pd.getPropertyType() != null) {
			ed = PropertyEditorManager.findEditor(pd.getPropertyType());
		}
		return ed;
	}

	private Object readValue(Row r) {
		try {
			return toolkit().getValue(r.pd, r.bean);
		}
		catch (Exception e) {
			logger.log(Level.FINE, "cannot read " + r.pd.getName(), e);
			return null;
		}
	}

	/**
	 * Converts the text with the property's editor and calls the setter.
	 */
	private void writeValue(Row r, String text) {
		try {
			Object old = readValue(r);
			r.editor.setValue(old);
			r.editor.setAsText(text);
			Object value = r.editor.getValue();
			r.pd.getWriteMethod().invoke(r.bean, value);
			firePropertyChange(r.pd.getName(), old, value);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "cannot set " + r.pd.getName() + " to '" + text + "'", e);
		}
		// a setter may change other properties too
		tableModel.fireTableDataChanged();
	}

	/**
	 * One row: a bean header (pd null) or a property of a bean.
	 */
	private static class Row {
		final Object bean;
		final PropertyDescriptor pd;
		final PropertyEditor editor;

		Row(Object bean, PropertyDescriptor pd, PropertyEditor editor) {
			this.bean = bean;
			this.pd = pd;
			this.editor = editor;
		}
	}

	private class PropertyTableModel extends AbstractTableModel {
		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		public Object getValueAt(int row, int column) {
			Row r = (Row) rows.get(row);
			if (r.pd == null) {
				return column == 0 ? String.valueOf(r.bean) : "";
			}
			if (column == 0) {
				return r.pd.getDisplayName();
			}
			Object value = readValue(r);
			if (value == null) {
				return "";
			}
			if (r.editor != null) {
				r.editor.setValue(value);
				String text = r.editor.getAsText();
				if (text != null) {
					return text;
				}
			}
			return String.valueOf(value);
		}

		public boolean isCellEditable(int row, int column) {
			Row r = (Row) rows.get(row);
			return column == 1 && r.pd != null && r.pd.getWriteMethod() != null && r.editor != null;
		}

		public void setValueAt(Object value, int row, int column) {
			if (isCellEditable(row, column)) {
				writeValue((Row) rows.get(row), value == null ? null : String.valueOf(value));
			}
		}
	}
}
