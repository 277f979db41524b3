/*
 * View that wraps a component supplied at construction and returns it as its UI. When that
 * component is an Editor, dirty checks, saving and editor-context changes are passed on to it as
 * well as to the base view.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.Editor;
import com.dravivik.util.EditorContext;

import java.awt.Component;

public class ComponentView extends View {

    private Component comp;

    public ComponentView(Component comp){
        this.comp = comp;
    }

    protected Component createComponent() {
        return comp;
    }

    protected void installChildComponent(View child, Component childComponent){
    }

    protected void uninstallChildComponent(View child, Component childComponent){
    }

    /**
     * Returns true, if has unsaved changes.
     */
    public boolean isDirty() throws Exception{
        // Reports unsaved changes if either the base view or a wrapped Editor has them; other
        // component types add nothing.
        if (super.isDirty()) return true;

        Component c = comp;
        if (c != null && c instanceof Editor){
            Editor editor = (Editor)c;
            if (editor.isDirty()) return true;
        }
        return false;
    }
    
    public void save()throws Exception{
        // The base save runs first; if it throws, the wrapped editor is not saved.
        super.save();
        
        Component c = comp;
        if (c != null && c instanceof Editor){
            Editor editor = (Editor)c;
            editor.save();
        }
    }

    /**
     * Sets editor context of the view.
     * Used for getting a context for providing editor access to variables.
     */
    public void setEditorContext(EditorContext editorContext){
        // The same context is set on the base view and, for Editor components, on the wrapped
        // editor.
        super.setEditorContext(editorContext);

        Component c = comp;
        if (c != null && c instanceof Editor){
            Editor editor = (Editor)c;
            editor.setEditorContext(editorContext);
        }
    }
}
