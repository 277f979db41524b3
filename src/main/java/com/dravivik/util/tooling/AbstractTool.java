package com.dravivik.util.tooling;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Icon;

/**
 * Base of the tools. It holds the bean properties that the tools share (name, text, tooltip,
 * icon, priority, condition) and remembers every instance it created together with its tool
 * context, so that refresh() can bring them all up to date. The map holds the instances weakly.
 */
public abstract class AbstractTool implements Tool {

	private String name;
	private String text;
	private String tooltip;
	private Icon icon;
	private double priority;
	private String condition;

	/** instance -> tool context it was created with */
	private Map instances = new WeakHashMap();

	/**
	 * Refreshes one instance when the condition property it is bound to changes. It holds the
	 * instance weakly and drops itself once the instance is gone.
	 */
	private class ConditionHandler implements PropertyChangeListener {
		private WeakReference instance;
		private AbstractToolContext context;

		ConditionHandler(Object instance, AbstractToolContext context) {
			this.instance = new WeakReference(instance);
			this.context = context;
		}

		public void propertyChange(PropertyChangeEvent ev) {
			Object i = instance.get();
			if (i == null) {
				context.removePropertyListener(ev.getPropertyName(), this);
				return;
			}
			refreshInstance(i);
		}
	}

	/**
	 * Creates an instance of the requested type. Implementations build it, pass it to
	 * addInstance and return it.
	 * @param context the tool context, may be null
	 * @param type the requested type; null asks for the default type
	 * @return the instance, or null
	 */
	public abstract Object createInstance(ToolContext context, Class type);

	/**
	 * Creates an instance of the default type.
	 * @param context the tool context, may be null
	 * @return the instance
	 */
	public Object createInstance(ToolContext context) {
		return createInstance(context, null);
	}

	/**
	 * Brings one instance up to date with this tool's properties.
	 * @param instance the instance; may be null or of any type
	 */
	protected abstract void refreshInstance(Object instance);

	/**
	 * Binds a new instance to its context, ties it to the condition property of the context and
	 * refreshes it.
	 * @param instance the new instance
	 * @param context its tool context, may be null
	 */
	protected void addInstance(Object instance, ToolContext context) {
		synchronized (instances) {
			instances.put(instance, context);
		}
		if (condition != null && context instanceof AbstractToolContext) {
			AbstractToolContext atc = (AbstractToolContext) context;
			atc.addPropertyListener(condition, new ConditionHandler(instance, atc));
		}
		refreshInstance(instance);
	}

	/**
	 * @param instance an instance created by this tool
	 * @return the context it was created with; null for an unknown instance
	 */
	public ToolContext getToolContext(Object instance) {
		if (instance == null) {
			return null;
		}
		synchronized (instances) {
			return (ToolContext) instances.get(instance);
		}
	}

	/**
	 * Refreshes every instance this tool created.
	 */
	public void refresh() {
		Object[] all;
		synchronized (instances) {
			all = instances.keySet().toArray();
		}
		for (int i = 0; i < all.length; i++) {
			refreshInstance(all[i]);
		}
	}

	/**
	 * Enables a component instance by the state of the condition property of its context. It is
	 * left alone when no condition is set or the context does not publish a Boolean state for it.
	 * @param instance the instance
	 */
	protected void refreshEnabled(Object instance) {
		if (condition == null || !(instance instanceof Component)) {
			return;
		}
		ToolContext ctx = getToolContext(instance);
		if (!(ctx instanceof AbstractToolContext)) {
			return;
		}
		Boolean state = ((AbstractToolContext) ctx).getState(condition);
		if (state != null) {
			((Component) instance).setEnabled(state.booleanValue());
		}
	}

	/** @return the id */
	public String getName() {
		return name;
	}

	/** @param name the id */
	public void setName(String name) {
		this.name = name;
	}

	/** @return the label, may be null */
	public String getText() {
		return text;
	}

	/** @param text the label */
	public void setText(String text) {
		this.text = text;
	}

	/** @return the tooltip, may be null */
	public String getTooltip() {
		return tooltip;
	}

	/** @param tooltip the tooltip */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	/** @return the icon, may be null */
	public Icon getIcon() {
		return icon;
	}

	/** @param icon the icon */
	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	/** @return the sort key; higher comes first */
	public double getPriority() {
		return priority;
	}

	/** @param priority the sort key; higher comes first */
	public void setPriority(double priority) {
		this.priority = priority;
	}

	/** @return the name of the context property that enables the instances, or null */
	public String getCondition() {
		return condition;
	}

	/**
	 * @param condition the name of a property of the tool context (for example
	 *            "anyObjectSelected") whose Boolean state enables the instances; null for none
	 */
	public void setCondition(String condition) {
		this.condition = condition;
	}
}
