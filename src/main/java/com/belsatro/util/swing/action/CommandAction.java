package com.belsatro.util.swing.action;

import com.belsatro.util.swing.TGASwingUtil;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * An action that delegates execution to a list of {@link Command}s. Handles SwingAction Properties and contextual
 * information.
 * 
 */
public class CommandAction implements Action, ContextListener, ContextualAction {

  /** Key to the large Icon */
  public static final String LARGE_ICON = "LargeIcon";

  /** Key, that states if the action has MultiScreenAbility */
  public static final String MULTISCREEN_ABILITY = "MultiScreenAbility";

  /**
   * The {@link AWTEvent} last fired as a consequence of this action. Can be used during
   * {@link ActionListener#actionPerformed(java.awt.event.ActionEvent)} to determine the Event that started the action
   * execution. <br>
   * I'm sorry that I have to use a static field for this :-(
   */
  private static AWTEvent lastTriggerEvent;

  private final Collection<Command> commandList;
  private Context context;
  protected boolean enabled = true;
  protected SwingPropertyChangeSupport changeSupport;
  private final HashMap<String, Object> settings = new HashMap<String, Object>();

  /**
   * Prepares the instance by setting up all display resources and the commands and by updating the
   * {@link #isEnabled() enabled} and selected state from the commands.
   * 
   * @param context
   * @param commandList
   * @param defaultCommand
   * @param name
   * @param description
   * @param longDesc
   * @param icon
   * @param largeIcon
   * @param id
   * @param defaultAccelerator
   * @param defaultMnemonic
   * @param contextualResources
   */
  public CommandAction(Context context, Collection<Command> commandList, String defaultCommand, String name, String description, String longDesc, Icon icon,
      Icon largeIcon, String id, KeyStroke defaultAccelerator, int defaultMnemonic, Map<String, Object> contextualResources)
  {
    super();
    // The context must not be null: the constructor registers this action as a listener on it
    // before returning.
    setContext(context);
    this.commandList = commandList;
    if (defaultCommand != null) {
      putValue(Action.DEFAULT, defaultCommand);
    }

    // The name falls back to the description, then to "". For example, name null and description
    // "Open" gives NAME "Open".
    putValue(Action.NAME, null != name ? name : null != description ? description : "");
    // This copies the already resolved name, so the accessible name is never null.
    putValue("AccessibleName", getValue(Action.NAME));
    if (null != description) {
      putValue(Action.SHORT_DESCRIPTION, description);
      putValue("AccessibleDescription", description);
    }
    if (null != longDesc) {
      putValue(Action.LONG_DESCRIPTION, longDesc);
    }
    if (null != icon) {
      putValue(Action.SMALL_ICON, icon);
      // The small icon also serves as the large icon until a separate large icon replaces it
      // below.
      putValue(Action.LARGE_ICON_KEY, icon);
    }
    // This must stay after the small-icon block so that an explicit large icon wins over the small
    // one.
    if (null != largeIcon) {
      putValue(Action.LARGE_ICON_KEY, largeIcon);
    }
    if (null != id) {
      putValue(Action.ACTION_COMMAND_KEY, id);
    }
    if (null != defaultAccelerator) {
      putValue(Action.ACCELERATOR_KEY, defaultAccelerator);
    }
    // a mnemonic of 0 or less is treated as "no mnemonic"
    if (defaultMnemonic > 0) {
      putValue(Action.MNEMONIC_KEY, new Integer(defaultMnemonic));
    }
    // now save the contextual resources.
    if (contextualResources != null && contextualResources.size() > 0) {
      // Contextual resources are stored last, so they override any key set above, including NAME.
      // Entries with a null or empty key are skipped. A null value removes the key.
      for (Iterator<Map.Entry<String, Object>> i = contextualResources.entrySet().iterator(); i.hasNext();) {
        Map.Entry<String, Object> entry = i.next();
        String key = entry.getKey();
        if (key != null && key.length() > 0) {
          putValue(key, entry.getValue());
        }
      }
    }
    this.context.addContextChangeListener(this);
    // Initial enabled and selected states come from the commands, computed against the context set
    // above.
    updateEnableCheckState();
  }

  /** Updates the enabled and selected state of this action when the context changes. */
  public void contextChanged(final Context newContext) {
    updateEnableCheckState();
  }

  /**
   * Enabled only if every command can execute, selected only if every command is selected. An
   * empty command list gives enabled and selected.
   */
  private void updateEnableCheckState() {
    boolean enabled = true;
    boolean selected = true;
    for (Command command : this.commandList) {
      enabled &= command.canExecute(context);
      selected &= command.isSelected(context);
    }
    setEnabled(enabled);
    setSelected(selected);
  }

  /**
   * Answers {@link ActionListener} calls by executing every command of the command list with the current
   * {@link #getContext() context}.
   * 
   * @param e
   */
  public void actionPerformed(ActionEvent e) {
    // Commands run in collection order against the current context. An exception from one command
    // propagates and skips the rest.
    for (Command command : this.commandList) {
      command.execute(getContext());
    }
  }

