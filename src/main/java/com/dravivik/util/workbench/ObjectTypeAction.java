package com.dravivik.util.workbench;

/**
 * A workbench action that handles objects of particular types. The plugin indexes its
 * new-object actions by these type names.
 */
public abstract class ObjectTypeAction extends WorkbenchAction implements ObjectTypeTool {

	private String[] typeNames;

	/**
	 * @return the names of the types this action handles, may be null
	 */
	public String[] getTypeNames() {
		return typeNames;
	}

	/**
	 * @param typeNames the names of the types this action handles
	 */
	public void setTypeNames(String[] typeNames) {
		this.typeNames = typeNames;
	}
}
