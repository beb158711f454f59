package com.belsatro.util.swing.flextree.internal;

import com.belsatro.util.base.Disposable;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.matchers.Matcher;
import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.log.qualified.QualifiedLogger;
import com.belsatro.util.swing.TGASwingUtil;
import com.belsatro.util.swing.flextree.DynamicTreeModule;
import com.belsatro.util.swing.flextree.TreeContentProvider;
import com.belsatro.util.swing.flextree.TreeModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class FlexTreeNode implements TreeNode {
	private static final QualifiedLogger log = LoggerFactory.getQualifiedLogger(FlexTreeNode.class);
	private final FlexTreeModel model;
	private final FlexTreeNode parent;
	private Object content;
	private TreePath internalPath;
	private TreePath externalPath;
	private List<FlexTreeNodeFragment> fragments;
	private int modCount;

	/**
	 * Can be used by the renderer to put an arbitrary object that is needed on
	 * rendering, e.g. a label or text for the node.
	 */
	public Object renderCache;

	/** list of disposables we have gotten from modules for registering tree callbacks */
	private ArrayList<Disposable> disposables;

	public FlexTreeNode( FlexTreeModel model, FlexTreeNode parent, Object content ) {
		this.model = model;
		this.parent = parent;
		this.content = content;

		// Both paths are fixed here from the parent's paths, so the parent's paths must be set
		// before its children are built.
		this.internalPath = parent != null ? parent.getInternalPath().pathByAddingChild( this ) : new TreePath( this );
		this.externalPath = parent != null ? parent.getExternalPath().pathByAddingChild( content ) : new TreePath( content );
	}

	public TreePath getInternalPath() {
		return internalPath;
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public FlexTreeNode getParent() {
		return parent;
	}

	public int getChildCount() {
		// Off the event dispatch thread, callNow blocks until the count has been computed on that
		// thread.
		if( TGASwingUtil.isEventDispatchThread() ) {
			return doGetChildCount();
		} else {
			return TGASwingUtil.callNow( new Callable<Integer>() {

				@Override
				public Integer call() throws Exception {
					return doGetChildCount();
				}
			} );
		}

	}

	/** Must be called from event dispatch thread */
	private int doGetChildCount() {
		int res = 0;
		for( FlexTreeNodeFragment fragment : getFragments() ) {
			res += fragment.getChildren().size();
		}
		return res;
	}


	public boolean isLeaf() {
		if( TGASwingUtil.isEventDispatchThread() ) {
			return doIsLeaf();
		} else {
			return TGASwingUtil.callNow( new Callable<Boolean>() {

				@Override
				public Boolean call() throws Exception {
					return doIsLeaf();
				}
			} ).booleanValue();
		}
	}

	/** Must be called from the event dispatch thread */
	private boolean doIsLeaf() {
		// Asks the providers directly, so calling isLeaf does not build the fragments.
		for( TreeContentProvider provider : getModel().getTreeModules( TreeContentProvider.class ) ) {
			if( provider.hasChildren( getExternalPath() ) ) {
				return false;
			}
		}
		return true;
	}

	public FlexTreeNode getChildAt( final int childIndex ) {
		if( TGASwingUtil.isEventDispatchThread() ) {
			return doGetChildAt( childIndex );
		} else {
			return TGASwingUtil.callNow( new Callable<FlexTreeNode>() {

				@Override
				public FlexTreeNode call() throws Exception {
					return doGetChildAt( childIndex );
				}
			} );
		}
	}

	/** Must be called from the event dispatch thread */
	private FlexTreeNode doGetChildAt( int index ) {
		// Child indices run across fragments in order. With fragment sizes 3 and 2, index 4 falls
		// in the second fragment at local index 1; index 5 or more throws.
		int idx = 0;
		for( FlexTreeNodeFragment f : getFragments() ) {
			if( index < idx + f.getChildren().size() ) {
				return f.getChildren().get( index - idx );
			}
			idx += f.getChildren().size();
		}
		throw new IndexOutOfBoundsException( "" + index );
	}

	public int getIndex( final TreeNode node ) {
		if( TGASwingUtil.isEventDispatchThread() ) {
			return doGetIndex( node );
		} else {
			return TGASwingUtil.callNow( new Callable<Integer>() {

				@Override
				public Integer call() throws Exception {
					return doGetIndex( node );
				}
			} ).intValue();
		}
	}

	/** Must be called from the event dispatch thread */
	private int doGetIndex( final TreeNode node ) {
		int offset = 0;
		for( FlexTreeNodeFragment f : getFragments() ) {
			int indexOf = f.getChildren().indexOf( node );
			if( indexOf != -1 ) {
				return offset + indexOf;
			}
			offset += f.getChildren().size();
		}
		return -1;
	}

	protected List<FlexTreeNodeFragment> getFragments() {
		if( fragments == null ) {
			fragments = new ArrayList<FlexTreeNodeFragment>();
			for( TreeContentProvider provider : getModel().getTreeModules( TreeContentProvider.class ) ) {
				boolean hasChildren = provider.hasChildren( getExternalPath() );
				// Dynamic modules get a fragment even while they have no children, so a later
				// refreshChildList can fill it in place. Fragments keep the order of the module
				// list.
				if( hasChildren || provider instanceof DynamicTreeModule ) {
					fragments.add( new FlexTreeNodeFragment( this, provider, hasChildren ) );
				}
			}
		}
		return fragments;
	}

	public TreePath getExternalPath() {
		return externalPath;
	}

	void moduleListChanged( ListEvent<TreeModule> listChanges ) {
		// The counter is raised even while fragments are unbuilt, so this node counts as changed.
		modCount++;
		if( fragments == null ) {
			// nothing to do, will be triggered lazily
			return;
		}

		// propagate the change to the child nodes
		for( FlexTreeNodeFragment f : getFragments() ) {
			// Children are updated before this node's own fragments change, using the fragment
			// list as it was before this event.
			for( FlexTreeNode node : f.getChildren() ) {
				node.moduleListChanged( listChanges );
			}
		}

		// only insertions and deletions of modules are processed, not reorderings
		if( !listChanges.isReordering() ) {
			// the children above have walked the same event, so start it over for this node
			listChanges.reset();
			while( listChanges.next() ) {
				if( listChanges.getType() == ListEvent.INSERT ) {
					final int index = listChanges.getIndex();
					final TreeModule module = listChanges.getSourceList().get( index );
					if( module instanceof TreeContentProvider ) {
						boolean hasChildren = ( (TreeContentProvider)module ).hasChildren( getExternalPath() );
						if( hasChildren || module instanceof DynamicTreeModule ) {
							FlexTreeNodeFragment fragment = new FlexTreeNodeFragment( this, module, hasChildren );
							// A fragment for an inserted module is always appended after the
							// existing ones, whatever the module's position in the module list,
							// and only when it reports children now or, as in getFragments, is
							// dynamic and may fill it later through refreshChildList.
							getFragments().add( fragment );
							int size = fragment.getChildren().size();
							if( size > 0 ) {
								int[] childIndices = new int[size];
								for( int i = 0; i < childIndices.length; i++ ) {
									// These indices count within the fragment; fireNodesInserted
									// shifts them by the fragment's offset.
									childIndices[i] = i;
								}
								fireNodesInserted( fragment, childIndices, fragment.getChildren().toArray() );
							}
						}
					}
				} else if( listChanges.getType() == ListEvent.DELETE ) {
					final TreeModule module = listChanges.getOldValue();
					if( fragments != null ) {
						FlexTreeNodeFragment fragment = getFragmentForModule( module );
						if( fragment != null ) {
							// Take the offset while the fragment is still in the list, because
							// getOffsetTo throws for a fragment it no longer holds.
							int offsetTo = getOffsetTo( fragment );
							fragments.remove( fragment );
							fireFragmentRemoved( fragment, offsetTo );
							fragment.dispose();
						}
					}
				}
			}
			modCount++;
		}
	}

	private void fireFragmentRemoved( FlexTreeNodeFragment fragment, int offset ) {
		int[] toRemove = new int[fragment.getChildren().size()];
		for( int i = 0; i < toRemove.length; i++ ) {
			// indices seem to have to be in original coordinates...
			toRemove[i] = offset + i;
		}
		getModel().fireTreeNodesRemoved( getInternalPath(), toRemove, null );
	}

	private FlexTreeNodeFragment getFragmentForModule( TreeModule module ) {
		for( FlexTreeNodeFragment fragment : fragments ) {
			if( fragment.getContributor() == module ) return fragment;
		}
		return null;
	}

	/**
	 * Offset is the total size of the fragments before the given one. Throws if the fragment does
	 * not belong to this node.
	 */
	protected int getOffsetTo( FlexTreeNodeFragment fragment ) {
		int offset = 0;
		for( FlexTreeNodeFragment f : getFragments() ) {
			if( f == fragment ) {
				return offset;
			}
			offset += f.getChildren().size();
		}
		throw new IllegalArgumentException( "fragment unknown: " + fragment );
	}

	public Object getContent() {
		return content;
	}

	/**
	 * Fires tree nodes inserted, given the changes are adjusted to reflect the
	 * correct nodes in the external source.
	 */
	public void fireNodesInserted( FlexTreeNodeFragment fragment, int[] indices, Object[] value ) {
		int[] adjusted = adjustToFragmentOffset( fragment, indices );
		// modCount is raised before the model fires, so listeners already see the new count.
		propagateNodeChanged();
		getModel().fireTreeNodesInserted( getInternalPath(), adjusted, value );
	}

	/**
	 * Fires tree nodes changed, given the changes are adjusted to reflect the
	 * correct nodes in the external source.
	 */
	public void fireNodesChanged( FlexTreeNodeFragment fragment, int[] indices, Object[] value ) {
		int[] adjusted = adjustToFragmentOffset( fragment, indices );
		propagateNodeChanged();
		getModel().fireTreeNodesChanged( getInternalPath(), adjusted, value );
	}

	/**
	 * Only this node's counter changes; ancestors are not touched.
	 */
	void propagateNodeChanged() {
		// mark the contents of this node as changed
		modCount++;
	}

	/**
	 * Turns fragment-local indices into node-wide ones: with offset 3, [0, 2] becomes [3, 5]. The
	 * caller's array is left as it was.
	 */
	private int[] adjustToFragmentOffset( FlexTreeNodeFragment fragment, int[] orig ) {
		int offset = getOffsetTo( fragment );
		int[] adjusted = orig.clone();
		for( int i = 0; i < adjusted.length; i++ ) {
			adjusted[i] += offset;
		}
		return adjusted;
	}


	/**
	 * Fires tree nodes removed, given the changes are adjusted to reflect the
	 * correct nodes in the external source.
	 */
	public void fireNodesRemoved( FlexTreeNodeFragment fragment, int[] indices, Object[] value ) {
		int[] adjusted = adjustToFragmentOffset( fragment, indices );
		propagateNodeChanged();
		getModel().fireTreeNodesRemoved( getInternalPath(), adjusted, value );
	}

	public int getModCount() {
		return modCount;
	}

	/**
	 * Callers must walk the children through getChildCount and getChildAt.
	 */
	public Enumeration<? extends TreeNode> children() {
		// not supported
		throw new UnsupportedOperationException();
	}

	FlexTreeModel getModel() {
		return model;
	}

	/**
	 * Initialization method, invoked after node creation, which registers the
	 * callbacks of the dynamic tree modules for this node.
	 */
	void init() {
		// register the dynamic change callbacks
		final List<DynamicTreeModule> dynModules = getModel().getTreeModules( DynamicTreeModule.class );
		final TreePath myPath = getExternalPath();

		if( log.isDebugEnabled() ) {
			log.debug( "Dynamic modules for " + myPath.getLastPathComponent() + " -> " + dynModules );
		}

		for( final DynamicTreeModule m : dynModules ) {
			final Disposable disp = m.registerTreeCallback( myPath, new DynamicTreeModule.TreeCallback() {

				@Override
				public void subtreeRefreshRequired() {
					// Callbacks may arrive on any thread; every refresh is deferred to the event
					// dispatch thread.
					TGASwingUtil.invokeLater( new Runnable() {

						@Override
						public void run() {
							refreshDescendants( m, true, null );
							refreshNode();
						}
					} );
				}

				@Override
				public void nodeRefreshRequired() {
					TGASwingUtil.invokeLater( new Runnable() {

						@Override
						public void run() {
							refreshNode();
						}
					} );
				}

				@Override
				public void childrenRefreshRequired() {
					TGASwingUtil.invokeLater( new Runnable() {

						@Override
						public void run() {
							// as in fullRefreshRequired, the module's fragment rebuilds its child list, so
							// added and removed children show
							refreshDescendants( m, false, null );
							final FlexTreeNodeFragment fragment = null != fragments ? getFragmentForModule( m ) : null;
							if( null != fragment ) {
								fragment.refreshChildList();
							}
						}
					} );
				}

				@Override
				public void childrenRefreshRequired( final Collection<? extends Object> domainObjects ) {
					TGASwingUtil.invokeLater( new Runnable() {

						@Override
						public void run() {
							refreshDescendants( m, false, domainObjects );
						}
					} );
				}

				@Override
				public void subtreeRefreshRequired( final Collection<? extends Object> domainObjects ) {
					TGASwingUtil.invokeLater( new Runnable() {

						@Override
						public void run() {
							refreshDescendants( m, true, domainObjects );
							// as the javadoc says, this node is refreshed when the collection names it
							if( domainObjects.contains( content ) ) {
								refreshNode();
							}
						}
					} );
				}

				@Override
				public void fullRefreshRequired() {
					// refresh all descendants and rebuild the child list of
					// this module's fragment
					TGASwingUtil.invokeLater( new Runnable() {

						@Override
						public void run() {
							// A null module refreshes the descendants in every fragment; only this
							// module's fragment then rebuilds its child list.
							refreshDescendants( null, true, null );
							final FlexTreeNodeFragment fragment = null != fragments ? getFragmentForModule( m ) : null;
							if( null != fragment ) {
								fragment.refreshChildList();
							}
						}
					} );
				}
			} );

			// The list is only created once a module returns a handle to release.
			if( null != disp ) {
				if( null == disposables ) {
					disposables = new ArrayList<Disposable>( dynModules.size() );
				}
				disposables.add( disp );
			}
		}

		if( null != disposables ) {
			disposables.trimToSize();
		}
	}

	void dispose() {
		// Callbacks are released first so modules stop reporting for this node. Afterwards, both
		// paths and the content are null.
		if( null != disposables ) {
			for( Disposable disposable : disposables ) {
				disposable.dispose();
			}
		}

		if( null != fragments ) {
			for( FlexTreeNodeFragment frag : fragments ) {
				frag.dispose();
			}
		}

		fragments = null;
		content = null;
		renderCache = null;
		externalPath = null;
		internalPath = null;
	}

	/**
	 * Marks this node changed and tells the tree, so its row is rendered again.
	 */
	void refreshNode() {
		propagateNodeChanged();
		final FlexTreeNode parent = getParent();
		if( null != parent ) {
			final int index = parent.getIndex( this );
			// The node may have left its parent before a deferred refresh runs; then
			// there is nothing to report.
			if( index >= 0 ) {
				getModel().fireTreeNodesChanged( parent.getInternalPath(), new int[] { index }, new Object[] { this } );
			}
		} else {
			// For the root, null child indices tell the listeners that the
			// root node itself changed.
			getModel().fireTreeNodesChanged( getInternalPath(), null, null );
		}
	}

	/**
	 * Signals that we must refresh this nodes descendants as the underlying
	 * domain indicated that something changed.
	 *
	 * @param module
	 *            the module which is the cause of the refresh - it can be
	 *            <code>null</code> - in this case all fragments are checked.
	 * @param recursive
	 *            if <code>true</code> the refresh request will be propagated in
	 *            the complete subtree, otherwise it won't
	 * @param domainObjects
	 *            if <code>null</code> all nodes will be updated, otherwise only
	 *            the nodes which contain a domain object from the collection
	 *            will be notified of the change.
	 */
	void refreshDescendants( TreeModule module, boolean recursive, Collection<? extends Object> domainObjects ) {
		// Only fragments already built are visited, so nodes that were never expanded are not
		// forced to load children.
		if( null != fragments ) {
			for( final FlexTreeNodeFragment frag : fragments ) {
				if( null != module && frag.getContributor() != module ) continue;
				final EventList<FlexTreeNode> children = frag.getChildren();
				for( Iterator<FlexTreeNode> it = children.iterator(); it.hasNext(); ) {
					final FlexTreeNode child = it.next();
					if( recursive ) {
						child.refreshDescendants( module, true, domainObjects );
					}
					// if we have specified nodes to refresh than it
					// must be in list, otherwise we don't propagate
					// the update
					if( null == domainObjects || domainObjects.contains( child.content ) ) {
						child.propagateNodeChanged();
					}
				}
				final FlexTreeNode[] aChildren = children.toArray( new FlexTreeNode[children.size()] );
				int[] indices = new int[aChildren.length];
				int offset = getOffsetTo( frag );
				for( int i = 0; i < indices.length; i++ ) {
					indices[i] = offset + i;
				}
				getModel().fireTreeNodesChanged( getInternalPath(), indices, aChildren );
			}
		}
	}

	public boolean isEditable() {
		if( TGASwingUtil.isEventDispatchThread() ) {
			return doIsEditable();
		} else {
			return TGASwingUtil.callNow( new Callable<Boolean>() {

				@Override
				public Boolean call() throws Exception {
					return doIsEditable();
				}
			} ).booleanValue();
		}
	}

	/** Must be called from event dispatch thread */
	private Boolean doIsEditable() {
		for( TreeElementEditor editor : getModel().getTreeModules( TreeElementEditor.class ) ) {
			if( editor.isEditable( getExternalPath() ) ) return true;
		}
		return false;
	}

	public void valueForPathChanged( final Object newValue ) {
		if( TGASwingUtil.isEventDispatchThread() ) {
			doValueForPathChanged( newValue );
		} else {
				TGASwingUtil.callNow( new Callable<Boolean>() {

					@Override
					public Boolean call() throws Exception {
						doValueForPathChanged( newValue );
						return true;
					}
				} );
		}
	}

	/** Must be called from event dispatch thread */
	private void doValueForPathChanged( Object o ) {
		for( TreeElementEditor editor : getModel().getTreeModules( TreeElementEditor.class ) ) {
			if( editor.isEditable( getExternalPath() ) ) {
				editor.valueForPathChanged( getExternalPath(), o );
				refreshNode();
				return;
			}
		}
		// Callers must have got true from isEditable first; the first editor accepting the path is
		// the one used, as in doIsEditable.
		throw new IllegalStateException( "Should not happen: could not set value for path " + getExternalPath() + " but have previously gotten a isEditable() for this path." );
	}

	/**
	 * Runs on the calling thread; returns null when no editor accepts the path.
	 */
	public String getValueForEditor() {
		for( TreeElementEditor editor : getModel().getTreeModules( TreeElementEditor.class ) ) {
			if( editor.isEditable( getExternalPath() ) ) {
				return editor.getValueForEditor( getExternalPath() );
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "FTN: " + getContent() + " [" + getExternalPath() + "]";
	}

	/**
	 * Gets the next node after this node in pre-order traversal of the tree
	 * (if matching the {@link Matcher}).
	 *
	 * @param matcher
	 *            optional {@link Matcher} for selecting nodes, accepts all if
	 *            <code>null</code> is specified
	 *
	 * @return the next pre-order node or <code>null</code> if none
	 */
	public FlexTreeNode next( final Matcher<FlexTreeNode> matcher ) {
		// Pre-order: this node's own descendants come first, then the nodes after this subtree.
		final FlexTreeNode fromDescendants = findIn( this, true, matcher );
		if( null != fromDescendants ) return fromDescendants;

		return find( this, true, matcher );
	}

	/**
	 * Gets the previous node before this node in pre-order traversal of the
	 * tree (if matching the {@link Matcher}).
	 *
	 * @param matcher
	 *            optional {@link Matcher} for selecting nodes, accepts all if
	 *            <code>null</code> is specified
	 *
	 * @return the previous pre-order node or <code>null</code> if none
	 */
	public FlexTreeNode previous( final Matcher<FlexTreeNode> matcher ) {
		// In pre-order the previous node is never a descendant, so only the earlier siblings and
		// their subtrees and the ancestors are searched.
		return find( this, false, matcher );
	}

	/**
	 * Method used for finding next / prev nodes recursively. Descends to next
	 * sibling or upwards in tree to find successor.
	 */
	private FlexTreeNode find( FlexTreeNode startNode, boolean nextNodeMode, Matcher<FlexTreeNode> matcher ) {
		FlexTreeNode parent = startNode.getParent();
		if( parent == null ) {
			return null;
		}
		int index = parent.getIndex( startNode );
		// not a child of its parent (any more)
		if( index < 0 ) {
			return null;
		}
		// In next mode start may equal the child count, and in previous mode it may be -1; the
		// loop then does not run.
		final int start = index + ( nextNodeMode ? 1 : -1 );
		if( start > parent.getChildCount() ) {
			return null;
		}

		int inc = nextNodeMode ? 1 : -1;
		for( int i = start; nextNodeMode ? i < parent.getChildCount() : i >= 0; i += inc ) {
			FlexTreeNode child = parent.getChildAt( i );
			if( !nextNodeMode ) {
				// handle child which comes first in prev mode
				FlexTreeNode fromDescendants = findIn( child, nextNodeMode, matcher );
				if( null != fromDescendants ) return fromDescendants;
			}

			// child matches right now?
			if( filterNode( child, matcher ) ) return child;

			FlexTreeNode fromDescendants = findIn( child, nextNodeMode, matcher );
			if( null != fromDescendants ) return fromDescendants;
		}

		// no more siblings, but parent is a match?
		if( !nextNodeMode && filterNode( parent, matcher ) ) {
			return parent;
		}

		// move elsewhere
		return find( parent, nextNodeMode, matcher );
	}

	/**
	 * Find suitable node in children of node.
	 */
	private FlexTreeNode findIn( FlexTreeNode fromNode, boolean nextMode, Matcher<FlexTreeNode> matcher ) {
		int childCount = fromNode.getChildCount();
		int inc = nextMode ? 1 : -1;
		int start = nextMode ? 0 : childCount - 1;
		int endCondition = nextMode ? childCount : -1;
		// Next mode yields a node before its descendants; previous mode walks the children
		// backwards and yields descendants before the node, which reverses pre-order.
		for( int i = start; nextMode ? i < endCondition : i > endCondition; i += inc ) {
			FlexTreeNode child = fromNode.getChildAt( i );
			if( nextMode ) {
				// in next mode, first hit the depth-first node
				if( filterNode( child, matcher ) ) {
					return child;
				}
			}

			FlexTreeNode fromDescendant = findIn( child, nextMode, matcher );
			if( fromDescendant != null ) {
				return fromDescendant;
			}

			if( !nextMode ) {
				// in prev mode, hit the node after its descendants
				if( filterNode( child, matcher ) ) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * Checks if the node matches the matcher (if specified)
	 */
	private boolean filterNode( FlexTreeNode node, Matcher<FlexTreeNode> matcher ) {
		return null == matcher || matcher.matches( node );
	}

	/**
	 * Return the rightmost and bottomost descendant of this node.
	 *
	 * @return last descendant, possibly this node
	 */
	public FlexTreeNode lastDescendant() {

		// Follows the last child down; every node on that path builds its fragments.
		final int childCount = getChildCount();
		if( childCount == 0 ) {
			return this;
		}
		return getChildAt( childCount - 1 ).lastDescendant();
	}
}
