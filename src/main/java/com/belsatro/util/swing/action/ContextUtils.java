package com.belsatro.util.swing.action;

import com.belsatro.util.base.Disposable;
import ca.odell.glazedlists.impl.beans.BeanProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * A collection of useful context accessor and manipulator methods.
 */
public class ContextUtils {

	private ContextUtils() {
		
	}
	
	/**
	 * Add an object to the private context of the given <code>owner</code>
	 * 
	 * @param owner the component for which the context to be changed
	 * @param o the object that must be added to the context
	 * 
	 * @throws IllegalArgumentException if the <code>owner</code> doesn't have a 
	 *             private context
	 */
	public static void add (JComponent owner, Object o) {
		Context context = Context.get (owner);
		if (null == context)
			throw new IllegalArgumentException ("Owner doesn't have a private context");
		context.add (o);
	}

	public static void remove (JComponent owner, Object o) {
		Context context = Context.get (owner);
		if (null == context)
			throw new IllegalArgumentException ("Owner doesn't have a private context");
		context.remove (o);
	}

	public static void clear (JComponent owner) {
		Context context = Context.get (owner);
		if (null == context)
			throw new IllegalArgumentException ("Owner doesn't have a private context");
		context.clear ();
	}

	/**
	 * Only the current contents are replaced. Listeners are notified unless the context was empty
	 * before and the given collection is empty too.
	 */
	public static void replace (JComponent owner, Collection<Object> elements) {
		Context context = Context.get (owner);
		if (null == context)
			throw new IllegalArgumentException ("Owner doesn't have a private context");
		replace (context, elements);
	}
	
	/**
	 * Only elements assignable to matches are replaced. Elements of other classes stay in the
	 * context.
	 */
	public static <T> void replace (JComponent owner, Collection<? extends T> elements, Class<T> matches) {
		Context context = Context.get (owner);
		if (null == context)
			throw new IllegalArgumentException ("Owner doesn't have a private context");
		replace (context, elements, matches);
	}

	public static <T> void replace (JComponent owner, T element, Class<? super T> matches) {
		Context context = Context.get (owner);
		if (null == context)
			throw new IllegalArgumentException ("Owner doesn't have a private context");
		replace (context, element, matches);
	}

	public static <T> void removeByClass (JComponent owner, Class<T> matches) {
		Context context = Context.get (owner);
		if (null == context)
			throw new IllegalArgumentException ("Owner doesn't have a private context");
		removeByClass (context, matches);
	}
	
	/**
	 * Unlike the mutators, this throws with a "could not be found" message. Either way, a
	 * component without a context is always an error here.
	 */
	public static <T> T findFirst (JComponent owner, Class<T> matches) {
		Context context = Context.get (owner);
		if (null == context)
			throw new IllegalArgumentException ("No context could be found for owner.");

		return findFirst (context, matches);
	}
	
	public static <T> Collection<T> findAll (JComponent owner, Class<T> matches) {
		Context context = Context.get (owner);
		if (null == context)
			throw new IllegalArgumentException ("No context could be found for owner.");

		return findAll (context, matches);
	}
	
	/**
	 * Counts by building the full filtered list, so the cost grows with the context size.
	 */
	public static int count (JComponent owner, Class<?> matches) {
		return findAll (owner, matches).size ();
	}
	
	/**
	 * Find the first element of a collection that matches the class <code>matches</code>
	 * 
	 * @param <T> the return type
	 * 
	 * @param elements the collection to search for the first assignable object
	 * @param matches the class to match against
	 * 
	 * @return the first element that is an element of <code>matches</code> or <code>null</code>
	 *         if no there is no such element
	 */
	public static <T> T findFirst (Collection<? extends Object> elements, Class<T> matches) {
		// Matching uses the runtime class, so subclasses and implementors match. A null element
		// throws NullPointerException on getClass.
		for (Object element : elements) {
			// This is the first match in iteration order. If several elements match, which one is
			// returned depends on the collection's ordering.
			if (matches.isAssignableFrom (element.getClass ()))
				return (T) element;
		}
		return null;
	}
	
	/**
	 * Return a collection of objects that matches the class <code>matches</code>
	 * 
	 * @param <T> the type of the component
	 * 
	 * @param elements the collection to search for assignable objects
	 * @param matches the class to match against
	 * 
	 * @return a collection of elements that are an instance of <code>matches</code>
	 */
	public static <T> Collection<T> findAll (Collection<? extends Object> elements, Class<T> matches) {
		// Returns a new list, so changing it does not change the source collection. An empty
		// source gives an empty list, never null.
		Collection<T> result = new ArrayList<T> ();
		for (Object element : elements) {
			if (matches.isAssignableFrom (element.getClass ()))
				result.add ((T) element);
		}
		return result;
	}
	
