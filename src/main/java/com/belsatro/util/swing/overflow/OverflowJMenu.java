package com.belsatro.util.swing.overflow;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The submenu that takes the items of an {@link OverflowJPopupMenu} that do not fit. A popup menu
 * added to it becomes its own popup, so that the items added afterwards overflow again; it closes
 * that popup when the popup menu it listens to goes away.
 */
public class OverflowJMenu extends JMenu implements PopupMenuListener {
    private JPopupMenu popup;

    public OverflowJMenu(String text) {
        super(text);
    }

    /**
     * The first popup menu added becomes this menu's popup; every other component goes into that
     * popup.
     */
    public Component add(Component c) {
        // Only the first popup menu becomes the popup; a later JPopupMenu is added into that popup
        // like any other component.
        if (popup == null && c instanceof JPopupMenu) {
            popup = (JPopupMenu) c;
            // The invoker ties the taken popup to this menu, as it is for the popup JMenu makes
            // itself.
            popup.setInvoker(this);
            return c;
        }
        getPopupMenu().add(c);
        return c;
    }

    public JPopupMenu getPopupMenu() {
        // Until a popup menu is added, JMenu's own popup is used, so items added before then go
        // there.
        return popup != null ? popup : super.getPopupMenu();
    }

    public boolean isPopupMenuVisible() {
        return getPopupMenu().isVisible();
    }

    public MenuElement[] getSubElements() {
        return new MenuElement[] { getPopupMenu() };
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    /**
     * When the watched popup menu closes or is cancelled, this menu's popup closes with it.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        setPopupMenuVisible(false);
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
        setPopupMenuVisible(false);
    }
}
