/*
 * Holds classpath-absolute resource paths for GIF icons as string constants, each built by
 * appending a file name to one shared folder prefix under the package directory.
 */
package com.dravivik.util.workbench.icons;

public class Resources {
	/**
	 * The leading slash makes the path absolute if passed to Class.getResource, resolving from the
	 * classpath root rather than the caller's package; the trailing slash lets file names be
	 * appended directly.
	 */
	private static final String PATH = "/com/dravivik/util/workbench/icons/";
	
	/**
	 * PATH and each literal are constants, so every field is a compile-time constant inlined into
	 * referencing classes; changing PATH requires recompiling those callers.
	 */
	public static final String ARRAY_GIF = PATH + "array.gif";
	public static final String BEAN_GIF = PATH + "bean.gif";
	public static final String CANCEL_GIF = PATH + "cancel.gif"; 
	public static final String CLASS2_GIF = PATH + "class2.gif"; 
	public static final String COMMIT_TRANS_GIF = PATH + "commit_trans.gif"; 
	public static final String CONFLICT_SYNCH_GIF = PATH + "conflict_synch.gif"; 
	public static final String DISCARD_CHANGES_GIF = PATH + "discard_changes.gif"; 
	public static final String EDIT2_GIF = PATH + "edit2.gif"; 
	public static final String EXPORT_WIZ_GIF = PATH + "export_wiz.gif"; 
	/**
	 * The file name uses a hyphen, so constant names do not always mirror file names character for
	 * character.
	 */
	public static final String GREEN_BALL_GIF = PATH + "green-ball.gif"; 
	public static final String IMPORT_WIZ_GIF = PATH + "import_wiz.gif"; 
	public static final String INCOM_SYNCH_GIF = PATH + "incom_synch.gif"; 
	public static final String INVOKE_METHOD_GIF = PATH + "invoke_method.gif"; 
	public static final String LOADPROJECT_GIF = PATH + "loadproject.gif"; 
	public static final String NAV_BACK_GIF = PATH + "nav_back.gif"; 
	public static final String NAV_FOLDERS_GIF = PATH + "nav_folders.gif"; 
	public static final String NAV_FORWARD_GIF = PATH + "nav_forward.gif"; 
	public static final String NAV_PARENT_GIF = PATH + "nav_parent.gif"; 
	public static final String NAV_SEARCH_GIF = PATH + "nav_search.gif"; 
	public static final String NEWACCESSBEAN_WIZ_GIF = PATH + "newaccessbean_wiz.gif"; 
	public static final String NEWEJBPRJ_WIZ_GIF = PATH + "newejbprj_wiz.gif"; 
	public static final String OUTGO_SYNCH_GIF = PATH + "outgo_synch.gif"; 
	public static final String PREFERENCES_VIEW_GIF = PATH + "preferences_view.gif"; 
	public static final String ROLLBACK_GIF = PATH + "rollback.gif"; 
	public static final String STRING_GIF = PATH + "string.gif"; 
	public static final String SYNCHRONIZE_GIF = PATH + "synchronize.gif"; 
	public static final String WORKSPACE_COMMIT_GIF = PATH + "workspace_commit.gif"; 
	/**
	 * Each rollover constant differs from its base constant only by the _rollover suffix before
	 * the extension.
	 */
	public static final String WORKSPACE_COMMIT_ROLLOVER_GIF = PATH + "workspace_commit_rollover.gif"; 
	public static final String WORKSPACE_SAVE_GIF = PATH + "workspace_save.gif"; 
	public static final String WORKSPACE_SAVE_ROLLOVER_GIF = PATH + "workspace_save_rollover.gif"; 
}
