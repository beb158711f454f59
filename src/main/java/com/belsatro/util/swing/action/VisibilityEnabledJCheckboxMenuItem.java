/*
 * Makes a checkbox menu item, driven by an Action, that is hidden whenever it is disabled and
 * shows no icon, since every icon getter returns null. The accelerator comes from the Action's
 * ACCELERATOR_KEY and is cleared when there is no Action or no key.
 */
package com.belsatro.util.swing.action;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public class VisibilityEnabledJCheckboxMenuItem extends ActionJCheckboxMenuItem {

	public VisibilityEnabledJCheckboxMenuItem(Action a) {
		super(a);
	}

	/**
	 * Sets the properties for the menu item based upon the specified
	 * <code>Action</code>, including the accelerator.
	 * @see javax.swing.AbstractButton#configurePropertiesFromAction(Action)
	 */
	protected void configurePropertiesFromAction(Action a) {
		super.configurePropertiesFromAction(a);
		
		KeyStroke accelerator = a == null ? null : (KeyStroke) a.getValue(Action.ACCELERATOR_KEY);
		
		setAccelerator(accelerator == null ? null : accelerator);
	}

	public Icon getIcon() {
		return null;
	}

	public Icon getPressedIcon() {
		return null;
	}

	public Icon getRolloverIcon() {
		return null;
	}

	public Icon getSelectedIcon() {
		return null;
	}
	
	public void setEnabled( boolean enable )
	{
		super.setEnabled( enable );
		// Visibility follows isEnabled() after the super call rather than the argument, so the
		// stored enabled state decides.
		setVisible(isEnabled());
		invalidate();
	}

	private static final long serialVersionUID = 6908142327877520799L;

}
