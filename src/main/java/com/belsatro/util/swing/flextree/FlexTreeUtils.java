package com.belsatro.util.swing.flextree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * {@code Small collection of util methods for doing stuff related to TreePaths}.
 * 
 */
public class FlexTreeUtils
{
    private FlexTreeUtils()
    {
    }

    /**
     * Tries to locate the last path element that is castable to {@code clazz}. The candidate needs not to be the
     * direct parent or the direct child of the path. If none could be found {@code null} is returned. Direct element
     * means the last one, and will be precferred.
     * 
     * @param <T>
     *            type param
     * @param clazz
     *            the descired type class
     * @param path
     *            the path which to search
     * @return the tree node or null
     */
    public static <T> T locateLast(final TreePath path, final Class<T> clazz)
    {
        // The runtime class of each element is tested, from the last element toward the root, so
        // the match nearest the end of the path wins.
        if (clazz.isAssignableFrom(path.getLastPathComponent().getClass()))
        {
            return clazz.cast(path.getLastPathComponent());
        }
        else if (path.getParentPath() != null)
        {
            // One recursion level per path element, so the depth equals the path length.
            return locateLast(path.getParentPath(), clazz);
        }
        else
        {
            return null;
        }
    }

    /**
     * Checks if at least one treenodes last path element is castable to {@code clazz}.
     * 
     * @param paths
     *            multiple paths
     * @param clazz
     *            the expected type
     * @return true if at least one path last element matches the expceted type, else false
     */
    public static boolean someLeafsMatch(final TreePath[] paths, final Class<?> clazz)
    {
        // An empty array returns false, while allLeafsMatch returns true for an empty array.
        for (final TreePath treePath : paths)
        {
            if (clazz.isAssignableFrom(treePath.getLastPathComponent().getClass()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks wether the last path element for all given paths is castable to {@code clazz}.
     * 
     * @param paths
     *            multiple paths
     * @param clazz
     *            the expected type
     * @return true if all, maybe none, path last element matches the expceted type, else false
     */
    public static boolean allLeafsMatch(TreePath[] paths, Class<?> clazz)
    {
        for (TreePath treePath : paths)
        {
            if (!clazz.isAssignableFrom(treePath.getLastPathComponent().getClass()))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the list of all path last elements that are casted to {@code clazz}.
     * 
     * @param <T>
     *            the desired type to match
     * @param paths
     *            multiple paths to be matched
     * @param clazz
     *            the desired class
     * @return a never {@code null} list, that may be empty
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getMatchingLeafs(final TreePath[] paths, final Class<T> clazz)
    {
        final List<T> matches = new ArrayList<T>();
        for (TreePath treePath : paths)
        {
            if (clazz.isAssignableFrom(treePath.getLastPathComponent().getClass()))
            {
                // The isAssignableFrom check just above guarantees that the element is an instance
                // of T.
                matches.add((T)treePath.getLastPathComponent());
            }
        }

        return matches;
    }

    /**
     * Returns the list of all paths whose last elements are castable to {@code clazz}.
     * 
     * @param paths
     *            multiple paths to be matched
     * @param clazz
     *            the desired class
     * @return a never {@code null} list, that may be empty
     */
    public static List<TreePath> getMatchingPaths(final TreePath[] paths, final Class<?> clazz)
    {
        final List<TreePath> matches = new ArrayList<TreePath>();
        for (TreePath treePath : paths)
        {
            if (clazz.isAssignableFrom(treePath.getLastPathComponent().getClass()))
            {
                matches.add(treePath);
            }
        }

        return matches;
    }

    /**
     * Tries to locate an unique common parent for all the multiple paths that is of type {@code clazz}. The candidate
     * needs not to be the direct parent (or the direct child) of those paths.
     * 
     * @param <T>
     *            the parent type to be matched
     * @param paths
     *            multiple paths to be used for search
     * @param clazz
     *            the desired class
     * @return the common parent type or null if no such could be found
     */
    public static <T> T locateCommonParent(final TreePath[] paths, final Class<T> clazz)
    {
        // An empty array returns null. Each path must contain a match, and the nearest match of
        // every path must be the same instance.
        T commonParent = null;
        for (final TreePath treePath : paths)
        {
            T parent = locateLast(treePath, clazz);
            if (null == parent)
            {
                return null;
            }
            else if (null == commonParent)
            {
                commonParent = parent;
            }
            else if (parent != commonParent)
            {
                return null;
            }
        }
        return commonParent;
    }
}
