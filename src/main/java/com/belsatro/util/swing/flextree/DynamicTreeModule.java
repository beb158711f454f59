package com.belsatro.util.swing.flextree;

import com.belsatro.util.base.Disposable;

import java.util.Collection;

import javax.swing.tree.TreePath;

/**
 * A module that can do more refined updates by exposing notification methods.
 * <p>
 * In addition to the generic callbacks in {@link TreeModule} instances of this interface are given a
 * {@link #registerTreeCallback(TreePath, DynamicTreeModule.TreeCallback) callback} whose
 * {@link DynamicTreeModule.TreeCallback#nodeRefreshRequired() nodeRefreshRequired} method allows to
 * update the node represented by the {@link TreePath} that was given when registering the callback.
 * This relies on the module to detect that something has changed. You can refresh children of nodes:
 * a single node, a particular selection of children nodes or all its children (child). Instead of
 * an entire selection of nodes you can alternatively select a {@link TreeContentProvider} along with
 * node objects that are associated with local children children. Due to that, you don't depend on
 * changes of the parent of those local children. You can specifically refresh subtrees specified by
 * the parent node or selectively specifying concrete nodes representing the subtree root. And last
 * but not least you can also refresh the entire tree represented by the underlying module.
 * <p>
 * The methods of the callback are thread-safe, internally marshal the scheduled update to the UI
 * thread and save, multiple, instructions. So don't do any hacking here to avoid multiple updates in
 * very short intervals.
 */
public interface DynamicTreeModule extends TreeModule
{
    /**
     * Registers a {@link DynamicTreeModule.TreeCallback callback} for a given path.
     * 
     * @param path
     *            the path the callback is to be registered for
     * @param updateCallback
     *            the callback to be registered
     * @return a disposable that allows to un-register the callback
     */
    public Disposable registerTreeCallback(TreePath path, TreeCallback updateCallback);

    /**
     * The callback handed to clients to allow them to schedule more specific updates.
     * <p>
     * The methods are thread- safe, internally marshal the scheduled update to the UI thread and
     * save, multiple, instructions. So don't worry about doing those method calls in an unordered
     * or bursty fashion.
     */
    public interface TreeCallback 
    {

        /**
         * Refresh the node the callback is registered with. Since the modifications did not only
         * affect the node the callback is registered with, use this method to update whenever you
         * changed any attributes of a node, just make sure that the structure of your overall model
         * does not change.
         */
        public void nodeRefreshRequired();

        /**
         * Refresh all children of the node the callback is registered with. This will also allow
         * the representation of adding and removing nodes.
         */
        public void childrenRefreshRequired();

        /**
         * Refresh a selection of children of the node this callback is registered with. This
         * selective update has two advantages:
         * <ol>
         * <li>Order of children is not changed upon expansion. If refreshed unselectively, children
         * are appended to the list of children
         * <li>In contrast to {@link #childrenRefreshRequired()} nodes in {@code changedChildren}
         * that cannot be found in the existing tree are not added.
         * </ol>
         * 
         * @param changedChildren
         *            the children to be refreshed, whose types may lead to the inference of a
         *            Tree-Content-Provider to refresh specific coherent subtrees.
         */
        public void childrenRefreshRequired(Collection<? extends Object> changedChildren);

        /**
         * Same as {@link #childrenRefreshRequired()} but with the invalidated node being refreshed
         * as well.
         */
        public void subtreeRefreshRequired();

        /**
         * Same as {@link #childrenRefreshRequired(Collection)} but with the invalidated node being
         * refreshed as well. Note that the node the callback is registered with must be referenced
         * in the collection with its {@code equals} return true (not that the identity must be
         * given necessarily, but at least all essential attributes for comparison must be
         * identical).
         */
        public void subtreeRefreshRequired(Collection<? extends Object> includingParent);

        /**
         * Forces a full refresh of the entire tree. Doing so will not only preserve expansion states
         * but also associated listeners and callbacks.
         */
        public void fullRefreshRequired();
    }
}
