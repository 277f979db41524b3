package com.dravivik.util.workspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.io.File;
import java.nio.file.Files;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A place to export projects to and import them from: a file, chosen in the source's property
 * editor.
 */
public class ProjectSource {
	private final String name;

	private final String tooltip;

	private final Icon icon;

	ProjectSource(String name, String tooltip, Icon icon) {
		this.name = name;
		this.tooltip = tooltip;
		this.icon = icon;
	}

	/**
	 * @return the display name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the icon, or null
	 */
	public Icon getIcon() {
		return icon;
	}

	/**
	 * @return the tooltip
	 */
	public String getTooltip() {
		return tooltip;
	}

	/**
	 * @return a new editor whose value is a reference to the export file, or null while no
	 *         file is given
	 */
	public PropertyEditor createSaveProjectPropertyEditor() throws Exception {
		return new FileEditor(true);
	}

	/**
	 * @return a new editor whose value is a reference to the file to import, or null while no
	 *         file is given
	 */
	public PropertyEditor createOpenProjectPropertyEditor() throws Exception {
		return new FileEditor(false);
	}

	/**
	 * @return true if the reference names a file that can be written
	 */
	public boolean supportsSaveProject(ProjectReference ref) {
		File file = getFile(ref);
		if (file == null || file.isDirectory())
			return false;
		File dir = file.getAbsoluteFile().getParentFile();
		return dir != null && dir.isDirectory();
	}

	/**
	 * @return true if the reference names an existing file
	 */
	public boolean supportsOpenProject(ProjectReference ref) {
		File file = getFile(ref);
		return file != null && file.isFile();
	}

	/**
	 * Writes the projects to the file the reference names. The workspace and the store are not
	 * changed.
	 */
	public void saveProjects(ProjectReference ref, ProjectPersistence[] projects) throws Exception {
		Files.write(getFile(ref).toPath(), SyncManager.serialize(projects));
	}

	/**
	 * @return the projects {@link #saveProjects} wrote to the file the reference names
	 */
	ProjectPersistence[] loadProjects(ProjectReference ref, ClassLoader loader) throws Exception {
		return (ProjectPersistence[]) SyncManager.deserialize(Files.readAllBytes(getFile(ref).toPath()), loader);
	}

	private static File getFile(ProjectReference ref) {
		Object path = (ref == null) ? null : ref.getProjectPath();
		return (path instanceof File) ? (File) path : null;
	}

	/**
	 * A file name field with a browse button; every edit sets a new value.
	 */
	private static class FileEditor extends PropertyEditorSupport {
		private final boolean save;

		private JPanel panel;

		private JTextField field;

		FileEditor(boolean save) {
			this.save = save;
		}

		@Override
		public boolean supportsCustomEditor() {
			return true;
		}

		@Override
		public Component getCustomEditor() {
			if (panel == null) {
				field = new JTextField(30);
				field.getDocument().addDocumentListener(new DocumentListener() {
					public void insertUpdate(DocumentEvent e) {
						update();
					}

					public void removeUpdate(DocumentEvent e) {
						update();
					}

					public void changedUpdate(DocumentEvent e) {
						update();
					}
				});
				JButton browse = new JButton("...");
				browse.setToolTipText("Choose a file...");
				browse.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						choose();
					}
				});
				panel = new JPanel(new BorderLayout(5, 0));
				panel.add(new JLabel("File:"), BorderLayout.WEST);
				panel.add(field, BorderLayout.CENTER);
				panel.add(browse, BorderLayout.EAST);
			}
			return panel;
		}

		private void update() {
			String text = field.getText().trim();
			setValue(text.length() == 0 ? null
				: new DefaultProjectReference(null, null, null, new File(text)));
		}

		private void choose() {
			JFileChooser chooser = new JFileChooser();
			String text = field.getText().trim();
			if (text.length() > 0)
				chooser.setSelectedFile(new File(text));
			int rc = save ? chooser.showSaveDialog(panel) : chooser.showOpenDialog(panel);
			if (rc == JFileChooser.APPROVE_OPTION)
				field.setText(chooser.getSelectedFile().getPath());
		}
	}
}
