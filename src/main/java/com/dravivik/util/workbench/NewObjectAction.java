package com.dravivik.util.workbench;

import com.dravivik.util.Tools;
import com.dravivik.util.beans.BeanObserver;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * NewObjectAction create new objects of a particular type 
 * and publish these objects to the selected view (if it
 * is a BeanObserver).
 *
 */
public class NewObjectAction extends ObjectTypeAction {

    /**
     * The name of the object to be created
     */
    private String className;

    /**
     * Constructs a <code>NewObjectAction</code> object.
     * Sets the class name to <code>java.lang.Object</code>.
     */
    public NewObjectAction() {
        this.className = "java.lang.Object";
    }

    /**
     * Get the className.
     * @return the class name, usually a valid Java class name
     */
    public String getClassName() {
        return this.className;
    }

    /**
     * Set the className.
     * @param className the class name to set
     */
    public void setClassName(final String className) {
        this.className = className;
    }

    /**
     * Creates a new instance and adds it to the selected <code>BeanObserver</code> 
     * of the active <code>Workbench</code>.
     */
    public void invoke(final Object instance) {
        try {
            // A null workbench makes the next call throw; the catch below only logs it as SEVERE,
            // so the caller never sees a failure.
            Workbench wb = getWorkbench(instance);
            SelectionManager sm = wb.getSelectionManager();
            if (sm == null) {
                return;
            }
            BeanObserver observer = null;
            View v = sm.getView();
            if (v == null) {
                return;
            }
            // Only a view that is a BeanObserver can receive the new object; any other view turns
            // the action into a silent no-op.
            if (v instanceof BeanObserver) {
                observer = (BeanObserver)v;
            }
            if (observer == null) {
                return;
            }
            // The object is built only after a target observer is found, so nothing is
            // instantiated when there is nowhere to publish it.
            Object obj = createObject();
            // A refused add is logged at FINE only and is not reported to the caller.
            if (!observer.addBean(obj)) {
                logger.fine("INFO: unable to publish object: " + obj);
            }
        } catch (final Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }
    
    /**
     * Create a new <code>Object</code> instance of the class 
     * managed by this <code>NewObjectAction</code> object.
     * @return the new <code>Object</code> instance
     * @throws Exception if the opetation fails
     */
    protected Object createObject() throws Exception {
        // An unknown class name throws ClassNotFoundException here, which invoke catches and logs.
        Class clazz = Class.forName(className);
        return Tools.newInstance(clazz);
    }
    
    /** DraviVik logger */
    private static final Logger logger = Logger.getLogger(NewObjectAction.class.getName());

}
