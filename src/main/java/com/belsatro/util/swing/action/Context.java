package com.belsatro.util.swing.action;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.swing.TGASwingUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An action context as preparation for application relevant context sensitive actions. This allows for an automated
 * activation/deactivation of things like menuitems or the eneled state of buttons etc.
 * 
 */
public class Context extends AbstractCollection<Object> {

  private final static Logger logger = LoggerFactory.getLogger(Context.class);

  /** Defines the way in which a Context aggregates the elements of its child contexts */
  public enum Children {
    NONE, ALL, ACTIVE
  }

  /** Defines the way in which a Context aggregates the elements of its ancestor contexts */
  public enum Ancestors {
    NONE, ALL, PARENT, PARENT_WITH_AGGREGATION
  }

  public static String PROPERTY_KEY = "context";

  private Context parent;
  private boolean active;
  private final Collection<Context> children = new ArrayList<Context>();
  private Context activeChild;
  /**
   * Duplicates are allowed here, but add rejects null. The iterator relies on that, because a null
   * element would end iteration.
   */
  private final Collection<Object> elements = new ArrayList<Object>();
  private final JComponent owner;
  private final Children childAggregation;
  private final Ancestors ancestorAggregation;
  /**
   * A concurrent queue lets listeners be added or removed while a change is being fired.
   */
  private final Collection<ContextListener> contextListeners = new ConcurrentLinkedQueue<ContextListener>();
  private final OwnerFocusListener ownerFocusListener = new OwnerFocusListener();
  /**
   * Set while a propagation is pending, so several changes before it runs are coalesced into one.
   */
  private final AtomicBoolean contextChangePropagationPending = new AtomicBoolean(false);

  // ------- public static access

  /**
   * Looks up an installed context on the {@link JComponent} or its parent
   * 
   * @param obtainFrom
   * @return the nearest installed context
   */
  public static Context get(JComponent obtainFrom) {
    // This walks up through JComponent parents only. It stops at the first parent that is not a
    // JComponent and returns null if no context was found.
    while (null != obtainFrom) {
      final Context context = getPrivateContext(obtainFrom);
      if (null != context) {
        return context;
      } else {
        // continue with the parent, as long as it is a JComponent
        Container c = obtainFrom.getParent();
        obtainFrom = null != c && c instanceof JComponent ? (JComponent) c : null;
      }
    }
    return null;
  }

  /**
   * Signals a change on the context found for this component and returns true if a context has been found, i.e.
   * get(component) != null .
   * 
   * @param component
   */
  public static boolean changed(JComponent component) {
    Context context = get(component);
    if (null != context) {
      context.contextChanged();
    }
    return null != context;
  }

  /**
   * Returns the context installed on the JComponent - strictly no iteration over its parents
   * 
   * @param component
   * @return the installed context, could be <code>null</code>
   */
  public static Context getPrivateContext(JComponent component) {
    return (Context) component.getClientProperty(PROPERTY_KEY);
  }

  /**
   * Installs a Context and returns it.
   * 
   * @param source
   * @return
   */
  public static Context install(JComponent source, Children childAggregation, Ancestors ancestorAggregation) {
    // The constructor stores the new context as the client property of source, replacing any
    // context stored there before.
    return new Context(source, childAggregation, ancestorAggregation);
  }

  /**
   * Creates an empty, unattached, unowned Context
   * 
   * @return the context
   */
  public static Context create(Children childAggregation, Ancestors ancestorAggregation) {
    return new Context(null, childAggregation, ancestorAggregation);
  }

  // -------- Collection implementation

