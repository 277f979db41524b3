package com.dravivik.util.workbench;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The preferences page of the workbench itself. It edits the settings of the current perspective
 * (a {@link DefaultPerspective}): window animation, auto-hide of detached views and the custom
 * desktop background.
 */
public class WorkbenchPreferencesPage extends AbstractPreferencesPage {

	/**
	 * The component of the page: one field per setting, plus the values the perspective had when
	 * the page was refreshed.
	 */
	protected static class WorkbenchPreferencesPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		private JCheckBox animation = new JCheckBox("Animate windows");
		private JCheckBox autoHide = new JCheckBox("Hide detached views while the workbench is inactive");
		private JCheckBox background = new JCheckBox("Custom desktop background");
		private JTextField backgroundURL = new JTextField(30);
		private JCheckBox stretch = new JCheckBox("Stretch the background image");

		private boolean[] original;
		private String originalURL;

		/**
		 * Lays out the fields.
		 */
		public WorkbenchPreferencesPanel() {
			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridwidth = 2;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(4, 4, 4, 4);
			add(animation, c);
			add(autoHide, c);
			add(background, c);
			c.gridwidth = 1;
			c.gridy = 3;
			add(new JLabel("Image URL:"), c);
			c.gridx = 1;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(backgroundURL, c);
			c.gridx = 0;
			c.gridy = 4;
			c.gridwidth = 2;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHWEST;
			add(stretch, c);
		}

		/**
		 * Shows the perspective's values and remembers them.
		 */
		protected void refresh(DefaultPerspective pers) {
			original = new boolean[] { pers.isWindowAnimationEnabled(), pers.isAutoHideDetachedViews(),
					pers.isCustomBackgroundEnabled(), pers.isCustomBackgroundStretch() };
			originalURL = pers.getCustomBackgroundURL();
			show(original, originalURL);
		}

		/**
		 * Writes the shown values to the perspective. The stretch flag goes first, since only the
		 * other background setters repaint the background.
		 */
		protected void save(DefaultPerspective pers) {
			String url = backgroundURL.getText().trim();
			pers.setWindowAnimationEnabled(animation.isSelected());
			pers.setAutoHideDetachedViews(autoHide.isSelected());
			pers.setCustomBackgroundStretch(stretch.isSelected());
			pers.setCustomBackgroundURL(url.length() == 0 ? null : url);
			pers.setCustomBackgroundEnabled(background.isSelected());
		}

		/**
		 * Shows the remembered values again and writes them back to the perspective.
		 */
		protected void reset(DefaultPerspective pers) {
			if (original != null) {
				show(original, originalURL);
				save(pers);
			}
		}

		private void show(boolean[] values, String url) {
			animation.setSelected(values[0]);
			autoHide.setSelected(values[1]);
			background.setSelected(values[2]);
			stretch.setSelected(values[3]);
			backgroundURL.setText(url == null ? "" : url);
		}
	}

	/**
	 * Constructor.
	 */
	public WorkbenchPreferencesPage() {
	}

	/**
	 * Creates the fields of the page.
	 */
	public Component createComponent() {
		return new WorkbenchPreferencesPanel();
	}

	/**
	 * Puts the perspective's current settings into the page.
	 */
	public void refreshPreferences(View view) throws Exception {
		getPanel(view).refresh(getPerspective(view));
	}

	/**
	 * Writes the settings of the page to the perspective.
	 */
	public void savePreferences(View view) throws Exception {
		getPanel(view).save(getPerspective(view));
	}

	/**
	 * Gives the perspective back the settings it had when the page was refreshed.
	 */
	public void resetPreferences(View view) throws Exception {
		getPanel(view).reset(getPerspective(view));
	}

	/**
	 * The component of the page's view.
	 */
	protected WorkbenchPreferencesPanel getPanel(View view) {
		return (WorkbenchPreferencesPanel) view.getComponent();
	}

	/**
	 * The current perspective of the workbench the page's view is in.
	 */
	protected DefaultPerspective getPerspective(View view) {
		return (DefaultPerspective) view.getWorkbench().getPerspective();
	}
}
