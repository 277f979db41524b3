/*
 * Collects the contributions that plugins register for the workbench: look-and-feel types, icon
 * and customizer providers, perspectives, views, tools, tool providers, preferences pages and new
 * object actions. Every extension passed to extensionAvailable is kept in one list. Each category
 * has its own BeanContext, which its getter creates on first call and fills from that list through
 * getExtensions. An extension that arrives after its context exists is built and added to it at
 * once. Look-and-feel types are also passed on to the shared LookAndFeelManager by a membership
 * listener, and new object actions are indexed by type name so they can be found for a given
 * class.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.Extension;
import com.dravivik.util.ExtensionPoint;
import com.dravivik.util.Plugin;
import com.dravivik.util.Tools;
import com.dravivik.util.beans.CustomizerProvider;
import com.dravivik.util.beans.IconProvider;
import com.dravivik.util.swing.AbstractLookAndFeelStyle;
import com.dravivik.util.swing.AbstractLookAndFeelType;
import com.dravivik.util.swing.LookAndFeelManager;
import com.dravivik.util.swing.LookAndFeelStyle;
import com.dravivik.util.swing.LookAndFeelType;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolProvider;
import com.dravivik.util.workspace.WorkspacePlugin;

import java.awt.Window;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextMembershipEvent;
import java.beans.beancontext.BeanContextMembershipListener;
import java.beans.beancontext.BeanContextSupport;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/***************************************
 *
 * DefaultWorkbenchPlugin.
 *
 *   Simple implementation of the WorkbenchPlugin interface.
 *
 * Extension points:
 *
 *   <code>com.dravivik.util.workbench.Perspective</code>
 *   <code>com.dravivik.util.workbench.PreferencesPage</code>
 *   <code>com.dravivik.util.workbench.ViewProvider</code>
 *   <code>com.dravivik.util.workbench.NewObjectAction</code>
 *   <code>com.dravivik.util.tooling.Tool</code>
 *   <code>com.dravivik.util.tooling.ToolProvider</code>
 *   <code>com.dravivik.util.swing.LookAndFeelType</code>
 *   <code>com.dravivik.util.beans.IconProvider</code>
 *   <code>com.dravivik.util.beans.CustomizerProvider</code>
 *
 ***************************************/