  /**
   * 
   * @param owner
   * @param childAggregation
   * @param ancestorAggregation
   */
  private Context(JComponent owner, Children childAggregation, Ancestors ancestorAggregation) {
    super();
    this.owner = owner;
    this.childAggregation = childAggregation;
    this.ancestorAggregation = ancestorAggregation;

    if (null != owner) {
      owner.putClientProperty(PROPERTY_KEY, this);
      owner.addFocusListener(ownerFocusListener);

      // One listener covers both tab selection changes and tabs being added or removed.
      if (owner instanceof JTabbedPane) {
        TabbedPaneChangeListener l = new TabbedPaneChangeListener();
        ((JTabbedPane) owner).addChangeListener(l);
        ((JTabbedPane) owner).addContainerListener(l);
      }
    }
    initAutoHierarchyManagement(owner);
  }

  /* inject auto hierarchy management for this context, if we have an owner to manage for. */
  private void initAutoHierarchyManagement(JComponent entryPoint) {
    if (null == entryPoint) {
      return;
    }
    // set current parent
    Container container = entryPoint.getParent();
    // Only a direct JComponent parent is searched from, and Context.get continues upward from
    // there.
    if (null != container && container instanceof JComponent) {
      Context parent = Context.get((JComponent) container);
      if (null != parent) {
        parent.addChildContext(this);
      }
    }
    // listen to changes ...
    entryPoint.addHierarchyListener(new HierarchyListener() {

      public void hierarchyChanged(HierarchyEvent e) {

        if (e.getID() != HierarchyEvent.HIERARCHY_CHANGED)
          return;
        // Only parent or displayability changes re-attach the context.
        if ((e.getChangeFlags() & (HierarchyEvent.PARENT_CHANGED | HierarchyEvent.DISPLAYABILITY_CHANGED)) == 0)
          return;

        // re-attach me
        if (e.getChanged() != Context.this.owner && e.getChanged() instanceof JComponent
            && null != getPrivateContext((JComponent) e.getChanged()))
          return;
        // A change of the owner, or of an ancestor without a context of its own, gets here; an
        // ancestor with a context takes that context along, and this one stays under it. A parent
        // that is not a JComponent leaves the current parent untouched.
        Container parent = Context.this.owner.getParent();
        if (parent != null && parent instanceof JComponent) {
          Context parentContext = Context.get((JComponent) parent);
          Context.this.setParent(parentContext);
        }
        else if (null == parent) {
          Context.this.setParent(null);
        }

        // inform all children about the event
        for (Iterator i = Context.this.children.iterator(); i.hasNext();) {
          Context child = (Context) i.next();
          // Children are re-notified so that their aggregated view is re-evaluated after the move.
          child.receiveDownwardsPropagation(Context.this);
        }

      }

    });
  }

  /** iterator implementation for totally lazy evaluation of context elements. */
  private static class CompositeIterator<T> implements Iterator<T> {

    private final Queue<Iterator<T>> iterators = new LinkedList<Iterator<T>>();
    private T next;

    public boolean hasNext() {
      try {
        // The next element is fetched lazily, and exhausted iterators are dropped from the front
        // of the queue.
        while (null == next && iterators.size() > 0) {
          if (iterators.peek().hasNext()) {
            next = iterators.peek().next();
          }
          else {
            iterators.remove();
          }
        }
        return null != next;
      }
      catch (ConcurrentModificationException e) {
        // A concurrent modification ends iteration silently, yielding a shorter result instead of
        // an exception.
        return false;
      }
    }

    public T next() {
      if (!hasNext()) {
        // Iterating past the end throws IllegalStateException, not NoSuchElementException.
        throw new IllegalStateException("Tried to iterate over the end.");
      }
      T result = next;
      next = null;
      return result;
    }

    public void remove() {
      throw new UnsupportedOperationException("Thou shalt not re-moo-ve something here.");
    }

    public boolean add(Iterator<T> o) {
      return iterators.add(o);
    }

  }

  /**
   * Activates this context when its owner gains focus and deactivates it when the owner loses focus.
   */
  private class OwnerFocusListener implements FocusListener {

    public void focusGained(FocusEvent e) {
      Context.this.setActive(true);
    }

    public void focusLost(FocusEvent e) {
      Context.this.setActive(false);
    }
  }

  /** Re-selects the active child context whenever the selection or the tabs of the owning tabbed pane change. */
  private class TabbedPaneChangeListener implements ChangeListener, ContainerListener {