  /**
   * @see java.lang.Object#finalize()
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    getContext().removeContextChangeListener(this);
  }

  /**
   * Answers the {@link Action#NAME} of this {@link Action}.
   * 
   * @return the name
   */
  @Override
  public String toString() {
    return (String) getValue(Action.NAME);
  }

  public Collection<Command> getCommands() {
    return commandList;
  }

  /**
   * Handles the mapping of the parameter type to the resp. Key.
   */
  public void setSelected(boolean selectedState) {
    putValue("checked", selectedState);
    putValue(Action.SELECTED_KEY, selectedState);
  }

  /**
   * Answers the value associated with the specified key. There is just an interception in order to return the correct
   * property when asking for "enabled".
   * 
   * @see javax.swing.Action#getValue(java.lang.String)
   */
  public Object getValue(String key) {
    // The key is compared by reference, so only the same String instance as the literal "enabled"
    // reads the field. Any other key is looked up in the map.
    if (key == "enabled") {
      return enabled;
    }
    return settings.get(key);
  }

  /**
   * Stores the pair as a mapping for later retrieval. Changes are broadcasted to the registered listeners.
   * 
   * @see javax.swing.Action#putValue(java.lang.String, java.lang.Object)
   */
  public void putValue(String key, Object value) {
    Object old = null;
    if (key == "enabled") {
      // A null or non-Boolean value for "enabled" is coerced to false.
      if (value == null || !(value instanceof Boolean)) {
        value = false;
      }
      old = enabled;
      enabled = ((Boolean) value).booleanValue();
    }
    else {
      // A null value removes the key, and the removed value is reported as the old value.
      old = (value == null) ? settings.remove(key) : settings.put(key, value);
    }
    firePropertyChange(key, old, value);
  }

  /**
   * Sets the context to be used in the command execution.
   * 
   * @param context
   */
  public void setContext(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return this.context;
  }

  /** Logic matches that of {@link AbstractAction} */
  public boolean isEnabled() {
    return enabled;
  }

  /** Logic unencumbered by anything BUT {@link AbstractAction} */
  public void setEnabled(boolean newValue) {
    boolean oldValue = this.enabled;
    if (oldValue != newValue) {
      this.enabled = newValue;
      firePropertyChange("enabled", oldValue, newValue);
    }
  }

  /**
   * Just forwards to the {@link SwingPropertyChangeSupport}, if existing.
   * 
   * @param property
   * @param oldValue
   * @param newValue
   */
  protected void firePropertyChange(String property, Object oldValue, Object newValue) {
    // Nothing is fired before the first listener registers. Equal non-null old and new values are
    // suppressed, so repeated puts of the same value stay silent.
    if (changeSupport == null || (oldValue != null && newValue != null && oldValue.equals(newValue))) {
      return;
    }
    changeSupport.firePropertyChange(property, oldValue, newValue);
  }

  /** @see AbstractAction */
  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    // The change support is created lazily on the first listener.
    if (changeSupport == null) {
      changeSupport = new SwingPropertyChangeSupport(this);
    }
    changeSupport.addPropertyChangeListener(listener);
  }

  /** @see AbstractAction */
  public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    if (changeSupport == null) {
      return;
    }
    changeSupport.removePropertyChangeListener(listener);
  }

  /**
   * Returns an array of all the property change listeners registered on this action.
   * 
   * @return all of this action's <code>PropertyChangeListener</code>s or an empty array if no listeners are currently
   *         registered
   * @see #addPropertyChangeListener
   * @see #removePropertyChangeListener
   * @see java.beans.PropertyChangeSupport#getPropertyChangeListeners
   */
  public synchronized PropertyChangeListener[] getPropertyChangeListeners() {
    if (changeSupport == null) {
      return new PropertyChangeListener[0];
    }
    return changeSupport.getPropertyChangeListeners();
  }

  /**
   * Markes this event as being the last fired as a consequence of this action.
   * 
   * @param e
   */
  public static void setLastTriggerEvent(AWTEvent e) {
    // The field is shared by all actions. It is cleared by a Runnable passed to
    // TGASwingUtil.invokeLater, so the event is readable only until that Runnable runs.
    lastTriggerEvent = e;
    TGASwingUtil.invokeLater(new Runnable() {

      public void run() {
        lastTriggerEvent = null;
      }
    });
  }

  /**
   * The {@link AWTEvent} last fired as a consequence of any action invocation if set by {@link CommandAction}. Can be
   * used during {@link ActionListener#actionPerformed(java.awt.event.ActionEvent)} to determine the Event that started
   * the action execution. <br>
   * I'm sorry that I have to use a static field for this :-(
   * 
   * @return the event or <code>null</code>
   */
  public static AWTEvent getLastTriggerEvent() {
    // This may be null once the clearing Runnable has run or when no event was set.
    return lastTriggerEvent;
  }
}
