package com.belsatro.util.swing.action;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JRadioButton;

/**
 * A <code>JRadioButton</code> based on an Action instance. 
 */
public class ActionJRadioButton extends JRadioButton {
    
	private static final long serialVersionUID = 9110355978881083769L;
	
	// Left without an initializer: the super constructor already sets it through setAction, and
	// an initializer would clear it afterwards.
	ActionPropertyChangeListener actionPropertyChangeListener;
    
    /**
     * Creates the radio button using the specified action.
     * 
     * @param action action to set
     */
    public ActionJRadioButton(Action action) {
		super(action);
	}
    
    /**
     * Creates the radio button with the name.
     * 
     * @param name the text of the button
     * @param selected not used
     */
    public ActionJRadioButton(String name, boolean selected) {
		super(name);
	}
    
	/**
	 * Also sets the state (checked/unchecked) depending on
	 * the property checked.
	 */
    protected void configurePropertiesFromAction(Action action) {
		// Any "checked" value whose string form equals "true", ignoring case, selects the button
		// and any other value deselects it; a missing value leaves the selection unchanged.
		Object temp = action != null ? action.getValue("checked") : null;
		if (temp != null)
			setSelected(temp.toString().equalsIgnoreCase("true") ? true : false);
		super.configurePropertiesFromAction(action);
	}
	/**
	 * Registers a PropertyChangeListener for this radio button.
	 */
    protected PropertyChangeListener createActionPropertyChangeListener(Action action) {
		// One listener is reused per button; removing it first keeps an action from notifying it
		// twice when it is registered again.
		if (actionPropertyChangeListener == null)
			actionPropertyChangeListener = new ActionPropertyChangeListener();
		else
			action.removePropertyChangeListener(actionPropertyChangeListener);
		action.addPropertyChangeListener(actionPropertyChangeListener);
		// The standard Swing listener is still created and returned; only the extra one follows
		// "checked".
		return super.createActionPropertyChangeListener(action);
	}
	/**
	 * Takes the "checked" listener off the action being replaced, so that action no longer sets
	 * the state of this radio button.
	 * @see javax.swing.AbstractButton#setAction(Action)
	 */
    public void setAction(Action action) {
		Action oldAction = getAction();
		if (oldAction != null && actionPropertyChangeListener != null && !oldAction.equals(action))
			oldAction.removePropertyChangeListener(actionPropertyChangeListener);
		super.setAction(action);
	}

    /**
     * This ProperyChangeListener listens on a specified action
     * and sets the radio button to selected/unselected state if the
     * property "checked" is changed.
     */
    class ActionPropertyChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("checked")) {
				// The new value must be non-null, since toString is called on it.
				String checkedState = evt.getNewValue().toString();
				setSelected(checkedState.equalsIgnoreCase("true") ? true : false);
				repaint();
			}
		}
    }
}
