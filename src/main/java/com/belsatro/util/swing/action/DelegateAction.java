package com.belsatro.util.swing.action;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * This class delegates all calls to {@link javax.swing.Action#actionPerformed(ActionEvent)} to
 * its delegate, but allows to override the properties returned by
 * {@link #getValue(String)} or {@link #putValue(String, Object)} with
 * custom-specified values without the need of changing that delegate. Furthermore,
 * overridden properties can be removed to fall back to the delegate's values again
 * using {@link #removeOverriddenProperty(String)}.
 */
public class DelegateAction implements Action
{
	private final Action delegate;
	private Boolean enabled;
	private final Map<String, Object> overriddenProperties = new HashMap<String, Object>();
	
	/**
	 * Creates a new DelegateAction using <code>delegate</code>
	 * @param delegate an Action delegate.
	 */
	public DelegateAction(Action delegate)
	{
		super();
		this.delegate = delegate;
	}
	
  /**
   * {@inheritDoc}
   */
	public void actionPerformed(ActionEvent e)
	{
		delegate.actionPerformed(e);
	}

  /**
   * {@inheritDoc}
   */
	public Object getValue(String key)
	{
		// A null override counts as absent, so putValue(key, null) cannot hide the delegate's
		// value; removeOverriddenProperty has the same effect.
		Object override = overriddenProperties.get(key);
		if (null != override) {
			return override;
		}
		return delegate.getValue(key);
	}

  /**
   * {@inheritDoc}
   */
	public void putValue(String key, Object value)
	{
		// Only this wrapper changes: the delegate is untouched and no listener is told, so
		// components already built from this action do not update.
		overriddenProperties.put(key, value);
	}

  /**
   * {@inheritDoc}
   */
	public void setEnabled(boolean b)
	{
		enabled = b;
	}

  /**
   * {@inheritDoc}
   */
	public boolean isEnabled()
	{
		// enabled stays null until setEnabled is called, and again after reset; until then the
		// delegate's state applies.
		return null != enabled ? enabled.booleanValue() : delegate.isEnabled();
	}

	/**
	 * No-op, property changes are not propagated.
	 */ 
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    return;
  }

	/**
   * {@inheritDoc}
   */ 
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    // ignore cause we don't propagate
    return;
  }
  
  /**
   * Removes an overridden property and falls back to the delegate's property.
   * @param property the name of the property to remove.
   */
  public void removeOverriddenProperty(String property) 
  {
  	overriddenProperties.remove(property);
  }
  
  /**
   * Removes all overridden properties and the overridden enabled state and
   * falls back to the delegate's values.
   */
  public void reset()
  {
  	overriddenProperties.clear();
  	enabled = null;
  }
}
