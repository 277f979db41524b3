package com.dravivik.util.beans.components;

import com.dravivik.util.ClassDescriptor;
import com.dravivik.util.ClassRegistry;
import com.dravivik.util.Filter;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;

/**
 * Searches the classes of a class registry by name: the classes whose name contains the search
 * text (ignoring case) and that the class filter accepts are listed. A complete class name that
 * the registry does not list is looked up too. With empty search text the chooser lists nothing
 * or every accepted class, as its empty-search action says. The filter gets
 * {@link ClassDescriptor}s.
 */
public class ClassChooser extends JPanel {

	/** With empty search text, list nothing. */
	public static final int EMPTY_DO_NOTHING = 0;

	/** With empty search text, list every class the filter accepts. */
	public static final int EMPTY_SEARCH_ALL = 1;

	private ClassRegistry classRegistry;
	private Filter classFilter;
	private int emptySearchAction = EMPTY_DO_NOTHING;
	private final JTextField searchField = new JTextField();
	private final DefaultListModel listModel = new DefaultListModel();
	private final JList list = new JList(listModel);

	/**
	 * Creates the chooser with a search field over the list of classes.
	 */
	public ClassChooser() {
		setLayout(new BorderLayout());
		searchField.setName("search");
		list.setName("classes");
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		searchField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				search();
			}

			public void removeUpdate(DocumentEvent e) {
				search();
			}

			public void changedUpdate(DocumentEvent e) {
				search();
			}
		});
		add(searchField, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	/**
	 * Sets the registry searched, and searches again.
	 */
	public void setClassRegistry(ClassRegistry classRegistry) {
		this.classRegistry = classRegistry;
		search();
	}

	/**
	 * @return the filter of the listed classes, may be null
	 */
	public Filter getClassFilter() {
		return classFilter;
	}

	/**
	 * Sets the filter of the listed classes (null: all), and searches again.
	 */
	public void setClassFilter(Filter classFilter) {
		this.classFilter = classFilter;
		search();
	}

	/**
	 * Sets what an empty search lists: {@link #EMPTY_DO_NOTHING} or {@link #EMPTY_SEARCH_ALL}.
	 */
	public void setEmptySearchAction(int action) {
		this.emptySearchAction = action;
		search();
	}

	/**
	 * @return the chosen class, or null
	 */
	public Class getSelectedClass() {
		ClassDescriptor cd = (ClassDescriptor) list.getSelectedValue();
		return cd == null ? null : cd.getType();
	}

	/**
	 * Adds a listener told when the chosen class changes.
	 */
	public void addListSelectionListener(ListSelectionListener l) {
		list.addListSelectionListener(l);
	}

	/**
	 * Lists the classes that match the search text.
	 */
	private void search() {
		listModel.clear();
		String text = searchField.getText().trim();
		if (classRegistry == null || (text.length() == 0 && emptySearchAction != EMPTY_SEARCH_ALL)) {
			return;
		}
		ArrayList found = new ArrayList();
		String lower = text.toLowerCase();
		boolean exact = false;
		ClassDescriptor[] all = classRegistry.getClassDescriptors();
		for (int i = 0; i < all.length; i++) {
			if (all[i].getName().toLowerCase().indexOf(lower) >= 0 && accepts(all[i])) {
				found.add(all[i]);
				exact |= all[i].getName().equals(text);
			}
		}
		if (!exact && text.length() > 0) {
			// a complete name of a class the registry does not list
			ClassDescriptor cd = classRegistry.getClassDescriptor(text);
			if (cd != null && accepts(cd)) {
				found.add(0, cd);
			}
		}
		for (int i = 0; i < found.size(); i++) {
			listModel.addElement(found.get(i));
		}
		if (found.size() == 1) {
			list.setSelectedIndex(0);
		}
	}

	private boolean accepts(ClassDescriptor cd) {
		try {
			return classFilter == null || classFilter.accept(cd);
		}
		catch (Throwable t) {
			// a class that cannot be linked is not offered
			return false;
		}
	}

	/**
	 * Accepts a class when every one of its filters accepts it.
	 */
	public static class MultiClassFilter implements Filter {
		private final Filter[] filters;

		/**
		 * @param filters the filters that must all accept
		 */
		public MultiClassFilter(Filter[] filters) {
			this.filters = filters;
		}

		/**
		 * @return true if every filter accepts the object
		 */
		public boolean accept(Object o) {
			for (int i = 0; i < filters.length; i++) {
				if (filters[i] != null && !filters[i].accept(o)) {
					return false;
				}
			}
			return true;
		}
	}
}
