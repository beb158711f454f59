package com.belsatro.util.swing.action;

import com.belsatro.util.swing.JButtonGroup;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A toggle button that has a linked with a button
 * group and a popup menu. It will listen for state changes on this menu
 * and update the button accordingly.
 */
public class PopupJToggleButton extends NonUglyActionJToggleButton {
	
	private static final long serialVersionUID = 7193848605163317312L;


	// just plain old private class
	private class PopUpHandler extends MouseAdapter implements ChangeListener {
		
		// the popup trigger is checked on click, press and release
		// as the platforms differ in which event is the trigger
		public void mouseClicked(MouseEvent e) {
			maybeShowPopup(e);
		}
		
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}
	
		private void maybeShowPopup(MouseEvent e) {
			// Consuming the event keeps later listeners from acting on the same trigger, and an
			// already consumed trigger is ignored here.
			if(e.isPopupTrigger() && !e.isConsumed() && popup != null) {
				popup.show((Component)e.getSource(), e.getX(), e.getY());
				e.consume();
			}
		}

		// a state has changed so we have to update our button
		public void stateChanged(ChangeEvent e) {
			
			// Registered only on JButtonGroup sources (see setPopUpMenu), so the cast holds.
			JButtonGroup bg = (JButtonGroup)e.getSource();
			updateButton(bg.getSelected());
			
		}							
	}
	
	// the popup menu used to trigger
	protected JPopupMenu popup = null;
	
	// a handler for popup triggers
	protected PopUpHandler popupHandler = null;

	/**
	 * Creates a new button from the passed Action but doesn't set a popup menu.
	 */
	public PopupJToggleButton( Action a )
	{
		super( a );
	}

	/**
	 * Creates a new button from the passed Action and associates it with the passed
	 * popup menu. If the popup menu has a {@link JButtonGroup} as clientProperty
	 * it will register to this group and reflect this state on it's button.
	 */
	public PopupJToggleButton( Action a, JPopupMenu popup)
	{
		this( a );
		setPopUpMenu( popup );
	}
	
	/**
	 * Associates this <tt>PopupJToggleButton</tt> with a new popup menu.
	 * @param newPopup the new popup
	 */
	public void setPopUpMenu(JPopupMenu newPopup) {
		
		// well no need to change anything
		if(popup == newPopup)
			return;
		
		// if we are part of a button group, we have to remove us as listener
		if(popup != null) {
		
			// The group is looked up again through the "ButtonGroup" client property; if the
			// property changed since registration, the listener stays on the old group.
			Object o = popup.getClientProperty("ButtonGroup");
			
			if(o != null && o instanceof JButtonGroup) {
				((JButtonGroup)o).removeChangeListener(popupHandler);
			}
			
		}
		
		// this won't hurt although we haven't registered
		removeMouseListener(popupHandler);
	
		// remember our new popup menu
		popup = newPopup;
			
		if(popup != null) {
	
			// we will set a component listener to support popup triggers
			if(popupHandler == null) {
				// One handler is kept and reused, so later removals find the very instance that
				// was added.
				popupHandler = new PopUpHandler();			
			}
				
			this.addMouseListener(popupHandler);
	
			// is newPop part of a button group?
			Object o = popup.getClientProperty("ButtonGroup");
							
			if(o != null && o instanceof JButtonGroup) {
					
				// set the correct properties
				updateButton(((JButtonGroup)o).getSelected());
					
				((JButtonGroup)o).addChangeListener(popupHandler);					
			}
		
		
		}	
	
	}
	

	/**
	 * Updates icon and tooltip of this Button to reflect the selected
	 * Action of the passed <tt>AbstractButton</tt>.
	 * @param what the <tt>AbstractButton</tt> that has been chosen
	 * by the user. 
	 */
	protected void updateButton(AbstractButton what) {
	
		Icon i = null;		
		String tip = null;		
		// With no selected button, this button's own action is used.
		Action a = what == null ? getAction() : what.getAction();
		
		if(a != null) {
			// The icon is only replaced when one is found; otherwise the previous icon stays.
			i = (Icon)a.getValue(Action.SMALL_ICON);
		}
		
		// if we have an icon use the one of the choosen button
		if(i != null)
			setIcon(i);
			
		// With no selection the current tooltip is kept. Otherwise the selected action's
		// SHORT_DESCRIPTION replaces it, and a missing description clears it.
		if(what == null)
			tip = getToolTipText();
			
		if(tip == null && a != null)
			tip = (String)a.getValue(Action.SHORT_DESCRIPTION);
			
		setToolTipText(tip);		
	}

}
