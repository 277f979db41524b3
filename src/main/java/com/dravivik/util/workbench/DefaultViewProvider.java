package com.dravivik.util.workbench;

import com.dravivik.util.Preferences;
import com.dravivik.util.Tools;

import javax.swing.Icon;

/**
 * Default implementation of ViewProvider, provides
 * easy-to-extend handling of View creation and initialization.
 */
public class DefaultViewProvider implements ViewProvider
{

// Instance -------------------------------------------------------------------

  /**
   * Identifier of this provider.
   */
  private String id;

  /**
   * Name of this provider.
   */
  private String name;

  /**
   * Description of this provider.
   */
  private String tooltip;

  /**
   * Icon of this provider.
   */
  private Icon icon;

  /**
   * Priority of this provider.
   *
   * @see ViewProvider#getPriority()
   */
  private double priority;

  private String viewClassName;

// ProvideViews ---------------------------------------------------------------

  public Icon getIcon()
  {
    return icon;
  }

  public void setIcon(final Icon icon)
  {
    this.icon = icon;
  }

  public String getName()
  {
    return name;
  }

  public void setName(final String name)
  {
    this.name = name;
  }

  public String getTooltip()
  {
    return tooltip;
  }

  public void setTooltip(final String tooltip)
  {
    this.tooltip = tooltip;
  }

  public String getViewClassName()
  {
    return viewClassName;
  }

  public void setViewClassName(final String viewClassName)
  {
    this.viewClassName = viewClassName;
  }

  /**
   * Retrieves class for the view to create.
   */
  protected Class getViewClass()
      throws Exception
  {
    // Requires a fully qualified class name. A null name throws NullPointerException, and an
    // unknown name throws ClassNotFoundException.
    return Class.forName(getViewClassName());
  }

  /**
   * Main method for creating result objects by the provider.
   */
  public View createView()
      throws Exception
  {
    Class viewClass;

    viewClass = getViewClass();
    // This class's getViewClass never returns null, but an override may, in which case no view is
    // created.
    if (viewClass != null)
    {
      // The type is checked before instantiation, so a wrong class fails without creating an
      // object.
      if (!View.class.isAssignableFrom(viewClass))
        throw new ClassCastException("Invalid view class: " + viewClass);

      final View view = (View) Tools.newInstance(viewClass);
      // Runs after instantiation so that subclass overrides of initView can configure the new
      // view.
      initView(view);
      return view;
    }

    return null;
  }

  /**
   * Initializes the view by setting the provider, name,
   * description and icon values into the provided object.
   */
  protected void initView(final View v)
  {
    v.setProvider(this);
    v.setTitle(getName());
    v.setTooltip(getTooltip());
    v.setIcon(getIcon());
  }

  /**
   * Determines priority of the provider.
   *
   * @see #getId()
   */
  public double getPriority()
  {
    // Is 0.0 until setPriority is called.
    return priority;
  }

  public void setPriority(final double priority)
  {
    this.priority = priority;
  }

  public String getId()
  {
    return id;
  }

  public void setId(final String id)
  {
    this.id = id;
  }

// Serialization --------------------------------------------------------------

  public void saveView(final View view, final Preferences prefs)
      throws Exception
  {
    // These four keys must match the ones loadView reads back.
    prefs.setObject("name", view.getName());
    prefs.setObject("title", view.getTitle());
    prefs.setObject("tooltip", view.getTooltip());
    prefs.setObject("viewConstraints", view.getViewConstraints());
  }

  public View loadView(final Preferences prefs)
      throws Exception
  {
    final View view = createView();
    // Stored values override the title and tooltip that initView set from the provider.
    loadView(view, prefs);
    return view;
  }

  /**
   * Loads data from preferences into provided view.
   * Does not instantiate the view but may be used to initialize
   * view that is instantiated outside <code>loadView()</code>.
   *
   * @param view view to load into
   * @param prefs preferences to load from
   * @throws Exception in case of loading error
   * @see #loadView(Preferences)
   */
  protected void loadView(final View view,
                          final Preferences prefs)
      throws Exception
  {
    Object o;
    // Absent keys keep the view's current values; non-string values are converted with
    // String.valueOf.
    if ((o = prefs.getObject("name")) != null)
      view.setName(String.valueOf(o));
    if ((o = prefs.getObject("title")) != null)
      view.setTitle(String.valueOf(o));
    if ((o = prefs.getObject("tooltip")) != null)
      view.setTooltip(String.valueOf(o));
    // Stored constraints of any other type are ignored without error.
    if (((o = prefs.getObject("viewConstraints")) != null) &&
        (o instanceof ViewConstraints))
      view.setViewConstraints((ViewConstraints) o);
  }

}// DefaultViewProvider