    public void stateChanged(ChangeEvent e) {
      Context.this.selectActiveChildForJTabbedPane((JTabbedPane) e.getSource());
    }

    public void componentAdded(ContainerEvent e) {
      Context.this.selectActiveChildForJTabbedPane((JTabbedPane) e.getSource());
    }

    public void componentRemoved(ContainerEvent e) {
      Context.this.selectActiveChildForJTabbedPane((JTabbedPane) e.getSource());
    }

  }

  /*
   * @see java.util.AbstractCollection#iterator()
   */
  @Override
  public Iterator<Object> iterator() {
    // stack and queue would both be sufficient.
    // there's only one deconstruction, where we definitely want our Ancestor most context to be cut loose from its child
    // aggregation and we have to use that one from the node directly above that ancestor-most node as that is the only
    // one with an intruding child aggregation, that has to be discarded as it isn't part of the aggregated chain.

    final CompositeIterator<Object> result = new CompositeIterator<Object>();
    // The order is own elements, then ancestors, then the child subtree, then the relatives
    // reached through the parent. Element lists are read lazily, but activeChild and the child
    // lists are walked now.
    appendOwnElements(result);
    appendAncestorAggregation(result);
    appendChildAggregation(result, null);
    appendAncestorRelativesAggregation(result);
    return result;
  }

  /*
   * The following four methods gradually build up an aggregated collection of context elements according to the
   * respective aggregation settings. Important to know: * the first call to iterator() obviously happens on the context
   * in which the changes have arised * the interface decouples the construction of the aggregated context from the
   * iteration process and there is no conflict across iterators, levels or building mechanisms * the relatives
   * (ancestors parent child) dictate the direction of the tree traversal, however * parents never tell children to
   * build up subcompositions * but only parents tell parents to ... * and only cildren tell children etc. * each recipe
   * receives the appropriate CompositeIterator and appends the collections to it
   */

  /**
   * add the own elements of this context to the composite iterator
   * 
   * @param to
   */
  private void appendOwnElements(final CompositeIterator<Object> to) {
    to.add(elements.iterator());
  }

  /**
   * add the parent resp. the whole ancestor tree to the composite iterator
   * 
   * @param to
   */
  private void appendAncestorAggregation(final CompositeIterator<Object> to) {
    switch (ancestorAggregation) {
    case ALL:
      // ALL collects own elements of every ancestor up to the root. PARENT collects only the
      // direct parent's.
      Context cursor = parent;
      while (null != cursor) {
        cursor.appendOwnElements(to);
        // will here stop once there is no further parent, hence ...
        cursor = cursor.parent;
      }
      break;
    case PARENT:
    case PARENT_WITH_AGGREGATION:
      if (null != this.parent) {
        this.parent.appendOwnElements(to);
      }
      break;
    case NONE:
    default:

    }
  }

  /**
   * add active resp. all child elements resp. the whole child subtrees in a recursive manner to the composite
   * iterator
   * 
   * @param to
   * @param exclude
   */
  private void appendChildAggregation(final CompositeIterator<Object> to, final Context exclude) {
    switch (childAggregation) {
    case ALL:
      // ALL recurses into every descendant, and each descendant applies its own child aggregation
      // below itself.
      for (Context child : children) {
        if (child != exclude) {
          // add current settings of child to collection
          child.appendOwnElements(to);
          // and recurse into the child's own child aggregation
          child.appendChildAggregation(to, null);
        }
      }
      break;
    case ACTIVE:
      if ((null != activeChild) && (activeChild != exclude)) {
        // add current settings of child to collection
        activeChild.appendOwnElements(to);
        // and recurse into the child's own child aggregation
        activeChild.appendChildAggregation(to, null);
      }
      break;
    case NONE:
    default:
    }
  }