	/**
	 * Listeners are notified only when at least one element was actually removed.
	 */
	public static boolean removeByClass (Context ctx, Class<? extends Object> match) {
		boolean ret = doRemoveByClass (ctx, match);
		if (ret)
			ctx.contextChanged ();
		return ret;
	}
	
	public static void replace (Context ctx, Collection<? extends Object> elements) {
		Collection<Object> changed = ctx.getElements ();
		// Captured before clearing, because the notify decision needs to know whether the old
		// contents were empty.
		boolean wasEmpty = changed.isEmpty ();
		changed.clear ();
		changed.addAll (elements);
		// Notifies if the old contents were non-empty or the new ones are non-empty. Replacing
		// empty with empty stays silent.
		if (!wasEmpty || elements.size () > 0)
			ctx.contextChanged ();
	}
	
	/**
	 * The passed collection is changed in place: non-matching elements are removed from it. It
	 * must therefore be modifiable, and the caller sees it shrink.
	 */
	public static <T> void replace (Context ctx, Collection<? extends T> elements, Class<T> match) {
		boolean ret = doRemoveByClass (ctx, match);

		// drop the passed elements that don't match the class
		Iterator<? extends T> it = elements.iterator ();
		while (it.hasNext ()) {
			T next = it.next ();
			if (!match.isAssignableFrom (next.getClass ()))
				it.remove ();
		}
		ctx.getElements ().addAll (elements);
		// A single notification covers both the removal and the addition. It is skipped only if
		// nothing was removed and nothing matching was added.
		if (ret || elements.size () > 0)
			ctx.contextChanged ();
	}
	
	public static <T> void replace (Context ctx, T element, Class<? super T> match) {
		// This check keeps the new element from being removed right away by a later replace or
		// removeByClass for the same class.
		if (!match.isAssignableFrom (element.getClass ()))
			throw new IllegalArgumentException ("Match class must be assignable from object class");
		
		doRemoveByClass (ctx, match);
		ctx.getElements ().add (element);
		// Notifies even when nothing changed, for example when the same element is re-added.
		ctx.contextChanged ();
	}
	
	/**
	 * Changes the elements in place without notifying. Public callers decide whether to fire
	 * contextChanged.
	 */
	private static boolean doRemoveByClass (Context ctx, Class<? extends Object> match) {
		Iterator<Object> iterator= ctx.getElements ().iterator ();
		boolean ret = false;
		while (iterator.hasNext ()) {
			Object object = iterator.next ();
			if (match.isAssignableFrom (object.getClass ())) {
				iterator.remove ();
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * A simple implementation that mirrors a property of a bean.
	 */
	private final static class BeanPropertyBridge<V, B> implements ContextListener, Disposable {

		private final Context ctx;
		private final BeanProperty<B> beanProperty;
		private final B bean;

		private BeanPropertyBridge (Context ctx, BeanProperty<B> beanProperty, B bean) {
			super ();
			this.ctx = ctx;
			this.beanProperty = beanProperty;
			this.bean = bean;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void contextChanged (Context source) {
			// Takes the first context element of the property's value class. If none exists, the
			// bean property is set to null.
			Object value = ContextUtils.findFirst (ctx, beanProperty.getValueClass ());
			((BeanProperty) beanProperty).set (bean, value);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void dispose () {
			// After dispose, the bean keeps its last value and is no longer updated.
			ctx.removeContextChangeListener (this);
		}
		
	}

	public static <B extends JComponent, V> Disposable bindBeanProperty (B component, String beanPropertyName) {
		// Context.get may give null for a component without a context, and the overload below
		// would then fail when registering the listener.
		return bindBeanProperty (Context.get (component), component, beanPropertyName);
	}
	
	/**
	 * The returned Disposable must be disposed to detach the bean. Otherwise the context keeps a
	 * reference to the bridge and the bean.
	 */
	public static <B, V> Disposable bindBeanProperty (Context ctx, B bean, String beanPropertyName) {
		@SuppressWarnings("unchecked")
		Class<B> beanClass = (Class<B>) bean.getClass ();
		
		BeanProperty<B> beanProperty = new BeanProperty<B> (beanClass, beanPropertyName, false, true);
		
		BeanPropertyBridge<V, B> bridge = new BeanPropertyBridge<V, B> (ctx, beanProperty, bean);
		// Registering does not push the current context value. The bean only updates on the next
		// contextChanged.
		ctx.addContextChangeListener (bridge);
		return bridge;
	}
	
}
