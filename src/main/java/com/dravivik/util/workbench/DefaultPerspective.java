/*
 * Builds a Swing workbench window with a toolbar on top, a desktop of views over a configurable
 * background in the middle, and a bottom strip holding start-button, status-bar and system-tray
 * tool views. Each part is made lazily: a getter calls the matching create method the first time
 * and caches the result through its setter, so subclasses can replace a part by overriding the
 * create method. Open views are saved as flat "<index>.<key>" preference entries holding provider
 * data and window state. On load these entries are grouped back per view and rebuilt by their
 * providers, then installed on the Swing event thread; an older "viewCount"/"view.N" registry
 * format is still read. Tool groups can be set only once while non-null and are pushed into any
 * view already built.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.AbstractPreferences;
import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.dravivik.util.PreferencesRegistry;
import com.dravivik.util.swing.BackgroundPanel;
import com.dravivik.util.tooling.AbstractToolGroup;
import com.dravivik.util.tooling.ToolContext;
import com.dravivik.util.tooling.ToolGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DesktopManager;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * DefaultPerspective is default implementation of perspective that represents a
 * DesktopView instance as content view.
 */
public class DefaultPerspective extends Perspective {

	/**
	 * KEY_VIEW_COUNT is key name identifying count of views installed,
	 * applicable to preferences.
	 */
	public static final String KEY_VIEW_COUNT = ".count";
	/**
	 * KEY_VIEW_PROVIDER_ID is key name identifying the view provider ID,
	 * applicable to preferences.
	 */
	public static final String KEY_VIEW_PROVIDER_ID = "provider";
	/**
	 * KEY_VIEW_BOUNDS is key name identifying view's global bounds, applicable
	 * to preferences.
	 */
	public static final String KEY_VIEW_BOUNDS = "bounds";
	/**
	 * KEY_VIEW_MINIMIZED is key name identifying view's minimized state,
	 * applicable to preferences.
	 */
	public static final String KEY_VIEW_MINIMIZED = "minimized";
	/**
	 * KEY_VIEW_MAXIMIZED is key name identifying view's maximized state,
	 * applicable to preferences.
	 */
	public static final String KEY_VIEW_MAXIMIZED = "maximized";
	/**
	 * KEY_VIEW_DETACHED is key name identifying view's detached state,
	 * applicable to preferences.
	 */
	public static final String KEY_VIEW_DETACHED = "detached";
	/**
	 * KEY_VIEW_DETACHED_BOUNDS is key name identifying view's detached bounds,
	 * applicable to preferences.
	 */
	public static final String KEY_VIEW_DETACHED_BOUNDS = "detached.bounds";

	private static final Logger logger = Logger
			.getLogger(DefaultPerspective.class.getName());

	private ToolGroup toolbarGroup;
	private ToolGroup statusbarGroup;
	private ToolGroup systemTrayGroup;
	private ToolGroup startButtonGroup;
	private ToolGroup contextMenuGroup;
	private View windowView;
	private View toolbarView;
	private View contentView;
	private View statusbarView;
	private View systemTrayView;
	private View startButtonView;
	/**
	 * Initial fill colour for the window panel and background panel, given as RGB fractions; also
	 * the paint used when no custom image applies.
	 */
	private Color defaultBackground = new Color(0.5f, 0.7f, 0.9f);
	private boolean customBackgroundEnabled = false;
	private String customBackgroundURL;
	private boolean customBackgroundStretch;
	/**
	 * Set by createWindowView; stays null until the window view is built, and refreshBackground
	 * does nothing while it is null.
	 */
	private BackgroundPanel backgroundPanel;
	/**
	 * Kept here so a desktop created later gets the value; the setter also forwards it to an
	 * existing desktop.
	 */
	private boolean autoHideDetachedViews;
	private boolean windowAnimationEnabled;

	/**
	 * Registered on every desktop made by createContentView so that children the desktop removes
	 * are also removed from this perspective.
	 */
	private DesktopViewHandler desktopViewHandler = new DesktopViewHandler();

	/**
	 * Ignores insertions and reacts only to removals reported by the desktop.
	 */
	protected class DesktopViewHandler implements ViewListener {

		@Override
		public void viewsInserted(ViewEvent ev) {
		}

		@Override
		public void viewsRemoved(ViewEvent ev) {
			// Events without a parent view or without a children array are ignored, and null
			// entries in the array are skipped.
			View parent = ev.getView();
			if (parent == null)
				return;
			View views[] = ev.getChildren();
			if (views == null)
				return;
			for (int i = 0; i < views.length; i++) {
				View v = views[i];
				if (v != null) {
					removeView(v);
				}
			}
		}
	}

	/**
	 * PreferencesImpl is implementation of User preferences used to store
	 * temporary preference data.
	 */
	protected static class PreferencesImpl extends AbstractPreferences {

