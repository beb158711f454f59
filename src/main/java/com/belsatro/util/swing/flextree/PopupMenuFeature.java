package com.belsatro.util.swing.flextree;

import com.belsatro.util.swing.TGASwingUtil;
import com.belsatro.util.swing.action.Context;
import com.belsatro.util.swing.edt.CallOnEDT;
import com.belsatro.util.swing.edt.CallableOffEDT;
import com.belsatro.util.swing.menu.BasicMenuBuilder;
import com.belsatro.util.swing.menu.MenuContributor;
import com.belsatro.util.swing.menu.SwingMenus;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * This class installs a popup menu mechanism to a {@link FlexibleTree}. The menu is instantiated by
 * {@link MenuContributor menu contributors} that are registered with the {@link FlexibleTree} as {@link TreeModule tree
 * modules} and with the thee itself as {@link #getFixedContributors() fixed contributors }.
 * <p>
 * Whenever the thee is triggered for popup menu activation (on windows and linux in general by right clicking, on Unix
 * with some Unix environments (such as Mac OS X) by ctrl-click), the {@link PopupMenuFeature} investigates the position
 * of the events within the tree. The behavior when right click happens on a bounding box without content (empty space)
 * or below the last rendered item of the tree depends on the {@link #setDefaultToTreeRoot(boolean) default behavior}:
 * <ul>
 * <li>if this behavior is {@code true}, then the event is interpreted as if there was a click on the tree root item.
 * <li>if this behavior is {@code false}, then the event is ignored and the menu not invoked.
 * </ul>
 * Note that the default value of {@link #isDefaultToTreeRoot()} is {@code true}.
 * <p>
 * Otherwise, the node on which the menu is to be constructed is determined by querying the tree via
 * {@link FlexibleTree#getPathForLocation(int, int)}. If this request returns {@code null}, the default behavior
 * described above applies.
 * <p>
 * The nodes returned are collected for a {@link Context} and those events are subsequently submitted to the
 * {@link TreeContextMenuContributor}. The contributor returns the contribution based on the given path as well as the
 * given context. If all {@link TreeContextMenuContributor contributers} have finished, the whole menu is constructed and
 * the popup menu is displayed.
 * <p>
 * If a context is already attached to the tree which is to be equipped with a Popup Menu, that context is used.
 * Otherwise the {@link PopupMenuFeature} installs a new {@link Context} on the tree with the ancestor setting
 * {@link Context.Ancestors#ALL}.
 */
public class PopupMenuFeature
{
    private final FlexibleTree flextree;
    private final List<MenuContributor> fixedContributors = new ArrayList<MenuContributor>();
    private MouseAdapter popupActivationListener;
    /**
     * By default, clicks on empty space are treated as clicks on the root.
     */
    private boolean defaultToTreeRoot = true;

    /**
     * Installs a Popup Menu Mechanism on tree
     * 
     * @param tree
     *            a tree to be equipped with a PopupMenu Mechanism.
     * @return an instance for the tree equipped
     */
    @CallOnEDT
    public static PopupMenuFeature install(final FlexibleTree tree)
    {
        TGASwingUtil.ensureEventDispatchThread();

        return new PopupMenuFeature(tree);
    }

    private PopupMenuFeature(final FlexibleTree flextree)
    {
        this.flextree = flextree;
        popupActivationListener = new MouseAdapter()
        {
            @Override
            public void mousePressed(final MouseEvent e)
            {
                // Platforms report the popup trigger on different mouse events, so pressed,
                // released and clicked are all checked.
                maybeLaunchPopup(e);
            }

            @Override
            public void mouseReleased(final MouseEvent e)
            {
                maybeLaunchPopup(e);
            }

            @Override
            public void mouseClicked(final MouseEvent e)
            {
                maybeLaunchPopup(e);
            }

            private void maybeLaunchPopup(final MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    // get selection
                    TreePath path = flextree.getPathForLocation(e.getX(), e.getY());

                    // we cannot create a context menu until we activate something
                    if (null == path)
                    {
                        if (!defaultToTreeRoot)
                            return;

                        path = flextree.getRootPath();
                    }

                    // if the click is below the path's bounds we take the root node again
                    final Rectangle r = flextree.getPathBounds(path);
                    // getPathForLocation returns the closest row, so a click below the last row
                    // would hit that row. The bounds check sends such clicks to the root instead.
                    if (null != r && e.getY() > r.getMaxY() && defaultToTreeRoot)
                    {
                        path = flextree.getRootPath();
                    }

                    // the path might be not selected now
                    if (!flextree.isPathSelected(path))
                    {
                        // A right-click inside an existing multi-selection keeps it; only an
                        // unselected path replaces the selection.
                        flextree.setSelectionPath(path);
                    }

                    // FlexibleTree installs a context in its constructor, so the install below
                    // applies only when Context.get finds none.
                    Context context = Context.get(flextree);
                    if (context == null)
                    {
                        context = Context.install(flextree, Context.Children.NONE, Context.Ancestors.ALL);
                    }

                    final TreePath popupPath = path;
                    final Context popupContext = context;
                    // The menu is built after the current mouse event has been handled, so
                    // contributors see the selection set above.
                    TGASwingUtil.invokeLater(new Runnable()
                    {

                        public void run()
                        {
                            showPopupMenu(flextree, e, popupPath, popupContext);
                        }
                    });
                }
            }

            /**
             * Builds the popup menu.
             * 
             * @param tree
             *            the tree which nodes may contribute to the menu.
             * @param e
             *            the event that triggered the menu creation.
             * @param targetPath
             *            the path the menu is built for
             * @param context
             *            the tree context
             */
            private void showPopupMenu(final FlexibleTree tree, final MouseEvent e, final TreePath targetPath, final Context context)
            {
                final TreeContributionContext currentContribution = new TreeContributionContext()
                {
                    public String getMenuType()
                    {
                        return "ContextMenu";
                    }

                    public EventObject getEvent()
                    {
                        return e;
                    }

                    public Context getContext()
                    {
                        return context;
                    }

                    public FlexibleTree getTree()
                    {
                        return tree;
                    }

                    public TreePath[] getSelectedPaths()
                    {
                        // This reads the selection when the menu is built; it is null when nothing
                        // is selected.
                        return tree.getSelectionPaths();
                    }

                    public TreePath getTargetPath()
                    {
                        return targetPath;
                    }
                };
                final BasicMenuBuilder.Menu root = new BasicMenuBuilder.Menu("root", null, null);
                // Tree module contributors all share a builder without an owner. Each fixed
                // contributor below gets a builder with itself as owner, so its entries form a
                // separate group.
                for (final TreeContextMenuContributor contributor : tree.getTreeModules(TreeContextMenuContributor.class))
                {
                    contributor.contribute(currentContribution, new BasicMenuBuilder(null, root)); // currently, no additional contributors
                }

                for (MenuContributor contributor : getFixedContributors())
                {
                    contributor.contribute(currentContribution, new BasicMenuBuilder(contributor, root));
                }

                final JPopupMenu popup = SwingMenus.createPopupMenu(root);
                // A menu that no contributor filled is not shown at all.
                if (popup.getComponentCount() > 0)
                {
                    popup.show(tree, e.getX(), e.getY());
                }
            }
        };
        // The listener goes on the backing tree because that tree, not the wrapper, receives the
        // mouse events.
        flextree.getBackingTree().addMouseListener(popupActivationListener);
    }

    /**
     * Uninstalls this popup menu feature.
     */
    @CallOnEDT
    public void uninstall()
    {
        TGASwingUtil.ensureEventDispatchThread();

        // Only the mouse listener is removed; a context installed by this feature stays on the
        // tree.
        flextree.getBackingTree().removeMouseListener(popupActivationListener);
    }

    /**
     * Any po-eup menu contributor may be registered here. Fixed contributors will be indicated as if a separate group was created by this fixed contributor.
     * 
     * @return an modifiable list of this tree's fixed contributors
     */
    @CallOnEDT
    public List<MenuContributor> getFixedContributors()
    {
        TGASwingUtil.ensureEventDispatchThread();

        // This is the live list, so changes apply to the next popup that is built.
        return fixedContributors;
    }

    /**
     * Returns the default behavior when clicking on an empty space of the tree: {@code true} for selecting the root
     * item, {@code false} for ignoring the event.
     * @return the default behavior.
     */
    @CallableOffEDT
    public boolean isDefaultToTreeRoot()
    {
        return defaultToTreeRoot;
    }

    /**
     * Sets the default behavior when clicking on an empty space of the tree: {@code true} for selecting the root
     * item, {@code false} for ignoring the event.
     * 
     * @param defaultToTreeRoot
     *            the default behavior.
     */
    @CallableOffEDT
    public void setDefaultToTreeRoot(boolean defaultToTreeRoot)
    {
        this.defaultToTreeRoot = defaultToTreeRoot;
    }

}
