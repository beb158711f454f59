package com.belsatro.util.swing.action;

import javax.swing.Action;

/**
 * A menu item that is only visible while it is enabled.
 */
public class VisibilityEnabledJMenuItem extends IconJMenuItem {

	public VisibilityEnabledJMenuItem(Action a) {
		super(a, false);
	}

	public void setEnabled( boolean enable )
	{
		super.setEnabled( enable );
		// Follows the actual enabled state; invalidate makes the menu lay out again when the item
		// appears or disappears.
		setVisible(isEnabled());
		invalidate();
	}

	private static final long serialVersionUID = -5555576674170530104L;

}
