/*
 * Shows a popup menu that, once on screen, keeps only as many items as fit between its top and the
 * bottom of the usable screen, and moves the rest into a submenu. The item list is taken once,
 * from the constructor array or from the popup's children on its first addNotify, and each call to
 * show splits that same list again. show first displays the full menu so that item heights and the
 * screen position are known. It then measures against computeScreenSize and lets
 * createOverflowMenu rebuild the children and repack.
 */
package com.belsatro.util.swing.overflow;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuListener;

public class OverflowJPopupMenu extends JPopupMenu {
    /**
     * Stays true until the item list is captured; the array constructor clears it so that
     * addNotify keeps the given array.
     */
    private boolean shouldGetComponents = true;

    /**
     * The full item list that every show splits; capturing it once keeps the overflow submenu
     * itself out of the list.
     */
    private Component myComponents[] = null;

    private JMenu overflowMenu;

    public OverflowJPopupMenu() {
        setLightWeightPopupEnabled(true);
    }

    public OverflowJPopupMenu(String label) {
        this();
    }

    public OverflowJPopupMenu(Component[] components) {
        this();
        myComponents = components;
        shouldGetComponents = false;
    }

    /**
     * Demo with 999 items, far more than any screen holds, shown at the mouse on both press and
     * release.
     */
    public static void main(String[] args) {
        final JFrame f = new JFrame("Scrolling foo bar test");

        f.setSize(400, 400);

        final OverflowJPopupMenu spop = new OverflowJPopupMenu();

        for (int i = 0; i < 999; i++) {
            JMenuItem item = new JMenuItem("Item " + i);
            spop.add(item);
        }

        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                spop.show(f, e.getX(), e.getY());
            }

            public void mouseReleased(MouseEvent e) {
                spop.show(f, e.getX(), e.getY());
            }
        });
        f.show();
    }

    public void addNotify() {
        super.addNotify();

        if (shouldGetComponents) {
            // Items added after the first addNotify are not in this list and take no part in the
            // split.
            myComponents = getComponents();
            shouldGetComponents = false;
        }
    }

    public void show(Component invoker, int x, int y) {
        // Must come first: getLocationOnScreen and the item bounds used below need a displayed
        // popup.
        super.show(invoker, x, y);

        final Point where = new Point(x, y);
        SwingUtilities.convertPointToScreen(where, invoker);

        if (where.y < 0) {
            where.y = 0;
            setLocation(where.x, where.y);
        }

        Dimension scrn = computeScreenSize();
        int thisMenuSize = getInsets().top + getInsets().bottom;

        // Item heights are summed, after the popup's insets, until they exceed the space below the
        // popup. With 20-pixel items, no insets and 600 pixels left, i = 30 gives 620, so items 0
        // to 28 stay and items from 29 on go to the submenu.
        for (int i = 0; i < myComponents.length; i++) {
            Component curr = myComponents[i];
            thisMenuSize += curr.getBounds().height;

            if (thisMenuSize > scrn.height - where.y) {
                // Taking one item fewer than fit leaves room for the submenu entry; overflow on
                // the first item (i = 0) moves every item into the submenu.
                createOverflowMenu(i > 0 ? i - 1 : 0);
                break;
            }

            // Everything fits now, but an earlier show made a submenu, so all items are restored
            // and no submenu is made.
            if ((overflowMenu != null) && (i == myComponents.length - 1))
                createOverflowMenu(myComponents.length);
        }

        // Showing the full menu moved it up to fit the screen; the packed menu goes back to where
        // it was asked to show.
        setLocation(where.x, where.y);
    }

    //Compute screen size minus the screen insets (task bars, panels). Its height reaches down to
    //the screen's bottom edge in desktop coordinates, to be compared with the popup's absolute y.
    private Dimension computeScreenSize() {
        Point position = getLocationOnScreen();
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        GraphicsConfiguration gc = getGraphicsConfiguration();
        Rectangle screenBounds = new Rectangle(toolkit.getScreenSize());
        final GraphicsEnvironment ge =
                GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsDevice[] gd = ge.getScreenDevices();

        // Prefers the raster screen containing the popup, then the popup's own configuration; only
        // if both are null does the whole toolkit screen size stand.
        for (int i = 0; i < gd.length; i++) {
            if (gd[i].getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
                final GraphicsConfiguration dgc =
                        gd[i].getDefaultConfiguration();

                if (dgc.getBounds().contains(position)) {
                    gc = dgc;
                    break;
                }
            }
        }

        if (gc != null) {
            screenBounds = gc.getBounds();
            final Insets screenInsets = toolkit.getScreenInsets(gc);

            screenBounds.width -=
                    Math.abs(screenInsets.left + screenInsets.right);
            screenBounds.height -=
                    Math.abs(screenInsets.top + screenInsets.bottom);
        }

        // For a second screen at y = 1080, 1080 high with a 40-pixel taskbar, the height returned
        // is 2120.
        return new Dimension(screenBounds.width, screenBounds.y + screenBounds.height);
    }

    private void createOverflowMenu(int pos) {
        // Drops the previous submenu and its listener so that repeated shows don't stack them.
        if (null != overflowMenu) {
            remove(overflowMenu);
            removePopupMenuListener((PopupMenuListener) overflowMenu);
        }

        // pos equal to the item count means nothing overflows, so no submenu is made.
        if (pos < myComponents.length) {
            overflowMenu = new OverflowJMenu("Mehr...");
            addPopupMenuListener((PopupMenuListener) overflowMenu);
            overflowMenu.removeAll();
            overflowMenu.add(new OverflowJPopupMenu());

            for (int i = pos; i < myComponents.length; i++)
                overflowMenu.add(myComponents[i]);

            add(overflowMenu);
        }

        // Adding a child again moves it to the end, so the kept items come after the submenu.
        for (int j = 0; j < pos; j++)
            add(myComponents[j]);

        validate();
        // Shrinks the popup to the reduced item set.
        pack();
    }

}