  /**
   * corrects the aggregation by adding the sub-parents and their children to the chain in addition to the (direct) child
   * aggregation
   * 
   * @param to
   */
  private void appendAncestorRelativesAggregation(final CompositeIterator<Object> to) {
    switch (ancestorAggregation) {
    // The parent contributes its ancestors and its other children; this is excluded so its own
    // elements are not counted twice. The recursion repeats upward for as long as each ancestor is
    // PARENT_WITH_AGGREGATION. Example: for parent A with children B (this) and C, with A set to
    // Children.ALL, B yields B, A, C and C's subtree.
    case PARENT_WITH_AGGREGATION:
      if (null != this.parent) {
        this.parent.appendAncestorAggregation(to);
        this.parent.appendChildAggregation(to, this);
        this.parent.appendAncestorRelativesAggregation(to);
      }
      break;
    case ALL:
    case PARENT:
    case NONE:
    default:
    }
  }

  /**
   * Adds another Context as a child to this context. It will then automatically receive change events from there
   * depending on the child aggregation setting.
   * 
   * @param otherContext
   */
  public void addChildContext(Context otherContext) {
    // Null and already known children are ignored.
    if ((null == otherContext) || (children.contains(otherContext))) {
      return;
    }

    // The child is added before setParent because setParent calls back into addChildContext. The
    // contains check then stops that recursion.
    children.add(otherContext);
    // currently: notify childcontext that we're its parent
    otherContext.setParent(this);
    if (otherContext.isActive()) {
      // An already active child becomes the active child, which deactivates the previous one.
      childActiveStatusChanged(otherContext, true);
    }
    // In case we're a JTabbedPane setup in which we have to pick one child
    // for pretending that we had only that with our very own contextual
    // flavor.
    if (null != owner && owner instanceof JTabbedPane) {
      this.selectActiveChildForJTabbedPane((JTabbedPane) owner);
    }
    // size() walks the child's whole aggregation, so this fires only when the child contributes
    // elements.
    if ((childAggregation == Children.ALL || (childAggregation == Children.ACTIVE && otherContext.isActive()))
        && otherContext.size() > 0) {
      contextChanged();
    }
  }

  /**
   * Removes the passed context from the children.
   * 
   * @param otherContext
   */
  public void removeChildContext(Context otherContext) {
    // setParent(null) calls back removeChildContext, and that second call finds nothing left to
    // remove.
    children.remove(otherContext);
    // currently: notify childcontext that it isn't our child anymore.
    otherContext.setParent(null);
    if (childAggregation != Children.NONE && otherContext.size() > 0) {
      contextChanged();
    }
  }

  /**
   * Signals the change to all registered context listeners, passing the context in which the change originated.
   * 
   * @param source
   */
  private void fireContextChanged(Context source) {
    try {
      for (ContextListener contextListener : contextListeners) {
        contextListener.contextChanged(source);
      }
    }
    catch (ConcurrentModificationException e) {
      // The whole loop restarts, so listeners before the failing one are called a second time.
      fireContextChanged(source);
    }

  }

  /**
   * Register the passed context listener to context changes of this context.
   * 
   * @param contextChangeListener
   */
  public void addContextChangeListener(ContextListener contextChangeListener) {
    if (!contextListeners.contains(contextChangeListener)) {
      contextListeners.add(contextChangeListener);
    }
  }

  /**
   * Do not notify the passed context listener anymore as to changes of this context.
   * 
   * @param contextChangeListener
   */
  public void removeContextChangeListener(ContextListener contextChangeListener) {
    if (contextListeners.contains(contextChangeListener)) {
      contextListeners.remove(contextChangeListener);
    }
  }

  /**
   * Signals that this context has changed.
   */
  public void contextChanged() {
    /* Propagate on the event dispatch thread; changes signalled before the propagation ran are coalesced into one. */
    if (!this.contextChangePropagationPending.getAndSet(true)) {
      // The Runnable is scheduled through TGASwingUtil.invokeLater only when no propagation is
      // pending.
      TGASwingUtil.invokeLater(new Runnable() {
        public void run() {
          Context.this.propagateChange(Context.this);
        }
      });
    }
  }

