package com.belsatro.util.swing.toolbar;

import com.belsatro.util.swing.BelsatroSeparators;
import com.belsatro.util.swing.SlickBevelBorder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A toolbar that, when smaller than its preferred size, docks a "..." label at its end and pushes
 * the components past it out of view. Pressing the label moves those components into a popup menu,
 * and they return to the toolbar when the menu hides.
 */
public class EllipseJToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	private JLabel ellipseLabel;

	private ArrayList<Component> swappedComponents = new ArrayList<Component>();

	private JPopupMenu menu;

	// ## Constructor
	public EllipseJToolBar() {
		// A zero minimum size lets the toolbar shrink below its preferred size, which is what
		// makes the ellipse appear.
		setMinimumSize(new Dimension(0, 0));
	}

	// ## updateUI
	@Override
	public void updateUI() {
		// JToolBar's constructor calls updateUI, so the label exists before the first layout; it
		// is rebuilt on every look-and-feel change.
		super.updateUI();

		// initialize ellipse label
		ellipseLabel = new JLabel("..."); //$NON-NLS-1$
		ellipseLabel.setOpaque(true);
		ellipseLabel.setSize(ellipseLabel.getMinimumSize());

		// add a handler for pressing on the label
		ellipseLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && !e.isConsumed()) {
					// if menu ist open and klick again show it where it is
					if (menu != null && menu.isVisible()) {
						// A second press while the menu is open only moves it; components are not
						// collected again.
						menu.setLocation(e.getX(), e.getY());
						e.consume();
						return; // bail out...
					}

					// look for all components that need to be swapped out
					Component[] components = EllipseJToolBar.this.getComponents();

					for (int i = 0; i < components.length; i++) {
						// not the ellipse label itself
						if (components[i] != ellipseLabel) {
							// and right of it
							if ((getOrientation() == SwingConstants.HORIZONTAL && components[i].getX() + components[i].getWidth() > ellipseLabel.getX())
							        || (getOrientation() == SwingConstants.VERTICAL && components[i].getY() + components[i].getHeight() > ellipseLabel.getY())) {
								// These are the components doLayout moved out of view behind the
								// label.
								swappedComponents.add(components[i]);
							}
						}
					}

					menu = new JPopupMenu() {
						// this prevents transparent components from overlapping each other which
						// causes graphic errors
						@Override
						protected void paintComponent(Graphics g) {
							Graphics2D g2d = (Graphics2D)g;
							g2d.setColor(EllipseJToolBar.this.getBackground());
							g2d.fillRect(0, 0, getWidth(), getHeight());
							super.paintComponent(g);
						}
					};

					menu.setBackground(getBackground());
					
					// separators are not moved into the menu but removed from the toolbar
					for (int i = 0; i < swappedComponents.size(); i++) {
						Component component = swappedComponents.get(i);
						if (component instanceof BelsatroSeparators.AbstractLineSeparator || component instanceof Separator) {
							// Removed separators stay in swappedComponents, so swapBack adds them
							// to the toolbar again.
							remove(component);
						} else {
							// Adding to the menu takes the component out of the toolbar, because a
							// component has only one parent.
							menu.add(component);
						}
					}

					// swap the components back once the menu is hidden
					menu.addPopupMenuListener(new PopupMenuListener() {
						public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
							// do nothing
						}

						public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
							if (swapBack()) {
								invalidate();
								validate();
							}
							// Clearing menu lets doLayout swap back and makes the next press build
							// a fresh menu.
							menu = null;
						}

						public void popupMenuCanceled(PopupMenuEvent e) {
							// do nothing
						}
					});

					// show the menu at the click position
					menu.show(e.getComponent(), e.getX(), e.getY());

					// acknowledge the ellipse click
					e.consume();
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				ellipseLabel.setBorder(new SlickBevelBorder(0));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				ellipseLabel.setBorder(null);
			}
		});
	}

	// ## doLayout
	// After the regular layout phase check if components fit into the bounds
	// The next time the menu will not be present in the panel and therefore
	// all moved components will appear again
	@Override
	public void doLayout() {
		super.doLayout();

		// While the menu is open, its components must stay in it; otherwise any swapped components
		// go back and a new layout is requested.
		if (menu == null) {
			if (swapBack()) {
				revalidate();
			}
		}

		// orientation based doLayout
		if (getOrientation() == SwingConstants.HORIZONTAL) {
			if (getWidth() < getPreferredSize().width) {
				// add ellipse
				if (ellipseLabel.getParent() == null) {
					add(ellipseLabel);
				}

				// resize label to fit
				Insets insets = (getInsets() != null) ? getInsets() : new Insets(0, 0, 0, 0);

				// dock label to the right side
				ellipseLabel.setSize(ellipseLabel.getWidth(), getHeight() - insets.top - insets.bottom);
				// Both horizontal insets are subtracted: width 200, label 20 and insets 2 and 3
				// put the label at x 175.
				ellipseLabel.setLocation(getWidth() - ellipseLabel.getWidth() - insets.left - insets.right, insets.top);

				// color label
				ellipseLabel.setBackground(getBackground());

				// hide everything that is intersected by this new Ellipse Component
				Component[] components = getComponents();
				for (int i = 0; i < components.length; i++) {
					if (components[i] != ellipseLabel) {
						// Hidden components are moved just outside the bounds rather than removed,
						// so they stay children for the press handler to collect.
						if (components[i].getX() + components[i].getWidth() > ellipseLabel.getX()) {
							// move it away
							components[i].setLocation(getWidth() + 1, getHeight() + 1);
						}
					}
				}
			} else {
				// remove ellipse
				if (ellipseLabel.getParent() != null) {
					remove(ellipseLabel);
				}
			}
		} else {
			if (getHeight() < getPreferredSize().height) {
				// add ellipse
				if (ellipseLabel.getParent() == null) {
					add(ellipseLabel);
				}

				// resize label to fit
				Insets insets = (getInsets() != null) ? getInsets() : new Insets(0, 0, 0, 0);

				// dock label to the bottom side
				ellipseLabel.setSize(getWidth() - insets.left - insets.right, ellipseLabel.getHeight());
				ellipseLabel.setLocation(insets.left, getHeight() - ellipseLabel.getHeight() - insets.top - insets.bottom);

				// hide everything that is intersected by this new Ellipse Component
				Component[] components = getComponents();
				for (int i = 0; i < components.length; i++) {
					if (components[i] != ellipseLabel) {
						if (components[i].getY() + components[i].getHeight() > ellipseLabel.getY()) {
							// move it away
							components[i].setLocation(getWidth() + 1, getHeight() + 1);
						}
					}
				}
			} else {
				// remove ellipse
				if (ellipseLabel.getParent() != null) {
					remove(ellipseLabel);
				}
			}
		}
	}

	private boolean swapBack() {
		// Returns whether anything was re-added, so callers relayout only then. Components are
		// appended in the order they were stored.
		boolean ret = swappedComponents.size() > 0;
		while (swappedComponents.size() > 0) {
			add(swappedComponents.remove(0));
		}
		return ret;
	}

	// ## AccessibleContext
	// Same as super but overrides AccessibleStateSet
	// to inform that this is a VERTICAL or HORIZONTAL sized JToolBar
	@Override
	public AccessibleContext getAccessibleContext() {
		if (accessibleContext == null) {
			accessibleContext = new AccessibleEllipseJToolBar();
		}
		return accessibleContext;
	}

	// ## AccessibleEllipseJToolBar
	protected class AccessibleEllipseJToolBar extends AccessibleJToolBar {

		private static final long serialVersionUID = 1L;

		public AccessibleEllipseJToolBar() {
			super();

			Object name = EllipseJToolBar.this.getClientProperty(AccessibleContext.ACCESSIBLE_NAME_PROPERTY);

			if (name != null) {
				this.setAccessibleName(name.toString());
			}

			Object description = EllipseJToolBar.this.getClientProperty(AccessibleContext.ACCESSIBLE_DESCRIPTION_PROPERTY);

			if (description != null) {
				this.setAccessibleDescription(description.toString());
			}
		}

		/**
		 * Gets the state of this object.
		 * 
		 * @return an instance of AccessibleStateSet containing the current state set of the object
		 * @see AccessibleStateSet
		 * @see AccessibleState
		 * @see #addPropertyChangeListener
		 */
		public AccessibleStateSet getAccessibleStateSet() {
			AccessibleStateSet states = super.getAccessibleStateSet();
			if (getOrientation() == SwingConstants.VERTICAL) {
				states.add(AccessibleState.VERTICAL);
			} else {
				states.add(AccessibleState.HORIZONTAL);
			}
			return states;
		}
	}
}
