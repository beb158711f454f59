package com.belsatro.util.swing.flextree;

/**
 * Marker interface.
 * <p>
 * Implementations of this interface should signature their 'real' intent by
 * extending an additional interface like {@link TreeContentProvider} or
 * {@link TreeLabelProvider}.
 * <p>
 * A {@link FlexTreeModel} is (among other things) a container of multiple
 * {@link TreeModule}s of different type. The {@link TreeModule}s are responsible
 * for specific aspects like population, labeling or filtering of the tree. Most
 * modules are not allowed to access other modules directly. Each module defines
 * an interface that allows access to the relevant data for some aspect of the
 * whole tree like populating, labeling or filtering.
 * 
 */
public interface TreeModule
{
	// Marker interface
}