  private void propagateChange(Context source) {
    // The flag is cleared before listeners run, so changes made by listeners schedule a fresh
    // propagation.
    contextChangePropagationPending.set(false);

    // Notify ourselves.
    fireContextChanged(source);

    // Send change to parent
    if (null != parent) {
      parent.receiveUpwardsPropagation(source, this);
    }

    // Send to children.
    for (Iterator i = children.iterator(); i.hasNext();) {
      Context c = (Context) i.next();
      c.receiveDownwardsPropagation(source);
    }
  }

  private void receiveUpwardsPropagation(Context source, Context from) {
    // source is the originating context and from the direct child it came through. Under ACTIVE,
    // a change therefore stops at the first ancestor whose active child is not that one.
    if (childAggregation == Children.ALL || (childAggregation == Children.ACTIVE && from == activeChild)) {
      fireContextChanged(source);

      // Propagate the change further up.
      if (null != parent) {
        parent.receiveUpwardsPropagation(source, this);
      }

      // Propagate to children who need to know about their parents.
      for (Iterator i = children.iterator(); i.hasNext();) {
        Context child = (Context) i.next();
        // Siblings are told only if they aggregate their parent's relatives.
        if (child.ancestorAggregation == Ancestors.PARENT_WITH_AGGREGATION) {
          child.receiveDownwardsPropagation(source);
        }
      }
    }
  }

  private void receiveDownwardsPropagation(Context source) {
    // PARENT reacts only to changes coming directly from the parent. ALL and
    // PARENT_WITH_AGGREGATION react to changes from any ancestor.
    if (ancestorAggregation == Ancestors.ALL || ancestorAggregation == Ancestors.PARENT_WITH_AGGREGATION
        || (ancestorAggregation == Ancestors.PARENT && source == parent)) {
      fireContextChanged(source);

      for (Iterator i = children.iterator(); i.hasNext();) {
        Context c = (Context) i.next();
        c.receiveDownwardsPropagation(source);
      }
    }
  }

  /**
   * Removes all own elements that are instances of the given class.
   * 
   * @param desiredFlavor
   * @return whether any element was removed
   */
  private boolean doRemoveByClass(Class<? extends Object> desiredFlavor) {
    boolean result = false;
    for (Iterator i = elements.iterator(); i.hasNext();) {
      Object element = i.next();
      // Instances of subclasses are removed too, and no change is signalled.
      if (desiredFlavor.isAssignableFrom(element.getClass())) {
        i.remove();
        result = true;
      }
    }
    return result;
  }

  /**
   * @throws java.lang.NullPointerException whenever adding <code>null</code>
   */
  public boolean add(Object element) {
    if (null == element) {
      throw new NullPointerException("Contexts dislike nulls");
    }
    if (element instanceof Context) {
      logger.warn("Adding a Context as an element to a Context is probably not what you want.");
    }
    boolean result;
    if ((result = elements.add(element))) {
      contextChanged();
    }
    return result;
  }

  public void clear() {
    // A change is signalled only if something was actually cleared.
    boolean fireChange = elements.size() > 0;
    elements.clear();
    if (fireChange) {
      contextChanged();
    }
  }

  public boolean remove(Object element) {
    boolean result;
    // Only the first equal element is removed.
    if ((result = elements.remove(element))) {
      contextChanged();
    }
    return result;
  }

  /*
   * @see java.util.AbstractCollection#size()
   */
  @Override
  public int size() {
    // This counts the aggregated elements, not only own ones, by walking the whole composite
    // iterator on every call.
    Iterator i = iterator();
    int size = 0;
    while (i.hasNext()) {
      size++;
      i.next();
    }
    return size;
  }

  public boolean isActive() {
    return this.active;
  }