		/**
		 * Throws an IllegalArgumentException carrying the key, the requested type and the stored
		 * value, so a bad lookup fails at once rather than returning a value.
		 */
		protected IllegalArgumentException getFailed(String key, Object value,
				Class type) {
			throw new IllegalArgumentException("key=" + key + ", type=" + type
					+ ", value=" + value);
		}

		/**
		 * Overridden so the enclosing perspective can call clear on its temporary instances; the
		 * inherited protected member lives in another package and would not be reachable from
		 * DefaultPerspective otherwise.
		 */
		@Override
		protected synchronized void clear() {
			super.clear();
		}
		
        /**
         * Returns the inherited backing map itself, which lets savePreferences copy every entry a
         * provider wrote without knowing its keys.
         */
        protected Map<String,Object> getMap() {
    		return map;
    	}
	}

	/**
	 * One restored view together with the window state read for it; null rectangles mean no saved
	 * bounds, and the flags default to false.
	 */
	protected static class ViewInfo {
		protected View view;
		protected Rectangle bounds;
		protected boolean minimized;
		protected boolean maximized;
		protected boolean detached;
		protected Rectangle detachedBounds;
	}

	/**
	 * Installs restored views on the Swing event thread; loadPreferences builds the list and hands
	 * it over through invokeLater.
	 */
	protected class ViewsInstaller implements Runnable {

		private java.util.List<ViewInfo> infoList;

		public ViewsInstaller(java.util.List<ViewInfo> infoList) {
			this.infoList = infoList;
		}

		@Override
		public void run() {
			// Each view gets its own try block, so a failure while restoring one view is handled
			// and the remaining views are still installed.
			for (ViewInfo info : infoList) {
				try {
					View view = info.view;
					addView(view);
					DesktopView desktop = null;
					View desk = getContentView();
					if (desk != null && desk instanceof DesktopView) {
						desktop = (DesktopView) desk;
					}
					// Without a DesktopView content view the view is only added; bounds,
					// minimized, maximized and detached state are not restored.
					if (desktop == null)
						continue;
					Rectangle viewBounds = info.bounds;
					if (viewBounds != null) {
						// Bounds are applied first so that minimize and maximize act on the saved
						// normal rectangle.
						desktop.setViewBounds(view, viewBounds);
						boolean minimized = info.minimized;
						boolean maximized = info.maximized;
						JDesktopPane deskPane = desktop.getDesktop();
						DesktopManager manager = deskPane == null ? null
								: deskPane.getDesktopManager();
						AnimatedDesktopManager animatedManager = null;
						boolean animated = false;
						// restore the window state without animation
						if (manager != null
								&& manager instanceof AnimatedDesktopManager) {
							animatedManager = (AnimatedDesktopManager) manager;
							animated = animatedManager.isAnimated();
							animatedManager.setAnimated(false);
						}
						desktop.setViewMinimized(view, minimized);
						desktop.setViewMaximized(view, maximized);
						if (animated && animatedManager != null) {
							animatedManager.setAnimated(animated);
						}
					}
					// Detached bounds are applied before detachView is called, so the detached
					// window uses the saved rectangle.
					Rectangle detachedBounds = info.detachedBounds;
					if (detachedBounds != null) {
						desktop.setViewDetachedBounds(view, detachedBounds);
					}
					if (info.detached) {
						desktop.detachView(view);
					}
				} catch (Throwable e) {
					handleException(e);
				}
			}
		}

	}

	/**
	 * Create new instance of DefaultPerspective without any parametrization nor
	 * initialization.
	 */
	public DefaultPerspective() {

	}

	public String toString() {
		return super.toString() + "[" + getName() + "]";
	}

	/**
	 * The window view is the main view; asking for it builds the whole window on first use.
	 */
	protected final View createMainView() {
		return getWindowView();
	}

	/**
	 * Adds the view as a child of the content view, creating that view if needed; nothing happens
	 * when it is null.
	 */
	protected void installView(View v) {
		View desk = getContentView();
		if (desk != null) {
			desk.addChild(v);
		}
	}

	protected void uninstallView(View v) {
		View desk = getContentView();
		if (desk != null) {
			desk.removeChild(v);
		}
	}

	/**
	 * These window-state methods cast the content view to DesktopView, so they depend on the
	 * content view being the desktop that createContentView builds.
	 */
	public boolean maximizeView(View view) {
		DesktopView desk = (DesktopView) getContentView();
		return desk.maximizeView(view);
	}

	public boolean minimizeView(View view) {
		DesktopView desk = (DesktopView) getContentView();
		return desk.minimizeView(view);
	}

	public boolean detachView(View view) {
		DesktopView desk = (DesktopView) getContentView();
		return desk.detachView(view);
	}

	public boolean restoreView(View view) {
		DesktopView desk = (DesktopView) getContentView();
		return desk.restoreView(view);
	}

	/**
	 * A null view is ignored before the desktop is looked up.
	 */
	public void toFront(View v) {
		if (v == null)
			return;
		DesktopView desk = (DesktopView) getContentView();
		desk.toFront(v);
	}

