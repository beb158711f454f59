/*
 * Implements a toggle button that holds one current action, chosen from a popup menu of actions. A
 * press on the button does not fire it; instead it opens the popup to the button's right. A double
 * click, or a second press while the popup from the first is still open, runs the current action.
 * Choosing a menu item runs that item's action and also makes it the button's action. One listener
 * object is attached to the button, its parent, the popup and every item: it sets
 * popupShouldBeVisible on entering any of them and clears it on leaving. A repeating timer runs
 * only while the popup is shown and closes the popup on a tick where that flag is clear. An arrow
 * painted in the bottom-right corner marks the button as a drop-down.
 */
package com.belsatro.util.swing;

import com.belsatro.util.swing.action.CommandAction;
import com.belsatro.util.swing.action.NonUglyActionJToggleButton;
import com.belsatro.util.swing.edt.CallOnEDT;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DropDownToggleButton extends NonUglyActionJToggleButton
{
    /**
     * Repeating timer that polls the shared flags. After a start it first fires at 500 ms and then
     * every 200 ms, and it closes a shown popup whenever the pointer was last seen leaving the
     * watched components.
     */
    private final class PopupTimer extends Timer implements ActionListener
    {
        private static final long serialVersionUID = 1L;

        private PopupTimer()
        {
            // The delay passed here is overwritten below, and the timer stays idle until
            // popupMenuWillBecomeVisible starts it.
            super(Integer.MAX_VALUE, null);
            stop();
            setRepeats(true);

            setInitialDelay(500);
            setDelay(200);
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            if(popupIsVisible && !popupShouldBeVisible)
            {
                popupMenu.setVisible(false);
            }
        }
    }

    /**
     * Listens on its own button model, so each activation of the item also installs its action on
     * the enclosing button, in addition to the action running through the normal JMenuItem path.
     */
    private class DropDownButtonMenuItem extends JMenuItem implements ActionListener
    {
        private static final long serialVersionUID = 1L;

        DropDownButtonMenuItem(Action a)
        {
            super(a);
            getModel().addActionListener(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            DropDownToggleButton.this.setAction(getAction());
        }
    }

    private class DropDownButtonMouseMenuListener extends MouseAdapter implements PopupMenuListener
    {
        /**
         * Time of the press that last opened the popup. Starting at Long.MIN_VALUE means the very
         * first press can never count as a quick second press, and adding the interval to it
         * cannot overflow.
         */
        private long popupPressWhen = Long.MIN_VALUE;

        public void mouseEntered(MouseEvent e)
        {
            popupShouldBeVisible = true;
        }

        public void mouseExited(MouseEvent e)
        {
            popupShouldBeVisible = false;
        }

        public void mousePressed(MouseEvent e)
        {
            if(!isEnabled())
                return;

            // Events also arrive from the parent, popup and items; only a press on the button
            // itself opens the popup, to the right of the button's top edge. The press disarms the
            // button, so its release runs no action. The second press of a double click opens no
            // popup, whose pointer grab would keep the click from being reported. The popup that
            // the first click left open grabs the pointer too, so its press may come with a click
            // count of 1; within the double-click interval of the opening press it runs the action.
            if(e.getSource() == DropDownToggleButton.this)
            {
                getModel().setArmed(false);
                Object interval = getToolkit().getDesktopProperty("awt.multiClickInterval");
                // Example, with the default 500 ms interval: a press at 1000 ms opens the popup
                // and records 1000. A later press at 1300 ms with click count 1 runs the action,
                // while one at 1600 ms opens the popup again. A click count above 1 matches
                // neither branch.
                if(e.getClickCount() == 1 && e.getWhen() <= popupPressWhen + (interval instanceof Integer ? (Integer) interval : 500))
                {
                    CommandAction.setLastTriggerEvent(e);
                    getAction().actionPerformed(new ActionEvent(DropDownToggleButton.this, ActionEvent.ACTION_PERFORMED, "click"));
                }
                else if(e.getClickCount() == 1)
                {
                    popupPressWhen = e.getWhen();
                    popupMenu.show(DropDownToggleButton.this, getWidth(), 0);
                }
            }
        }

        public void mouseClicked(MouseEvent e)
        {
            // A single click never runs the action, because the press disarms the button; a double
            // click runs the current action directly, once.
            if(e.getClickCount() > 1 && e.getSource() == DropDownToggleButton.this)
            {
                CommandAction.setLastTriggerEvent(e);
                getAction().actionPerformed(new ActionEvent(DropDownToggleButton.this, ActionEvent.ACTION_PERFORMED, "click"));
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            // Releasing the mouse anywhere else that carries this listener closes an open popup;
            // the release of the press on the button that opened it leaves it open.
            if(popupIsVisible && e.getSource() != DropDownToggleButton.this)
                popupMenu.setVisible(false);
        }

        /**
         * Cancelling and hiding both stop the timer and clear the flag, so no tick acts on a popup
         * that is already gone.
         */
        public void popupMenuCanceled(PopupMenuEvent e)
        {
            if(popupTimer.isRunning())
                popupTimer.stop();

            popupIsVisible = false;
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {
            if(popupTimer.isRunning())
                popupTimer.stop();

            popupIsVisible = false;
        }

        /**
         * Starting the timer only on show ties its ticks to the popup's lifetime.
         */
        public void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {
            if(!popupTimer.isRunning())
                popupTimer.start();

            popupIsVisible = true;
        }
    }

    private static final long serialVersionUID = 1L;
    private final JPopupMenu popupMenu = new JPopupMenu();

    private final PopupTimer popupTimer = new PopupTimer();

    private final DropDownButtonMouseMenuListener mouseMenuListener = new DropDownButtonMouseMenuListener();

    /**
     * Kept up to date by the popup listener methods, so the timer does no work while no popup is
     * shown.
     */
    public boolean popupIsVisible;

    /**
     * True after the pointer last entered, and false after it last left, any component carrying
     * mouseMenuListener; the timer reads it to decide when to close the popup.
     */
    public boolean popupShouldBeVisible;

    private final ArrowIcon popupIcon;

    /**
     * Shared do-nothing action that the button holds until the first menu item is added.
     */
    private static final Action NOOP_ACTION = new AbstractAction()
    {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e)
        {
            // NOP
        }
    };
    private Icon fallbackIcon;
    private String fallbackToolTipText;

    @CallOnEDT
    public DropDownToggleButton()
    {
        super(NOOP_ACTION, TOOLBAR_APPLICATION);
        TGASwingUtil.ensureEventDispatchThread();

        // Arrow colours follow the look and feel, falling back to black and to a brighter version
        // of the foreground when none are defined.
        Color foreground = UIManager.getColor("Button.foreground");
        if(foreground == null)
            foreground = Color.black;

        Color disabled = UIManager.getColor("Button.disabledForeground");
        if(disabled == null)
            disabled = foreground.brighter();

        popupIcon = new ArrowIcon(5, SOUTH_EAST, foreground, disabled);

        // The button shows only the icon; the action's name is not used as button text.
        setHideActionText(true);

        initializeListeners();
    }

    private void initializeListeners()
    {
        addMouseListener(mouseMenuListener);

        popupMenu.addMouseListener(mouseMenuListener);
        popupMenu.addPopupMenuListener(mouseMenuListener);

        // Keeps mouseMenuListener attached to whichever container currently holds the button. On
        // removal, getChangedParent is the old parent, and on addition it is the new one.
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e)
            {
                if(e.getID() == HierarchyEvent.HIERARCHY_CHANGED && (e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0)
                {
                    if(getParent() == null)
                        e.getChangedParent().removeMouseListener(mouseMenuListener);
                    else
                        e.getChangedParent().addMouseListener(mouseMenuListener);
                }
            }
        });
    }

    @CallOnEDT
    public JMenuItem addMenuItemAction(Action a)
    {
        TGASwingUtil.ensureEventDispatchThread();

        // The first item added replaces NOOP_ACTION as the button's action; later items change the
        // action only when they are chosen.
        if(popupMenu.getComponentCount() == 0)
            setAction(a);

        final JMenuItem menuItem = popupMenu.add(new DropDownButtonMenuItem(a));
        // Entering and leaving the item update popupShouldBeVisible, and releasing the mouse on it
        // closes the popup.
        menuItem.addMouseListener(mouseMenuListener);

        return menuItem;
    }

    @Override
    protected void configurePropertiesFromAction(Action a)
    {
        // Fallbacks fill in only what the action leaves null. A changed fallback takes effect the
        // next time an action is configured, not at once.
        super.configurePropertiesFromAction(a);

        if(getIcon() == null)
            setIcon(fallbackIcon);
        if(getToolTipText() == null)
            setToolTipText(fallbackToolTipText);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        Insets i = getInsets();
        // The arrow sits inside the insets at the bottom-right corner: for example, a 30-pixel
        // width, a right inset of 2 and an icon 5 wide give x = 23.
        final int x = getWidth() - popupIcon.getIconWidth() - i.right;
        final int y = getHeight() - popupIcon.getIconHeight() - i.bottom;
        popupIcon.paintIcon(this, g, x, y);
    }

    @CallOnEDT
    public Icon getFallbackIcon()
    {
        TGASwingUtil.ensureEventDispatchThread();
        return fallbackIcon;
    }

    @CallOnEDT
    public String getFallbackToolTipText()
    {
        TGASwingUtil.ensureEventDispatchThread();
        return fallbackToolTipText;
    }

    @CallOnEDT
    @Override
    public void setAction(Action a)
    {
        TGASwingUtil.ensureEventDispatchThread();

        // Setting the action the button already holds skips the superclass call, and with it any
        // reconfiguration.
        if(getAction() != a)
            super.setAction(a);
    }

    @CallOnEDT
    @Override
    public void setEnabled(boolean e)
    {
        TGASwingUtil.ensureEventDispatchThread();

        super.setEnabled(e);
        // popupIcon is still null if this runs from within the superclass constructor, before the
        // field has been assigned.
        if(popupIcon != null)
            popupIcon.setEnabled(e);
    }

    @CallOnEDT
    public void setFallbackIcon(Icon fallbackIcon)
    {
        TGASwingUtil.ensureEventDispatchThread();
        this.fallbackIcon = fallbackIcon;
    }

    @CallOnEDT
    public void setFallbackToolTipText(String fallbackToolTipText)
    {
        TGASwingUtil.ensureEventDispatchThread();
        this.fallbackToolTipText = fallbackToolTipText;
    }
}