  /**
   * Sets the active state of this context, informs the parent about it and signals a change.
   * 
   * @param becomesActive
   */
  public void setActive(boolean becomesActive) {
    if (this.active == becomesActive) {
      return;
    }
    this.active = becomesActive;
    if (null != parent) {
      // The parent is updated before this context signals its own change.
      parent.childActiveStatusChanged(this, becomesActive);
    }
    contextChanged();
  }

  private void childActiveStatusChanged(Context child, boolean activeFlag) {
    final Context oldValue = activeChild;
    if (activeFlag) { // new Child declares its being active
      if (child != activeChild) {
        if (null != activeChild) {
          // The previous child's setActive(false) calls back here while activeChild still points
          // to it, clearing it first; the next line then installs the new child.
          activeChild.setActive(false);
        }
        activeChild = child;
      }
    }
    else { // active Child declares becoming inactive
      if (child == activeChild) {
        activeChild = null;
      }
    }
    if (activeChild != oldValue && childAggregation == Children.ACTIVE) {
      contextChanged();
    }
  }

  /**
   * Answers the {@link #children the children} of this context.
   * 
   * @return the children
   */
  protected Collection<Context> getChildren() {
    return children;
  }

  /**
   * Answers the {@link #contextListeners registered listeners} for this context.
   * 
   * @return the contextListeners
   */
  protected Collection<ContextListener> getRegisteredListeners() {
    return contextListeners;
  }

  /**
   * @return the owner
   */
  public JComponent getOwner() {
    return owner;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("Context[")
      .append(null != this.owner ? this.owner.getClass().getName() : "-unowned-")
      .append(", ")
      .append(childAggregation)
      .append(", ")
      .append(ancestorAggregation)
      .append("]\n");
    for (Object o : this.getElements()) {
      sb.append("  ").append(o.toString()).append("\n");
    }
    return sb.toString();
  }

  /**
   * Answers the parent of this node.
   * 
   * @return The parent.
   */
  public Context getParent() {
    return parent;
  }

  /**
   * Sets the parent
   * 
   * @param parent
   */
  private void setParent(final Context parent) {
    final Context oldParent = this.parent;
    this.parent = parent;
    // removeChildContext calls back setParent(null), which clears this.parent. The addChildContext
    // below restores it through setParent again.
    if (null != oldParent && oldParent != parent) {
      if (null != parent) {
        logger.warn("Reattaching context from " + oldParent + " to " + parent);
      }
      oldParent.removeChildContext(this);
    }
    if (null != parent) {
      parent.addChildContext(this);
    }
  }

  /**
   * Makes the child context whose owner is shown in the selected tab the active one.
   */
  private void selectActiveChildForJTabbedPane(JTabbedPane pane) {
    // Without a selected tab no child is active; a change is only signalled if one was active.
    Component selectedComponent = pane.getSelectedComponent();
    if (null == selectedComponent) {
      // clear the active child and signal a change, if there is one
      if (null != this.activeChild) {
        this.activeChild = null;
        contextChanged();
      }
      return;
    }
    // detect the one context, that makes its cardisnes visible
    for (Context child : children) {
      JComponent owner = child.getOwner();
      if (componentIsDescendantOf(owner, selectedComponent)) {
        childActiveStatusChanged(child, true);
      }
    }
    // Pay attention to the case!;
    // If we got another context now which isn't visible anymore, we have to
    // drop it and notify.
    if (null != this.activeChild && !componentIsDescendantOf(this.activeChild.getOwner(), selectedComponent)) {
      this.activeChild = null;
      contextChanged();
    }
  }

  /**
   * @param owner
   * @param selectedComponent
   * @return whether owner is selectedComponent or one of its descendants
   */
  private boolean componentIsDescendantOf(Component owner, Component selectedComponent) {
    // This walks up from owner. A null owner returns false here because selectedComponent is
    // non-null at every call site.
    Component c;
    // from child to top
    for (c = owner; null != c && c != selectedComponent && c.getParent() != null; c = c.getParent()) {
    }
    if (c == selectedComponent) {
      return true;
    }
    return false;
  }

  Collection<Object> getElements() {
    return elements;
  }
}
