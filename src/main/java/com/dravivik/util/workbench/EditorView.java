package com.dravivik.util.workbench;

import com.dravivik.util.Editor;
import com.dravivik.util.EditorContext;

import java.awt.Component;

/**
 * View whose component is given at construction. Dirty state, saving and the editor context are
 * passed on to that component only when it implements Editor.
 */
public class EditorView
			extends View {
			

	public EditorView(Component component) {
		setComponent(component);
	}
	
	/**
	 * An {@link com.dravivik.util.Editor} is expected to be put into a 
	 * {@link View} using setComponent() (or equivalent).
	 * No further creation or installation is needed even on Swing.
	 */
	protected Component createComponent() {
		return null;
	}

	/**
	 * An {@link com.dravivik.util.Editor} is expected to be put into a 
	 * {@link View} using setComponent() (or equivalent).
	 * No further creation or installation is needed even on Swing.
	 */
	protected void installChildComponent(View child,
			Component childComponent) {
	}

	/**
	 * An {@link com.dravivik.util.Editor} is expected to be put into a 
	 * {@link View} using setComponent() (or equivalent).
	 * No further creation or installation is needed even on Swing.
	 */
	protected void uninstallChildComponent(View child,
			Component childComponent) {
	}

	
	public boolean isDirty()
			throws Exception {
		// The View's own dirty state comes first; the component is asked only when the View itself
		// is clean.
		if (super.isDirty()) return true;

		Component c = getComponent();
		// A missing component, or one that is not an Editor, counts as clean.
		if ((c == null) || !(c instanceof Editor)) return false;
		return ((Editor) c).isDirty();
	}
	
	public void save()
			throws Exception {
		// The View's own save runs first. If it throws, the editor is not saved.
		super.save();

		Component c = getComponent();
		if ((c == null) || !(c instanceof Editor)) return;
		((Editor) c).save();
	}
	
	public void setEditorContext(EditorContext editorContext) {
		super.setEditorContext(editorContext);
		
		Component c = getComponent();
		if ((c == null) || !(c instanceof Editor)) return;

		Editor editor = (Editor) c;
		editor.setEditorContext(editorContext);
	}
}