	public ToolGroup getStatusbarGroup() {
		return statusbarGroup;
	}

	/**
	 * The group can be set only while the field is null; a second non-null assignment throws. If
	 * the status bar view already exists it receives the group at once.
	 */
	public synchronized void setStatusbarGroup(ToolGroup group) {
		if (statusbarGroup != null) {
			throw new RuntimeException("StatusBar-Group already initialized.");
		}
		statusbarGroup = group;
		if (statusbarView != null) {
			((StatusBarView) statusbarView)
					.setGroup((AbstractToolGroup) group);
		}
	}

	public ToolGroup getToolbarGroup() {
		return toolbarGroup;
	}

	public synchronized void setToolbarGroup(ToolGroup group) {
		if (toolbarGroup != null) {
			throw new RuntimeException("ToolBar-Group already initialized.");
		}
		toolbarGroup = group;
		if (toolbarView != null) {
			((ToolBarView) toolbarView).setGroup((AbstractToolGroup) group);
		}
	}

	/**
	 * The desktop gets the current animation and auto-hide settings, and the removal listener is
	 * registered here so every desktop made by this method reports removals back.
	 */
	protected View createContentView() {
		DesktopView desk = new DesktopView(this);
		desk.setWindowAnimationEnabled(windowAnimationEnabled);
		desk.setAutoHideDetachedViews(autoHideDetachedViews);
		desk.addViewListener(desktopViewHandler);
		return desk;
	}

	/**
	 * Lazily creates and caches the desktop; later callers get the same instance.
	 */
	public View getContentView() {
		if (contentView == null) {
			setContentView(createContentView());
		}
		return contentView;
	}

	protected void setContentView(View contentView) {
		this.contentView = contentView;
	}

	/**
	 * Returns null while no status bar group is set; because getStatusbarView caches only through
	 * the field, it tries again on each call until a group exists.
	 */
	protected View createStatusbarView() {
		StatusBarView view = null;
		ToolGroup group = getStatusbarGroup();
		if (group != null) {
			view = new StatusBarView();
			Workbench wb = getWorkbench();
			ToolContext context = wb.getWorkbenchToolContext();
			view.setToolContext(context);
			view.setGroup((AbstractToolGroup) group);
		}
		return view;
	}

	public View getStatusbarView() {
		if (statusbarView == null) {
			setStatusbarView(createStatusbarView());
		}
		return statusbarView;
	}

	protected void setStatusbarView(View statusView) {
		this.statusbarView = statusView;
	}

	/**
	 * Unlike the status bar, a toolbar view is always created; the tool context and group are
	 * attached only when a group is set.
	 */
	protected View createToolbarView() {
		ToolBarView v = new ToolBarView();
		ToolGroup group = getToolbarGroup();
		if (group != null) {
			Workbench wb = getWorkbench();
			ToolContext context = wb.getWorkbenchToolContext();
			v.setToolContext(context);
			v.setGroup((AbstractToolGroup) group);
		}
		return v;
	}

	public View getToolbarView() {
		if (toolbarView == null) {
			setToolbarView(createToolbarView());
		}
		return toolbarView;
	}

	protected void setToolbarView(View toolbarView) {
		this.toolbarView = toolbarView;
	}

