package com.belsatro.util.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * A class to launch a context menu when the platform's popup trigger occurs.
 */
public abstract class PopupMenuLauncher extends MouseAdapter {
	
	/**
	 * Platforms differ in which mouse event carries the popup trigger, so press, click and release
	 * are all checked.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	    if(e.isPopupTrigger()) {
	        launchContextMenu(e);
	    }
	}
     
	@Override
	public void mouseClicked(MouseEvent e) {
	    if(e.isPopupTrigger()) {
	        launchContextMenu(e);
	    }
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	    if(e.isPopupTrigger()) {
	        launchContextMenu(e);
	    }
	}
	
	/**
	 * Launch the context menu.
	 * @param e The MouseEvent that was detected.
	 */
	protected void launchContextMenu(MouseEvent e) {
		// Throws IllegalArgumentException for any source that is not a JComponent.
		if (!(e.getSource() instanceof JComponent))
			throw new IllegalArgumentException("Need a JComponent as a source");

		// A fresh menu is built and filled for every trigger, so its contents can reflect the
		// current state.
		JPopupMenu popup = new JPopupMenu();
		populateContextMenu(popup);
		popup.show(((JComponent) e.getSource()), e.getX(), e.getY());
	
	}

	protected abstract void populateContextMenu(JPopupMenu popupMenu);
}
