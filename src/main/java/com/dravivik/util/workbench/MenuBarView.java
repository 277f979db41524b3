/*
 * Supplies a tool view whose group is a TMenuBar named "MenuBar". Its visible component is that
 * group built as a JMenuBar against the view's tool context.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.tooling.AbstractToolGroup;
import com.dravivik.util.tooling.TMenuBar;
import com.dravivik.util.tooling.ToolContext;

import java.awt.Component;

import javax.swing.JMenuBar;

public class MenuBarView extends ToolView {

	@Override
	protected Component createComponent() {
		return createJMenuBar();
	}
	
	@Override
	protected AbstractToolGroup createGroup() throws Exception {
		TMenuBar rc = new TMenuBar();
		rc.setName( "MenuBar");
		rc.setTooltip( "MenuBar");
		return rc;
	}

	protected JMenuBar createJMenuBar() {
		ToolContext ctx = getToolContext();
		return (JMenuBar) getGroup().createInstance( ctx, JMenuBar.class);
	}

}