	/**
	 * Lays out three GridBag rows in one column: the toolbar in row 0 filled horizontally, the
	 * background panel in row 1 filled both ways with weighty 1.0 so it takes all extra height,
	 * and the bottom strip in row 2 filled horizontally.
	 */
	protected View createWindowView() {
		JPanel panel = new JPanel();
		panel.setOpaque(true);
		panel.setLayout(new GridBagLayout());
		panel.setBackground(defaultBackground);
		View v = getToolbarView();
		Component vc = v == null ? null : v.getComponent();
		if (vc != null) {
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0f;
			gbc.weighty = 0.0f;
			panel.add(vc, gbc);
		}
		// The background panel holds the content view in a 1x1 grid so the desktop fills it
		// completely.
		BackgroundPanel back = new BackgroundPanel();
		back.setOpaque(true);
		back.setLayout(new GridLayout(1, 1));
		back.setBackground(defaultBackground);
		if (customBackgroundEnabled) {
			back.setCustomBackgroundEnabled(true);
			back.setBackgroundPaint(defaultBackground);
			initCustomBackground(back);
		}
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0f;
		gbc.weighty = 1.0f;
		panel.add(back, gbc);
		// Stored so later background setter calls can repaint this panel through
		// refreshBackground.
		backgroundPanel = back;
		v = getContentView();
		vc = v == null ? null : v.getComponent();
		if (vc != null) {
			logger.fine("Content: " + vc);
			// The content component is made non-opaque so the background colour, texture or image
			// painted by the panel shows through the desktop.
			if (vc instanceof JComponent) {
				((JComponent) vc).setOpaque(false);
			}
			back.add(vc);
		}
		// The bottom strip uses BorderLayout: start-button view to the west, status bar in the
		// centre at full remaining width, system-tray view to the east; each is skipped when its
		// view or component is null.
		JPanel southPanel = new JPanel();
		southPanel.setOpaque(false);
		southPanel.setLayout(new BorderLayout());
		GridBagConstraints gbc1 = new GridBagConstraints();
		gbc1.gridx = 0;
		gbc1.gridy = 2;
		gbc1.gridwidth = 1;
		gbc1.fill = GridBagConstraints.HORIZONTAL;
		gbc1.weightx = 1.0f;
		gbc1.weighty = 0.0f;
		panel.add(southPanel, gbc1);
		JPanel southWestPanel = new JPanel();
		southWestPanel.setOpaque(false);
		southWestPanel.setLayout(new GridBagLayout());
		southPanel.add(southWestPanel, BorderLayout.WEST);
		JPanel southCenterPanel = new JPanel();
		southCenterPanel.setOpaque(false);
		southCenterPanel.setLayout(new GridBagLayout());
		southPanel.add(southCenterPanel, BorderLayout.CENTER);
		JPanel southEastPanel = new JPanel();
		southEastPanel.setOpaque(false);
		southEastPanel.setLayout(new GridBagLayout());
		southPanel.add(southEastPanel, BorderLayout.EAST);
		v = getStartButtonView();
		vc = v == null ? null : v.getComponent();
		if (vc != null) {
			GridBagConstraints gbc2 = new GridBagConstraints();
			gbc2.gridx = 0;
			gbc2.gridy = 0;
			gbc2.gridwidth = 1;
			gbc2.fill = GridBagConstraints.HORIZONTAL;
			gbc2.weightx = 1.0f;
			gbc2.weighty = 0.0f;
			southWestPanel.add(vc, gbc2);
		}
		v = getStatusbarView();
		vc = v == null ? null : v.getComponent();
		if (vc != null) {
			GridBagConstraints gbc2 = new GridBagConstraints();
			gbc2.gridx = 1;
			gbc2.gridy = 0;
			gbc2.gridwidth = 1;
			gbc2.fill = GridBagConstraints.HORIZONTAL;
			gbc2.weightx = 1.0f;
			gbc2.weighty = 0.0f;
			southCenterPanel.add(vc, gbc2);
		}
		v = getSystemTrayView();
		vc = v == null ? null : v.getComponent();
		if (vc != null) {
			GridBagConstraints gbc2 = new GridBagConstraints();
			gbc2.gridx = 2;
			gbc2.gridy = 0;
			gbc2.gridwidth = 1;
			gbc2.fill = GridBagConstraints.HORIZONTAL;
			gbc2.weightx = 1.0f;
			gbc2.weighty = 0.0f;
			southEastPanel.add(vc, gbc2);
		}
		return new ComponentView(panel);
	}

	protected View getWindowView() {
		if (windowView == null) {
			setWindowView(createWindowView());
		}
		return windowView;
	}

	protected void setWindowView(View windowView) {
		this.windowView = windowView;
	}

