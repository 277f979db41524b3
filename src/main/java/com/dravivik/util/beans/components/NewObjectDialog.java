package com.dravivik.util.beans.components;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog around a {@link NewObjectPanel}. Create or OK confirms, Cancel or closing the
 * window does not.
 */
public class NewObjectDialog extends JDialog {

	private final NewObjectPanel newObjectPanel = new NewObjectPanel();
	private boolean confirmed;

	/**
	 * Creates the dialog without an owner.
	 */
	public NewObjectDialog() {
		super((Frame) null, "New Object", true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		ActionListener confirm = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(true);
			}
		};
		newObjectPanel.addActionListener(confirm);
		JButton ok = new JButton("OK");
		ok.setName("ok");
		ok.addActionListener(confirm);
		JButton cancel = new JButton("Cancel");
		cancel.setName("cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(newObjectPanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(450, 500);
	}

	/**
	 * @return the embedded panel
	 */
	public NewObjectPanel getNewObjectPanel() {
		return newObjectPanel;
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 *
	 * @return true if the user confirmed
	 */
	public boolean showDialog() {
		confirmed = false;
		setLocationRelativeTo(null);
		setVisible(true);
		return confirmed;
	}

	private void close(boolean ok) {
		confirmed = ok;
		setVisible(false);
	}
}