public class DefaultWorkbenchPlugin extends Plugin
implements WorkbenchPlugin
{
/*****************************************************************************
 *                           Class Variables
 ****************************************************************************/
	private final static Logger logger =
		Logger.getLogger(DefaultWorkbenchPlugin.class.getName());

	/**
	 * Empty parameter-type array that makes getMethod in lookupWindows select the no-argument
	 * getWindows.
	 */
	private final static Class[] NO_PARAMS = new Class[0];

	/**
	 * Empty argument array passed to invoke for the no-argument static call.
	 */
	private final static Object[] NO_ARGS = new Object[0];

/*****************************************************************************
 *                           Instance Variables.
 ****************************************************************************/
	private boolean debug = false;

	/**
	 * Every extension reported to extensionAvailable, for any point, in arrival order;
	 * getExtensions filters it by point id.
	 */
	private List extensions = new ArrayList();

	/**
	 * Null until getLookAndFeelTypes creates it. While it is null, extensionAvailable builds
	 * nothing for this point, because the getter builds from the stored list later. The same rule
	 * holds for each BeanContext field below.
	 */
	private BeanContext lookAndFeelTypes;

	private BeanContext  iconProviders;

	private BeanContext  customizerProviders;

	private BeanContext  views;

	private BeanContext  tools;

	private BeanContext  toolProviders;

	private BeanContext  preferencesPages;

	private BeanContext perspectives;

	private BeanContext newObjectActions;

	/**
	 * Maps a type name to the list of ObjectTypeTool instances that report it. A tool appears in
	 * the list of every name it reports. Created in getNewObjectActions() just before that context
	 * is filled.
	 */
	private Map newObjectActionMap;

	/**
	 * Set from LookAndFeelManager.getInstance on the first call to getLookAndFeelManager.
	 */
	private LookAndFeelManager lafManager;

	/**
	 * One listener, attached to lookAndFeelTypes when that context is created, so each type added
	 * there reaches the manager.
	 */
	private LookAndFeelTypeHandler lafTypeHandler =
		new LookAndFeelTypeHandler();

	private WorkspacePlugin workspacePlugin;

	/**
	 * Cached reflective handle for Window.getWindows, looked up on the first lookupWindows call.
	 */
	private Method getWindowsMethod;

	/**
	 * Set once the getWindows lookup has thrown, so later lookupWindows calls skip the lookup and
	 * its invocation and return null.
	 */
	private boolean getWindowsUnavailable;

/*****************************************************************************
 *                           Instance Methods
 ****************************************************************************/
	/***************************************
	 * LookAndFeelTypeHandler.
	 *
	 *
	 ***************************************/
	protected class LookAndFeelTypeHandler
	implements BeanContextMembershipListener
	{
		/***************************************
		 * Notification from the BeanContext that a new object was
		 * nested within it.
		 */
		public void childrenAdded(BeanContextMembershipEvent bcme)
		{
			// The event iterator yields only the beans added in this membership change, not the
			// whole context.
			Iterator i = bcme.iterator();

			while (i.hasNext())
			{
				Object		bean = i.next();

				// Only LookAndFeelType children are forwarded; any other bean nested in the
				// context never reaches the manager.
				if ((bean != null) && (bean instanceof LookAndFeelType))
				{
					LookAndFeelType	lafType = (LookAndFeelType) bean;

					// getLookAndFeelManager fetches the shared manager on demand, so the first
					// registration also sets lafManager.
					getLookAndFeelManager().addLookAndFeelType(lafType);
					if (debug)
					{
						logger.fine("LookAndFeelType registered: " +
							lafType);
					}
				}
			}
		}

		/***************************************
		 * Notification from the BeanContext that an object was
		 * removed from it.
		 */
		public void childrenRemoved(BeanContextMembershipEvent bcme)
		{
			Iterator i = bcme.iterator();

			while (i.hasNext())
			{
				Object		bean = i.next();

				if ((bean != null) && (bean instanceof LookAndFeelType))
				{
					LookAndFeelType	lafType = (LookAndFeelType) bean;

					// Mirrors childrenAdded, so removing a type from the context also drops it
					// from the manager.
					getLookAndFeelManager().removeLookAndFeelType(lafType);
					if (debug)
					{
						logger.fine("LookAndFeelType unregistered: " +
							lafType);
					}
				}
			}
		}
	} // End of class LookAndFeelTypeHandler

	/***************************************
	 * InstalledLookAndFeelType.
	 */
	public static class InstalledLookAndFeelType
	extends AbstractLookAndFeelType
	{
		/***************************************
		 * InstalledLookAndFeelType
		 */
		public InstalledLookAndFeelType(Class lafClass, String name)
		{
			// Wraps a LookAndFeel class from UIManager's installed list and gives it exactly one
			// style, named Default.
			super();
			this.lafClass = lafClass;
			setName(name);
			addStyle(new AbstractLookAndFeelStyle()
			{
				public String getName()
				{
					return "Default";
				}
			});
		}

		/**
		 * Ignores the style argument and creates a new LookAndFeel instance on every call. If
		 * creation fails, it logs the error and returns null, so callers must handle null.
		 */
		public LookAndFeel
		getLookAndFeel(LookAndFeelStyle style)
		{
			try
			{
				return (LookAndFeel)
					Tools.newInstance(this.lafClass);
			}
			catch (Exception e)
			{
				logger.log(Level.SEVERE,e.getMessage(),e);
				return null;
			}
		}

		/**
		 * The class instantiated by getLookAndFeel; set only in the constructor.
		 */
		private Class lafClass;

		public String toString()
		{
			return "DefaultLookAndFeelType[name=" + getName() + "]";
		}
	} // End of InstalledLookAndFeelType

	/**
	 * Scans the extension list linearly and returns, in arrival order, those whose point id equals
	 * pointId. Extensions with a null point id are skipped, and an empty array means no match.
	 * pointId must not be null once any stored extension has a point id, since equals is called on
	 * it.
	 */
	protected Extension[]
	getExtensions(String pointId)
	{
		ArrayList 	list = new ArrayList();
		int			num  = this.extensions.size();

		for (int c = 0; c < num; c++)
		{
			Extension ext = (Extension) this.extensions.get(c);
			String    pid = ext.getExtensionPointId();

			if (pid != null)
			{
				if (pointId.equals(pid))
				{
					list.add(ext);
				}
			}
		}

		Extension[] rc = new Extension[list.size()];

		rc = (Extension[]) list.toArray(rc);
		return rc;
	}

	/** Process Extension availability */
	protected void extensionAvailable(
		ExtensionPoint point, Extension x)
	{
		if (this.debug)
		{
			logger.fine("WorkbenchPlugin.Extension available: " +
				point.getId() + " => " + x);
		}

		// The extension is recorded before the type is checked, so a getter that builds its
		// context later still finds it in the list, even if building it here fails.
		this.extensions.add(x);

		String    pid = point.getId();

		// An exception from creating or adding any contribution is logged and swallowed here, so a
		// bad extension does not end the notification.
		try
		{
			// Dispatch is by exact point id. Any id not tested below is only kept in the list.
			if (pid.equals("com.dravivik.util.swing.LookAndFeelType"))
			{
				// Skipping while the context is null means each extension is built once per
				// context: either here, or by the init method when the getter first runs.
				if (this.lookAndFeelTypes != null)
				{
					LookAndFeelType lafType =
						createLookAndFeelType(x);

					if (lafType != null)
					{
						this.lookAndFeelTypes.add(lafType);
					}
				}
			}
			else if (pid.equals("com.dravivik.util.beans.IconProvider"))
			{
				if (this.iconProviders != null)
				{
					IconProvider obj =
						createIconProvider(x);

					if (obj != null)
					{
						this.iconProviders.add(obj);
					}
				}
			}
			else if (pid.equals("com.dravivik.util.beans.CustomizerProvider"))
			{
				if (this.customizerProviders != null)
				{
					CustomizerProvider obj =
						createCustomizerProvider(x);

					if (obj != null)
					{
						this.customizerProviders.add(obj);
					}
				}
			}
			else if (pid.equals("com.dravivik.util.workbench.Perspective"))
			{
				if (this.perspectives != null)
				{
					Perspective obj =
						createPerspective(x);

					if (obj != null)
					{
						this.perspectives.add(obj);
					}
				}
			}
			else if (pid.equals("com.dravivik.util.workbench.ViewProvider"))
			{
				if (this.views != null)
				{
					ViewProvider obj =
						createViewProvider(x);

					if (obj != null)
					{
						this.views.add(obj);
					}
				}
			}
			else if (pid.equals("com.dravivik.util.tooling.Tool"))
			{
				if (this.tools != null)
				{
					Tool obj =
						createTool(x);

					if (obj != null)
					{
						this.tools.add(obj);
					}
				}
			}
			else if (pid.equals("com.dravivik.util.tooling.ToolProvider"))
			{
				if (this.toolProviders != null)
				{
					ToolProvider obj =
						createToolProvider(x);

					if (obj != null)
					{
						this.toolProviders.add(obj);
					}
				}
			}
			else if (pid.equals("com.dravivik.util.workbench.PreferencesPage"))
			{
				if (this.preferencesPages != null)
				{
					PreferencesPage obj =
						createPreferencesPage(x);

					if (obj != null)
					{
						this.preferencesPages.add(obj);
					}
				}
			}
			else if (pid.equals("com.dravivik.util.workbench.NewObjectAction"))
			{
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
	}

	/** Process Extension unavailability */
	protected void extensionUnavailable(
		ExtensionPoint point, Extension x)
	{
		logger.fine("TODO WorkbenchPlugin.Extension unavailable: " + x);
		// Only the stored record is dropped; objects built earlier from this extension stay in
		// their BeanContext.
		if (this.extensions.remove(x))
		{
		}
	}

	/** Startup */
	protected void startup()
	{
		super.startup();
	}

	/** Shutdown */
	protected void shutdown()
	{
		super.shutdown();
	}

	/**
	 * Called from getIconProviders once the context has been assigned. Adds one provider per
	 * stored extension and skips null results. An exception ends the loop and propagates, leaving
	 * the context partly filled but no longer null, so later getter calls do not retry.
	 */
	protected void initIconProviders()
	throws Exception
	{
		Extension[] x = getExtensions("com.dravivik.util.beans.IconProvider");
		for (int c = 0; c < x.length; c++)
		{
			IconProvider obj = createIconProvider(x[c]);

			if (obj != null)
			{
				this.iconProviders.add(obj);
			}
		}
	}

	protected void initCustomizerProviders()
	throws Exception
	{
		Extension[] x = getExtensions("com.dravivik.util.beans.CustomizerProvider");
		for (int c = 0; c < x.length; c++)
		{
			CustomizerProvider obj = createCustomizerProvider(x[c]);

			if (obj != null)
			{
				this.customizerProviders.add(obj);
			}
		}
	}

	protected void initLookAndFeelTypes()
	throws Exception
	{
		// The installed defaults go in first, so the manager receives them before any
		// extension-provided type.
		initDefaultLookAndFeelTypes();

		Extension[] x = getExtensions("com.dravivik.util.swing.LookAndFeelType");

		for (int c = 0; c < x.length; c++)
		{
			LookAndFeelType lafType = createLookAndFeelType(x[c]);

			if (lafType != null)
			{
				this.lookAndFeelTypes.add(lafType);
			}
		}
	}

	protected void initDefaultLookAndFeelTypes()
	throws Exception
	{
		UIManager.LookAndFeelInfo[] installed =
			UIManager.getInstalledLookAndFeels();

		if (installed != null)
		{
			if (this.debug)
			{
				logger.fine(" - Default LookAndFeel types: " +
					installed.length);
			}

			for (int c = 0; c < installed.length; c++)
			{
				String   className = installed[c].getClassName();
				// If an installed class cannot be loaded, Class.forName throws, which ends the
				// loop and propagates out of getLookAndFeelTypes.
				Class    lafClass  = Class.forName(className);

				InstalledLookAndFeelType lafType =
					new InstalledLookAndFeelType(lafClass,
					installed[c].getName());

				this.lookAndFeelTypes.add(lafType);
			}
		}
	}

	protected void initPerspectives()
	throws Exception
	{
		Extension[] x = getExtensions("com.dravivik.util.workbench.Perspective");
		for (int c = 0; c < x.length; c++)
		{
			Perspective obj =
				createPerspective(x[c]);

			if (obj != null)
			{
				this.perspectives.add(obj);
			}
		}
	}

	protected void initViewProviders()
	throws Exception
	{
		Extension[] x = getExtensions("com.dravivik.util.workbench.ViewProvider");
		for (int c = 0; c < x.length; c++)
		{
			ViewProvider obj =
				createViewProvider(x[c]);

			if (obj != null)
			{
				this.views.add(obj);
			}
		}
	}


	protected void initTools()
	throws Exception
	{
		Extension[] x = getExtensions("com.dravivik.util.tooling.Tool");
		for (int c = 0; c < x.length; c++)
		{
			Tool obj =
				createTool(x[c]);

			if (obj != null)
			{
				this.tools.add(obj);
			}
		}
	}

	protected void initToolProviders()
	throws Exception
	{
		Extension[] x = getExtensions("com.dravivik.util.tooling.ToolProvider");
		for (int c = 0; c < x.length; c++)
		{
			ToolProvider obj =
				createToolProvider(x[c]);

			if (obj != null)
			{
				this.toolProviders.add(obj);
			}
		}
	}

	protected void initNewObjectActions()
	throws Exception
	{
		Extension[] x = getExtensions("com.dravivik.util.workbench.NewObjectAction");

		for (int c = 0; c < x.length; c++)
		{
			// Each extension here is built through createTool, so its instance must be a Tool.
			// Every such tool joins the context, but only an ObjectTypeTool is indexed by type
			// name.
			Tool obj = createTool(x[c]);

			if (obj != null)
			{
				this.newObjectActions.add(obj);

				if (obj instanceof ObjectTypeTool)
				{
					ObjectTypeTool typeTool = (ObjectTypeTool) obj;

					String[] types = typeTool.getTypeNames();

					if (types != null)
					{
						// Example: a tool reporting {"a.B", "a.C"} is appended to the lists for
						// both names; a second tool reporting "a.B" makes that list two long.
						for (int i = 0; i < types.length; i++)
						{
							String   name = types[i];
							List    list = (List)
								this.newObjectActionMap.get(name);

							if (list == null)
							{
								list = new LinkedList();
								this.newObjectActionMap.
									put(name,list);
							}

							list.add(typeTool);
						}
					}
				}
			}
		}
	}

	protected void initPreferencesPages()
	throws Exception
	{
		Extension[] x = getExtensions("com.dravivik.util.workbench.PreferencesPage");
		for (int c = 0; c < x.length; c++)
		{
			PreferencesPage obj =
				createPreferencesPage(x[c]);

			if (obj != null)
			{
				this.preferencesPages.add(obj);
			}
		}
	}

	protected IconProvider
	createIconProvider(Extension x)
	throws Exception
	{
		// getExtensionInstance comes from Plugin. The cast throws ClassCastException if the
		// instance has another type; extensionAvailable logs that, while the init methods pass it
		// on to their getter's caller.
		return (IconProvider) getExtensionInstance(x);
	}

	protected CustomizerProvider
	createCustomizerProvider(Extension x)
	throws Exception
	{
		return (CustomizerProvider) getExtensionInstance(x);
	}

	protected LookAndFeelType
	createLookAndFeelType(Extension x)
	throws Exception
	{
		return (LookAndFeelType) getExtensionInstance(x);
	}

	protected Perspective
	createPerspective(Extension x)
	throws Exception
	{
		return (Perspective) getExtensionInstance(x);
	}

	protected ViewProvider
	createViewProvider(Extension x)
	throws Exception
	{
		return (ViewProvider) getExtensionInstance(x);
	}

	protected Tool
	createTool(Extension x)
	throws Exception
	{
		return (Tool) getExtensionInstance(x);
	}

	protected ToolProvider
	createToolProvider(Extension x)
	throws Exception
	{
		return (ToolProvider) getExtensionInstance(x);
	}

	protected PreferencesPage
	createPreferencesPage(Extension x)
	throws Exception
	{
		return (PreferencesPage) getExtensionInstance(x);
	}

	public BeanContext getIconProviders()
	throws Exception
	{
		if (this.iconProviders == null)
		{
			// The field is assigned before init runs, so an extension reported during init is
			// added directly, and a failed init is not repeated on the next call.
			setIconProviders(new BeanContextSupport());
			initIconProviders();
		}

		return this.iconProviders;
	}

	private void setIconProviders(BeanContext iconProviders)
	{
		this.iconProviders = iconProviders;
	}

	public BeanContext getCustomizerProviders()
	throws Exception
	{
		if (this.customizerProviders == null)
		{
			setCustomizerProviders(new BeanContextSupport());
			initCustomizerProviders();
		}

		return this.customizerProviders;
	}

	private void setCustomizerProviders(BeanContext customizerProviders)
	{
		this.customizerProviders = customizerProviders;
	}

	/***************************************
	 * getLookAndFeelTypes.
	 *
	 *
	 ***************************************/
	public BeanContext getLookAndFeelTypes()
	throws Exception
	{
		if (this.lookAndFeelTypes == null)
		{
			setLookAndFeelTypes(new BeanContextSupport());
			// The listener is attached before initLookAndFeelTypes, so the installed defaults
			// reach the manager as well as extension-provided types.
			this.lookAndFeelTypes.addBeanContextMembershipListener(
				this.lafTypeHandler);
			initLookAndFeelTypes();
		}

		return this.lookAndFeelTypes;
	}

	/***************************************
	 * setLookAndFeelTypes.
	 *
	 *
	 ***************************************/
	private void setLookAndFeelTypes(BeanContext lookAndFeelTypes)
	{
		this.lookAndFeelTypes = lookAndFeelTypes;
	}

	public BeanContext getPerspectives()
	throws Exception
	{
		if (this.perspectives == null)
		{
			setPerspectives(new BeanContextSupport());
			initPerspectives();
		}

		return this.perspectives;
	}

	private void setPerspectives(BeanContext perspectives)
	{
		this.perspectives = perspectives;
	}

	public BeanContext getTools()
	throws Exception
	{
		if (this.tools == null)
		{
			setTools(new BeanContextSupport());
			initTools();

			// On the first call only, building the tools also builds the tool providers and then
			// the preferences pages, if they are still null.
			getToolProviders();
			getPreferencesPages();
		}

		return this.tools;
	}

	private void setTools(BeanContext tools)
	{
		this.tools = tools;
	}

	public BeanContext getToolProviders()
	throws Exception
	{
		if (this.toolProviders == null)
		{
			setToolProviders(new BeanContextSupport());
			initToolProviders();
		}

		return this.toolProviders;
	}

	private void setToolProviders(BeanContext toolProviders)
	{
		this.toolProviders = toolProviders;
	}

	public BeanContext getNewObjectActions()
	throws Exception
	{
		if (this.newObjectActions == null)
		{
			// The map must exist before initNewObjectActions runs, because that method fills the
			// map while it fills the context.
			this.newObjectActionMap = new HashMap();

			setNewObjectActions(new BeanContextSupport());
			initNewObjectActions();
		}

		return this.newObjectActions;
	}

	private void setNewObjectActions(BeanContext newObjectActions)
	{
		this.newObjectActions = newObjectActions;
	}

	public List getNewObjectActions(Object parent)
	throws Exception
	{
		// parent must not be null; actions are found for its runtime class.
		return getNewObjectActions(parent.getClass());
	}

	/******************************************************************************
	 * Collects the new object actions registered for the type, its
	 * superclasses and its directly implemented interfaces.
	 */
	public List getNewObjectActions(Class parentType)
	throws Exception
	{
		// Ensures the context and the type-name map have been built before the map is read.
		getNewObjectActions();

		// The set merges duplicates when one tool is registered under several matching names; the
		// order of the returned list follows the set, not registration.
		HashSet set = new HashSet();
		Class   type;

			// Walks from parentType up to Object and looks up each class name. For
			// java.util.ArrayList it tries ArrayList, AbstractList, AbstractCollection and Object.
			for (type = parentType; type != null;
					 type = type.getSuperclass())
		{
			List temp = (List)
						this.newObjectActionMap.get(type.getName());

			if (temp != null)
			{
				set.addAll(temp);
			}
		}

		// getInterfaces returns only the interfaces parentType itself declares; those declared by
		// its superclasses or by other interfaces are not looked up.
		Class[] ifs = parentType.getInterfaces();

		if (ifs != null)
		{
			for (int i = 0; i < ifs.length; i++)
			{
				type = ifs[i];

				List temp = (List)
						this.newObjectActionMap.get(type.getName());

				if (temp != null)
				{
					set.addAll(temp);
				}
			}
		}

		ArrayList list = new ArrayList(set.size());

		list.addAll(set);
		return list;
	}

	public BeanContext getViewProviders()
	throws Exception
	{
		if (this.views == null)
		{
			setViews(new BeanContextSupport());
			initViewProviders();
		}

		return this.views;
	}

	private void setViews(BeanContext views)
	{
		this.views = views;
	}

	public BeanContext getPreferencesPages()
	throws Exception
	{
		if (this.preferencesPages == null)
		{
			setPreferencesPages(new BeanContextSupport());
			initPreferencesPages();
		}

		return this.preferencesPages;
	}

	private void setPreferencesPages(BeanContext pages)
	{
		this.preferencesPages = pages;
	}

	public LookAndFeelManager getLookAndFeelManager()
	{
		if (this.lafManager == null)
		{
			// The manager is fetched once and then reused for every later call.
			setLookAndFeelManager(LookAndFeelManager.getInstance());
		}

		return this.lafManager;
	}

	private void setLookAndFeelManager(LookAndFeelManager lafManager)
	{
		this.lafManager = lafManager;
	}

	protected WorkspacePlugin
	lookupWorkspacePlugin()
	throws Exception
	{
		// Resolved from the platform by this fixed plugin id. getWorkspacePlugin caches the
		// result, and a null result is looked up again on the next call.
		String            pluginId = "com.dravivik.util.workspace.WorkspacePlugin";
		return (WorkspacePlugin)
			getPlatform().getPlugin(pluginId);
	}

	protected WorkspacePlugin
	getWorkspacePlugin()
	throws Exception
	{
		if (this.workspacePlugin == null)
		{
			setWorkspacePlugin(lookupWorkspacePlugin());
		}

		return this.workspacePlugin;
	}

	private void setWorkspacePlugin(WorkspacePlugin workspacePlugin)
	{
		this.workspacePlugin = workspacePlugin;
	}

	public ViewProvider
	getViewProvider(String id)
	throws Exception
	{
		// Builds the view providers on first use. The loop returns the first provider whose id
		// equals the argument, and null when id is null or nothing matches.
		BeanContext bc = getViewProviders();

		if ((bc != null) && (id != null))
		{
			for (Iterator i = bc.iterator(); i.hasNext(); )
			{
				Object o = i.next();

				if (o instanceof ViewProvider)
				{
					ViewProvider vp = (ViewProvider) o;

					if (id.equals(vp.getId()))
					{
						return vp;
					}
				}
			}

			return null;
		}
		else
		{
			return null;
		}
	}

	/** Looks up Window.getWindows() reflectively and invokes it. */
	public Window[] lookupWindows()
	throws Exception
	{
		// Once the lookup has failed, nothing is invoked and the method returns null.
		if (!this.getWindowsUnavailable)
		{
			if (this.getWindowsMethod == null)
			{
				try
				{
					this.getWindowsMethod =
						Window.class.getMethod("getWindows",NO_PARAMS);
				}
				catch (Throwable e)
				{
					this.getWindowsUnavailable = true;
					logger.log(Level.SEVERE,e.getMessage(),e);
				}
			}

			// Invoked with a null receiver because getWindows is a static method.
			Object result = this.getWindowsMethod.invoke(null,NO_ARGS);

			if (result != null)
			{
				// Only a Window[] result is returned; any other result falls through to null.
				if (result instanceof Window[])
				{
					return (Window[]) result;
				}
			}
		}

		return null;
	}
}