	/**
	 * Loads the custom background from either a "file:" URL or a classpath resource resolved
	 * against this class, then sets both paint and image on the panel.
	 */
	protected void initCustomBackground(BackgroundPanel background) {
		String customBackgroundResource = getCustomBackgroundURL();
		Paint paint = defaultBackground;
		java.awt.Image backImage = null;
		try {
			URL url = null;
			if (customBackgroundResource != null) {
				if (customBackgroundResource.startsWith("file:")) {
					url = new URL(customBackgroundResource);
				} else {
					url = getClass().getResource(customBackgroundResource);
				}
			}
			if (url != null) {
				ImageIcon tempIcon = new ImageIcon(url);
				java.awt.Image image = tempIcon.getImage();
				if (image != null) {
					// In stretch mode the image is handed to the panel as is and the paint stays
					// the default colour.
					if (customBackgroundStretch) {
						backImage = image;
					} else {
						// tile the image as a texture paint
						int width = image.getWidth(null);
						int height = image.getHeight(null);
						// A width or height not above zero leaves the default colour in place. For
						// a 64x32 image the buffered copy is 64x32, and the texture anchored at
						// the origin repeats every 64 pixels across and every 32 down.
						if (width > 0 && height > 0) {
							BufferedImage buf = new BufferedImage(width,
									height, BufferedImage.TYPE_INT_RGB);
							Graphics bg = buf.getGraphics();
							bg.drawImage(image, 0, 0, null);
							bg.dispose();
							Rectangle anchor = new Rectangle(width, height);
							paint = new TexturePaint(buf, anchor);
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors such as a malformed URL are handled here; the panel still receives the paint
			// and image chosen so far, which fall back to the default colour and no image.
			handleException(e);
		}
		// In tile mode the image is null, which clears any image a previous stretch setting left
		// on the panel.
		background.setBackgroundPaint(paint);
		background.setBackgroundImage(backImage);
	}

	public Color getDefaultBackground() {
		return defaultBackground;
	}

	/**
	 * Each of these synchronized setters stores the value and then calls refreshBackground, which
	 * applies it only once the window view exists.
	 */
	public synchronized void setDefaultBackground(Color defaultBackground) {
		this.defaultBackground = defaultBackground;
		refreshBackground();
	}

	public boolean isCustomBackgroundEnabled() {
		return customBackgroundEnabled;
	}

	public synchronized void setCustomBackgroundEnabled(
			boolean customBackgroundEnabled) {
		this.customBackgroundEnabled = customBackgroundEnabled;
		refreshBackground();
	}

	public String getCustomBackgroundURL() {
		return customBackgroundURL;
	}

	public synchronized void setCustomBackgroundURL(String customBackgroundURL) {
		this.customBackgroundURL = customBackgroundURL;
		refreshBackground();
	}

	public boolean isCustomBackgroundStretch() {
		return customBackgroundStretch;
	}

	/**
	 * This setter does not refresh the background; the new mode is used the next time
	 * initCustomBackground runs.
	 */
	public void setCustomBackgroundStretch(boolean customBackgroundStretch) {
		this.customBackgroundStretch = customBackgroundStretch;
	}

	/**
	 * With custom backgrounds on, the default paint is set before the image is loaded so a failed
	 * load still shows the default colour; with them off, only the plain background colour is
	 * used.
	 */
	protected synchronized void refreshBackground() {
		if (backgroundPanel == null)
			return;
		boolean custom = isCustomBackgroundEnabled();
		if (custom) {
			backgroundPanel.setCustomBackgroundEnabled(true);
			backgroundPanel.setBackgroundPaint(defaultBackground);
			initCustomBackground(backgroundPanel);
		}
		if (!custom) {
			backgroundPanel.setCustomBackgroundEnabled(false);
			backgroundPanel.setBackground(defaultBackground);
		}
		backgroundPanel.validate();
		backgroundPanel.repaint();
	}

	/**
	 * The superclass refresh runs first, then the toolbar group and the toolbar view if they
	 * exist.
	 */
	public synchronized void refresh() {
		super.refresh();
		if (toolbarGroup != null) {
			toolbarGroup.refresh();
		}
		if (toolbarView != null) {
			toolbarView.refresh();
		}
	}

	/**
	 * Rewrites the preferences in three steps: removes the older "view.N" entries and their
	 * registry nodes, erases every remaining property, then writes each savable view under a
	 * numeric prefix with the final count under ".count".
	 */
	public void savePreferences(Preferences prefs) throws Exception {
		PreferencesRegistry reg = Platform.getInstance()
				.getPreferencesRegistry();
		int removeIndex = 0;

		// remove view preferences stored in the legacy format
		while (true) {
			String key = "view." + removeIndex;
			Object nameObj = prefs.getObject(key);
			if (nameObj == null) {
				break;
			}
			prefs.setObject(key, null);
			if (nameObj instanceof String) {
				String viewPrefKey = (String) nameObj;
				if (reg.containsKey(viewPrefKey)) {
					reg.removePreferences(viewPrefKey);
				}
			}
			removeIndex++;
		}

		// Every property is cleared so entries of views that were closed since the last save do
		// not remain.
		String propNames[] = prefs.propertyNames();
		for (String propName : propNames) {
			prefs.setObject(propName, null);
		}

		PreferencesImpl temp = new PreferencesImpl();
		int viewCount = getViewCount();
		// Counts only views actually written, so prefixes stay dense: with three views where the
		// second has no provider, entries use "0." and "1." and ".count" is 2.
		int savedCount = 0;
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Saving views: " + viewCount);
		}
		for (int i = 0; i < viewCount; i++) {
			try {
				View view = getViewAt(i);
				if (view != null) {
					ViewProvider provider = view.getProvider();
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("save view: " + view + ", provider="
								+ provider);
					}
					// Views without a provider or without a provider id are skipped, since loading
					// needs the id to find the provider again.
					if (provider != null) {
						String providerId = provider.getId();
						if (providerId != null) {
							try {
								// The provider writes its own keys into the shared temporary store
								// first; the provider id and window-state keys are added after, so
								// they take precedence over provider keys of the same name.
								provider.saveView(view, temp);
								temp.setObject(KEY_VIEW_PROVIDER_ID, providerId);
								View desk = getContentView();
								if (desk != null) {
									// This cast assumes the content view is a DesktopView.
									DesktopView desktop = (DesktopView) desk;
									boolean minimized = desktop
											.isViewMinimized(view);
									boolean maximized = desktop
											.isViewMaximized(view);
									Rectangle viewBounds = desktop
											.getViewBounds(view);
									// For a maximized view the normal bounds are stored instead of
									// the maximized area, so restoring sets the normal rectangle
									// and then maximizes again.
									if (maximized) {
										viewBounds = desktop
												.getViewNormalBounds(view);
									}
									boolean detached = desktop
											.isViewDetached(view);
									Rectangle detachedBounds = desktop
											.getViewDetachedBounds(view);
									temp.setObject(KEY_VIEW_BOUNDS, viewBounds);
									temp.setBoolean(KEY_VIEW_MINIMIZED,
											minimized);
									temp.setBoolean(KEY_VIEW_MAXIMIZED,
											maximized);
									temp.setBoolean(KEY_VIEW_DETACHED, detached);
									temp.setObject(KEY_VIEW_DETACHED_BOUNDS,
											detachedBounds);
								}
								// store view entries as "<index>.<key>"
								String viewPrefix = String.valueOf(savedCount) + ".";
                                // Copies each temporary entry under the prefix, for example
                                // "bounds" for the first saved view becomes "0.bounds" and
                                // "detached.bounds" becomes "0.detached.bounds".
                                Map<String, Object> map = temp.getMap();
                                Iterator<Map.Entry<String,Object>> iter = map.entrySet().iterator();
                                while (iter.hasNext()) {
                                	Map.Entry<String,Object> entry = iter.next();
                                	prefs.setObject(viewPrefix + entry.getKey(), entry.getValue());
                                }
								savedCount++;
							} finally {
								// Clearing in finally keeps one view's keys from carrying into the
								// next view's prefix, even when saving that view throws.
								temp.clear();
							}
						}
					}
				}
			} catch (Exception e) {
				handleException(e);
			}
		}
		prefs.setInt(KEY_VIEW_COUNT, savedCount);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Saved views: " + savedCount);
		}
	}

	/**
	 * Returns early without a workbench or preferences registry. When neither ".count" nor
	 * "viewCount" is present, no views are loaded.
	 */
	public void loadPreferences(final Preferences prefs) throws Exception {
		logger.fine("loadPreferences: " + this);
		Workbench wb = getWorkbench();
		logger.fine("Workbench: " + wb);
		if (wb == null)
			return;
		PreferencesRegistry reg = Platform.getInstance()
				.getPreferencesRegistry();
		if (reg == null)
			return;
		int loadedCount = 0;
		if (prefs.contains(KEY_VIEW_COUNT)) {
			int viewCount = 0;
			// A count that cannot be read is handled and left at 0, so no entries are grouped and
			// an empty list is installed.
			try {
				viewCount = prefs.getInt(KEY_VIEW_COUNT);
			} catch (Exception e) {
				handleException(e);
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Loading views: " + viewCount);
			}
			// group the "<index>.<key>" entries by view index
			Map<String, PreferencesImpl> prefsMap = new HashMap<String, PreferencesImpl>();
			if (viewCount > 0) {
				String propNames[] = prefs.propertyNames();
				for (String propName : propNames) {
					// Splits at the first dot, so "0.detached.bounds" goes to view "0" under
					// "detached.bounds"; ".count" has its dot at position 0 and names without a
					// dot give -1, and both are skipped.
					int x = propName.indexOf('.');
					if (x < 1) continue;
					String viewPrefix = propName.substring(0, x);
					PreferencesImpl viewPrefs = prefsMap.get(viewPrefix);
					if (viewPrefs == null) {
						viewPrefs = new PreferencesImpl();
						prefsMap.put(viewPrefix, viewPrefs);
					}
					viewPrefs.setObject(propName.substring(x+1), prefs.getObject(propName));
				}
			}
			java.util.List<ViewInfo> viewInfoList = new LinkedList<ViewInfo>();
			for (int i = 0; i < viewCount; i++) {
				try {
					// Looks up only indexes 0 to count-1; groups with other prefixes are ignored,
					// and a missing index is simply skipped.
					PreferencesImpl viewPrefs = prefsMap.get(String.valueOf(i));
					if (viewPrefs != null) {
						Object objProviderId = viewPrefs
								.getObject(KEY_VIEW_PROVIDER_ID);
						if (objProviderId != null) {
							String providerId = String.valueOf(objProviderId);
							ViewProvider provider = wb
									.getViewProvider(providerId);
							// A provider id that the workbench does not know is logged as a
							// warning and that view is dropped.
							if (provider == null) {
								if (logger.isLoggable(Level.WARNING)) {
									logger.warning("WARNING: view provider not found: id="
											+ providerId);
								}
							} else {
								if (logger.isLoggable(Level.FINE)) {
									logger.fine("Loading view #" + i
											+ ": provider=" + provider);
								}
								View view = provider.loadView(viewPrefs);
								if (view != null) {
									ViewInfo viewInfo = new ViewInfo();
									viewInfo.view = view;
                                    Object boundsObj = viewPrefs.getObject(KEY_VIEW_BOUNDS);
                                    // Bounds are accepted only when stored as a Rectangle; any
                                    // other value leaves them null.
                                    if (boundsObj != null && boundsObj instanceof Rectangle) {
                                    	viewInfo.bounds = (Rectangle)boundsObj;
                                    }
									Object minimizedObj = viewPrefs
											.getObject(KEY_VIEW_MINIMIZED);
									if (minimizedObj != null) {
										// Flags are read through their string form, so a Boolean
										// or the text "true" gives true and any other value gives
										// false.
										viewInfo.minimized = Boolean.parseBoolean(String.valueOf(minimizedObj));
									}
									Object maximizedObj = viewPrefs
											.getObject(KEY_VIEW_MAXIMIZED);
									if (maximizedObj != null) {
										viewInfo.maximized = Boolean.parseBoolean(String.valueOf(maximizedObj));
									}
									Object detachedObj = viewPrefs
											.getObject(KEY_VIEW_DETACHED);
									if (detachedObj != null) {
										viewInfo.detached = Boolean.parseBoolean(String.valueOf(detachedObj));
									}
									Object detachedBoundsObj = viewPrefs
											.getObject(KEY_VIEW_DETACHED_BOUNDS);
                                    if (detachedBoundsObj != null && detachedBoundsObj instanceof Rectangle) {
                                    	viewInfo.detachedBounds = (Rectangle)detachedBoundsObj;
                                    }
									viewInfoList.add(viewInfo);
									loadedCount++;
									if (logger.isLoggable(Level.FINE)) {
										logger.fine("Loaded view: " + view);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					handleException(e);
				}
			}
			// All restored views are installed together later on the Swing event thread;
			// loadedCount therefore counts views queued for installation, not views already shown.
			SwingUtilities.invokeLater(new ViewsInstaller(viewInfoList));
		} else if (prefs.contains("viewCount")) {
			// legacy format: each view stored in its own registry preferences
			int viewCount = prefs.getInt("viewCount");
			logger.fine("Loading views: " + viewCount);
			for (int i = 0; i < viewCount; i++) {
				try {
					Object viewKey = prefs.getObject("view." + i);
					if (viewKey != null) {
						String viewPrefKey = String.valueOf(viewKey);
						Preferences viewPrefs = reg.getPreferences(viewPrefKey);
						if (viewPrefs != null) {
							logger.fine("Loading view preferences: " + viewPrefs);
							Object objProviderId = viewPrefs.getObject("view.provider");
							if (objProviderId != null) {
								String providerId = String
										.valueOf(objProviderId);
								ViewProvider provider = wb
										.getViewProvider(providerId);
								if (provider == null) {
									logger.fine("WARNING: view provider not found: id=" + providerId);
								} else {
									logger.fine("Loading view: provider="+ provider);
									View view = provider.loadView(viewPrefs);
									if (view != null) {
										// Each view gets its own Runnable on the event thread,
										// repeating the steps of ViewsInstaller with the older key
										// names.
										Runnable run = new Runnable() {
											public void run() {
												try {
													// A stored value that is not a Rectangle throws here
													// and is passed to handleException, so that view is
													// not added.
													Rectangle viewBounds = (Rectangle) viewPrefs
															.getObject("view.bounds");
													addView(view);
													DesktopView desktop = null;
													View desk = getContentView();
													if (desk != null
															&& desk instanceof DesktopView) {
														desktop = (DesktopView) desk;
													}
													if (desktop == null)
														return;
													if (viewBounds != null) {
														desktop.setViewBounds(
																view, viewBounds);
														boolean minimized = viewPrefs
																.getBoolean("view.minimized");
														boolean maximized = viewPrefs
																.getBoolean("view.maximized");
														JDesktopPane deskPane = desktop
																.getDesktop();
														DesktopManager manager = deskPane == null ? null
																: deskPane
																		.getDesktopManager();
														AnimatedDesktopManager animatedManager = null;
														boolean animated = false;
														if (manager != null
																&& manager instanceof AnimatedDesktopManager) {
															animatedManager = (AnimatedDesktopManager) manager;
															animated = animatedManager
																	.isAnimated();
															animatedManager
																	.setAnimated(false);
														}
														desktop.setViewMinimized(
																view, minimized);
														desktop.setViewMaximized(
																view, maximized);
														if (animated
																&& animatedManager != null) {
															animatedManager
																	.setAnimated(animated);
														}
													}
													Object detachedBounds = viewPrefs
															.getObject("view.detachedBounds");
													if (detachedBounds != null
															&& detachedBounds instanceof Rectangle) {
														desktop.setViewDetachedBounds(
																view,
																(Rectangle) detachedBounds);
													}
													Object detached = viewPrefs
															.getObject("view.detached");
													// Detaches only when the stored value's text parses
													// as true.
													if (detached != null
															&& new Boolean(
																	detached
																			.toString())) {
														desktop.detachView(view);
													}
												} catch (Exception e) {
													handleException(e);
												}
											}
										};
										SwingUtilities.invokeLater(run);
										loadedCount++;
									}
								}
							}
						}
					}
				} catch (Exception e) {
					handleException(e);
				}
			}
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Loaded views: " + loadedCount);
		}
	}

	public ToolGroup getSystemTrayGroup() {
		return systemTrayGroup;
	}

	/**
	 * Same once-only rule as the other tool group setters: a second non-null group throws, and an
	 * existing view receives the group.
	 */
	public void setSystemTrayGroup(ToolGroup group) {
		if (systemTrayGroup != null) {
			throw new RuntimeException("SystemTray-Group already initialized.");
		}
		systemTrayGroup = group;
		if (systemTrayView != null) {
			((StatusBarView) systemTrayView)
					.setGroup((AbstractToolGroup) group);
		}
	}

	/**
	 * Built like the status bar view and returns null without a group, so getSystemTrayView keeps
	 * retrying while no group is set.
	 */
	protected View createSystemTrayView() {
		StatusBarView view = null;
		ToolGroup group = getSystemTrayGroup();
		if (group != null) {
			view = new StatusBarView();
			Workbench wb = getWorkbench();
			ToolContext context = wb.getWorkbenchToolContext();
			view.setToolContext(context);
			view.setGroup((AbstractToolGroup) group);
		}
		return view;
	}

	public View getSystemTrayView() {
		if (systemTrayView == null) {
			setSystemTrayView(createSystemTrayView());
		}
		return systemTrayView;
	}

	protected void setSystemTrayView(View systemTrayView) {
		this.systemTrayView = systemTrayView;
	}

	/**
	 * Also returns null without a group, in which case no start-button component is placed in the
	 * bottom strip.
	 */
	protected View createStartButtonView() {
		StatusBarView view = null;
		ToolGroup group = getStartButtonGroup();
		if (group != null) {
			view = new StatusBarView();
			Workbench wb = getWorkbench();
			ToolContext context = wb.getWorkbenchToolContext();
			view.setToolContext(context);
			view.setGroup((AbstractToolGroup) group);
		}
		return view;
	}

	public View getStartButtonView() {
		if (startButtonView == null) {
			setStartButtonView(createStartButtonView());
		}
		return startButtonView;
	}

	protected void setStartButtonView(View startButtonView) {
		this.startButtonView = startButtonView;
	}

	public ToolGroup getStartButtonGroup() {
		return startButtonGroup;
	}

	/**
	 * Follows the once-only rule of the other group setters.
	 */
	public void setStartButtonGroup(ToolGroup group) {
		if (startButtonGroup != null) {
			throw new RuntimeException("SystemTray-Group already initialized.");
		}
		startButtonGroup = group;
		if (startButtonView != null) {
			((StatusBarView) startButtonView)
					.setGroup((AbstractToolGroup) group);
		}
	}

	public ToolGroup getContextMenuGroup() {
		return contextMenuGroup;
	}

	/**
	 * Unlike the other group setters, this one may replace an existing group.
	 */
	public void setContextMenuGroup(ToolGroup contextMenuGroup) {
		this.contextMenuGroup = contextMenuGroup;
	}

	public boolean isWindowAnimationEnabled() {
		return windowAnimationEnabled;
	}

	/**
	 * Stores the value for desktops created later and forwards it to an existing desktop; it reads
	 * the field directly so the desktop is not created just for this.
	 */
	public void setWindowAnimationEnabled(boolean windowAnimationEnabled) {
		this.windowAnimationEnabled = windowAnimationEnabled;
		if (contentView != null && contentView instanceof DesktopView) {
			DesktopView desk = (DesktopView) contentView;
			desk.setWindowAnimationEnabled(windowAnimationEnabled);
		}
	}

	public boolean isAutoHideDetachedViews() {
		return autoHideDetachedViews;
	}

	public void setAutoHideDetachedViews(boolean autoHideDetachedViews) {
		this.autoHideDetachedViews = autoHideDetachedViews;
		if (contentView != null && contentView instanceof DesktopView) {
			DesktopView desk = (DesktopView) contentView;
			desk.setAutoHideDetachedViews(autoHideDetachedViews);
		}
	}

	/**
	 * These window-event methods read the content view field instead of calling getContentView, so
	 * events arriving before the desktop exists are dropped rather than creating it.
	 */
	public void workbenchActivated(WindowEvent ev) {
		View desk = contentView;
		if (desk != null && desk instanceof DesktopView) {
			((DesktopView) desk).workbenchActivated(ev);
		}
	}

	public void workbenchDeactivated(WindowEvent ev) {
		View desk = contentView;
		if (desk != null && desk instanceof DesktopView) {
			((DesktopView) desk).workbenchDeactivated(ev);
		}
	}

	public void workbenchIconified(WindowEvent ev) {
		View desk = contentView;
		if (desk != null && desk instanceof DesktopView) {
			((DesktopView) desk).workbenchIconified(ev);
		}
	}

	public void workbenchDeiconified(WindowEvent ev) {
		View desk = contentView;
		if (desk != null && desk instanceof DesktopView) {
			((DesktopView) desk).workbenchDeiconified(ev);
		}
	}

}
