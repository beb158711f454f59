/*
 * Holds the child nodes that one module contributes under a parent tree node, kept as a list
 * derived from the provider's child list. Each element of the provider's list is mapped to a new
 * FlexTreeNode, and the fragment listens to that derived list. On each change it initialises or
 * disposes the affected nodes and reports them through the parent, which shifts the fragment-local
 * indices by the sizes of the fragments before it. refreshChildList rebuilds the whole list from
 * the provider, and dispose releases the nodes and the lists.
 */
package com.belsatro.util.swing.flextree.internal;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FunctionList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import com.belsatro.util.swing.flextree.TreeContentProvider;
import com.belsatro.util.swing.flextree.TreeModule;
import ca.odell.glazedlists.swing.GlazedListsSwing;

import ca.odell.glazedlists.util.concurrent.Lock;

public class FlexTreeNodeFragment implements ListEventListener<FlexTreeNode> {

	private final class ChildNodeCreator implements FunctionList.Function<Object, FlexTreeNode> {
		@Override
		public FlexTreeNode evaluate( Object sourceValue ) {
			// The node's internal and external paths are built in its constructor from this parent
			// and the source element.
			return new FlexTreeNode( parent.getModel(), parent, sourceValue );
		}
	}

	private EventList<FlexTreeNode> children;
	/** The proxy list this fragment made for a source that was no proxy, or null. */
	private EventList<Object> proxy;
	private FlexTreeNode parent;
	private final TreeModule contributor;

	public FlexTreeNodeFragment( FlexTreeNode parent, TreeModule contributor, boolean hasChildren ) {
		this.parent = parent;
		this.contributor = contributor;

		createChildList( parent, contributor, hasChildren );
	}

	private void createChildList( FlexTreeNode parent, TreeModule contributor,
			boolean hasChildren ) {
		if( contributor instanceof TreeContentProvider && hasChildren ) {
			// Only taken when the caller says the provider has children, so getChildren is not
			// asked for a childless path.
			final EventList<Object> src = (EventList<Object>) ( (TreeContentProvider)contributor ).getChildren( parent.getExternalPath() );
			if( null != src ) {
				// hold the read lock of the source list while building the
				// derived child list
				final Lock readLock = src.getReadWriteLock().readLock();
				readLock.lock();
				try {
					// if the list is already swing thread proxy list, don't
					// produce a double proxy!
					EventList<Object> proxyList = GlazedListsSwing.isSwingThreadProxyList( src ) ? src : GlazedListsSwing.swingThreadProxyList( src );
					// Only a proxy made here is remembered, so dispose and refreshChildList never
					// dispose a proxy the provider itself handed in.
					proxy = proxyList != src ? proxyList : null;
					children = new FunctionList<Object, FlexTreeNode>( proxyList, new ChildNodeCreator() );
					children.addListEventListener( this );
				} finally {
					readLock.unlock();
				}
				// Runs after the lock is released; each child registers its callbacks with the
				// dynamic modules.
				for( FlexTreeNode child : children ) {
					child.init();
				}
			} else {
				// Without a source there is no listener, so this fragment reports no changes until
				// it is rebuilt.
				children = new BasicEventList<FlexTreeNode>( 0 );
			}
		} else {
			children = new BasicEventList<FlexTreeNode>( 0 );
		}
	}

	public EventList<FlexTreeNode> getChildren() {
		return children;
	}

	public void listChanged( ListEvent<FlexTreeNode> listChanges ) {
		final FlexTreeNode pn = parent;
		// A disposed fragment has no parent, and late events are ignored.
		if( null == pn ) return;
		while( listChanges.hasNext() ) {
			listChanges.next();
			switch( listChanges.getType() ) {
			case ListEvent.INSERT:
				// The node is initialised before the insertion is reported. The index is local to
				// this fragment; for example, with three children in earlier fragments, index 1
				// reaches the tree as 4.
				children.get( listChanges.getIndex() ).init();
				pn.fireNodesInserted( this, new int[] { listChanges.getIndex() }, new Object[] { listChanges.getSourceList().get( listChanges.getIndex() ) } );
				break;
			case ListEvent.UPDATE:
				final FlexTreeNode newNode = children.get( listChanges.getIndex() );
				// The list now holds the replacement node, while the event's old value is the
				// replaced node, which is disposed and reported removed before the new one is
				// reported inserted.
				final FlexTreeNode oldNode = listChanges.getOldValue();
				oldNode.dispose();
				newNode.init();
				pn.fireNodesRemoved( this, new int[] { listChanges.getIndex() }, new Object[] { listChanges.getOldValue() } );
				pn.fireNodesInserted( this, new int[] { listChanges.getIndex() }, new Object[] { listChanges.getSourceList().get( listChanges.getIndex() ) } );
				break;
			case ListEvent.DELETE:
				final FlexTreeNode removedNode = listChanges.getOldValue();
				removedNode.dispose();
				pn.fireNodesRemoved( this, new int[] { listChanges.getIndex() }, new Object[] { listChanges.getOldValue() } );
				break;

			}
		}
	}

	public TreeModule getContributor() {
		return contributor;
	}

	public void dispose() {
		for( FlexTreeNode child : children ) {
			child.dispose();
		}
		children.dispose();
		if( null != proxy ) proxy.dispose();
		// An empty list replaces the disposed one, so later child counts and offsets see zero
		// children here.
		children = GlazedLists.eventListOf();
		parent = null;
	}

	@Override
	public String toString() {
		final FlexTreeNode pn = parent;
		return null == pn ? "Disposed FTFragment" : "FTFragment for " + contributor.getClass().getSimpleName() + "@" + pn;
	}

	/**
	 * Rebuilds the child list if something has changed and the JTree is not
	 * aware of this..
	 */
	public void refreshChildList() {
		final FlexTreeNode pn = parent;
		if( null == pn ) return;
		// All current children are reported removed and disposed, and the old child list and its
		// proxy let go of the provider's list, before a new child list is built from the provider's
		// current state.
		children.getReadWriteLock().writeLock().lock();
		try {
			int indices[] = new int[children.size()];
			Object values[] = new Object[children.size()];
			for( int i = 0; i < indices.length; i++ ) {
				indices[i] = i;
				values[i] = children.get( i );
			}
			// Removal is reported while the old children still count, so the parent's offset and
			// indices match what the tree shows.
			pn.fireNodesRemoved( this, indices, values );
			for( FlexTreeNode child : children ) {
				child.dispose();
			}
			// Only a FunctionList child list ever had this listener attached.
			if( children instanceof FunctionList ) children.removeListEventListener( this );
			children.dispose();
			if( null != proxy ) proxy.dispose();
			proxy = null;
		} finally {
			children.getReadWriteLock().writeLock().unlock();
		}
		// hasChildren is asked again because the provider's state may have changed since the
		// fragment was built.
		boolean hasChildren = contributor instanceof TreeContentProvider && ( (TreeContentProvider)contributor ).hasChildren( pn.getExternalPath() );
		createChildList( pn, contributor, hasChildren );

		children.getReadWriteLock().readLock().lock();
		try {
			int indices[] = new int[children.size()];
			Object values[] = new Object[children.size()];
			for( int i = 0; i < indices.length; i++ ) {
				indices[i] = i;
				values[i] = children.get( i );
			}
			pn.fireNodesInserted( this, indices, values );
		} finally {
			children.getReadWriteLock().readLock().unlock();
		}
	}
}
