package com.belsatro.util.swing.action;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * This class extends the {@link JCheckBoxMenuItem} and also takes a
 * {@link com.belsatro.util.swing.action.Command} or 
 * {@link javax.swing.Action} to trigger an event.
 * 
 * Moreover the checkbox menuitem is checked or unchecked depending on
 * the property "checked" of the action.
 */
public class ActionJCheckboxMenuItem extends JCheckBoxMenuItem {
    
    private static final long serialVersionUID = 3790031316986930199L;

    // Left without an initializer: the super constructor already sets it through setAction, and
    // an initializer would clear it afterwards.
    ActionPropertyChangeListener actionPropertyChangeListener;
    
    /**
     * Creates the checkboxMenuItem by using the specified
	 * {@link com.belsatro.util.swing.action.Command} or {@link javax.swing.Action}.
     * 
     * @param action the {@link com.belsatro.util.swing.action.Command} or 
     * 			{@link javax.swing.Action} to set
     */
    public ActionJCheckboxMenuItem(Action action) {
		super(action);
	}
	/**
	 * Also sets the state (checked/unchecked) depending on
	 * the property checked.
	 * @see javax.swing.AbstractButton#configurePropertiesFromAction(Action)
	 */
    protected void configurePropertiesFromAction(Action action) {
		// Any "checked" value whose string form equals "true", ignoring case, selects the item and
		// any other value deselects it; a missing value leaves the state unchanged. This runs
		// before super copies the standard properties.
		Object temp = action != null ? action.getValue("checked") : null;
		if (temp != null)
			setState(temp.toString().equalsIgnoreCase("true") ? true : false);
		super.configurePropertiesFromAction(action);
	}
	/**
	 * Registers a PropertyChangeListener for this checkbox menuItem.
	 * @see javax.swing.AbstractButton#createActionPropertyChangeListener(Action)
	 */
    protected PropertyChangeListener createActionPropertyChangeListener(Action action) {
		// One listener is reused per item; removing it first keeps an action from notifying it
		// twice when the listener is registered again.
		if (actionPropertyChangeListener == null)
			actionPropertyChangeListener = new ActionPropertyChangeListener();
		else
			action.removePropertyChangeListener(actionPropertyChangeListener);
		action.addPropertyChangeListener(actionPropertyChangeListener);
		// The extra listener runs beside the standard one Swing creates, which does not track
		// "checked".
		return super.createActionPropertyChangeListener(action);
	}
	/**
	 * Takes the "checked" listener off the action being replaced, so that action no longer sets
	 * the state of this checkbox menuItem.
	 * @see javax.swing.AbstractButton#setAction(Action)
	 */
    public void setAction(Action action) {
		Action oldAction = getAction();
		if (oldAction != null && actionPropertyChangeListener != null && !oldAction.equals(action))
			oldAction.removePropertyChangeListener(actionPropertyChangeListener);
		super.setAction(action);
	}

    /**
     * This ProperyChangeListener listens on a specified
     * {@link com.belsatro.util.swing.action.Command} or {@link javax.swing.Action},
     * and sets the checkbox menuitem to checked/unchecked state if the
     * property "checked" is changed.
     */
    class ActionPropertyChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("checked")) {
				// The new value must be non-null, since toString is called on it.
				String checkedState = evt.getNewValue().toString();
				setState(checkedState.equalsIgnoreCase("true") ? true : false);
				repaint();
			}
		}
    }
}
