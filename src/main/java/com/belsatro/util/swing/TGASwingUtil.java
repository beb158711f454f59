package com.belsatro.util.swing;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

/**
 * EDT program facility
 */
public class TGASwingUtil {
	private static final Logger log = LoggerFactory
			.getLogger(TGASwingUtil.class);

	/**
	 * Flag read from a system property that suppresses the check in
	 * {@link #ensureEventDispatchThread()}.
	 */
	private static final boolean SUPPRESS_EDT_WARRANTY;
	static {
		// The property is read once, at class load, so setting it later has no effect. Any value
		// other than "true" (case ignored) counts as false, and a SecurityException keeps false.
		boolean b = false;
		try {
			b = Boolean.valueOf(System.getProperty(
					"tgaswingutil.suppress.edt.warranty", "false"))
					.booleanValue();
		} catch (SecurityException se) {
			// going with the default value
		}
		SUPPRESS_EDT_WARRANTY = b;
	}

	/**
	 * Default ThreadGroup for the current Runtime.
	 */
	private static ThreadGroup defaultThreadGroup = null;

	/**
	 * Returns the default ThreadGroup. If none is set and the utility is not
	 * destroyed, the ThreadGroup of the calling thread becomes the default.
	 * 
	 * @return ThreadGroup
	 */
	public synchronized static ThreadGroup getDefaultThreadGroup() {
		// The first caller's thread group becomes the default. Once destroyed this returns null
		// until init() is called and a group is set or looked up again.
		if (null == defaultThreadGroup && !isDestroyed())
			defaultThreadGroup = Thread.currentThread().getThreadGroup();
		return defaultThreadGroup;
	}

	/**
	 * Sets the default ThreadGroup.
	 * 
	 * @param defaultThreadGroup
	 */
	public synchronized static void setDefaultThreadGroup(
			ThreadGroup defaultThreadGroup) {
		TGASwingUtil.defaultThreadGroup = defaultThreadGroup;
	}

	/**
	 * Hashtable to remember ThreadGroup and working Threads for them.
	 */
	private static Hashtable<ThreadGroup, TGASwingUtilWorkerThreads> threadGroups = null;

	/**
	 * Flag remembering if the worker threads are used.
	 */
	private static boolean active = false;

	/**
	 * Flag remembering if the worker threads are destroyed.
	 */
	private static boolean destroyed = false;

	/**
	 * ThreadLocal to speed up calls to {@link #isEventDispatchThread()} while
	 * the worker threads are not active.
	 */
	private static final ThreadLocal<Boolean> currentThreadIsEDT = new ThreadLocal<Boolean>();

	
	
	
	
	
	/**
	 * like {@link #callNow(ThreadGroup, Callable)} but uses the
	 * {@link #getDefaultThreadGroup() default thread group}.<code><pre>
	 * MyObject myObject = callNow(new Callable&lt;MyObject&gt;() {
	 *     &#64;Override
	 *     public MyObject call() throws Exception {
	 *         // some potentially very time consuming code
	 *         MyObject result = createMyObevilySlowly();
	 *         return result;
	 *     }
	 * });
	 * myObject.useit();
	 * </pre></code>
	 * 
	 * @param callable
	 * @return the result of the callable.
	 */
	public static <V> V callNow(Callable<V> callable) {
		return TGASwingUtil.callNow(getDefaultThreadGroup(), callable);
	}
	/**
	 * like {@link #callLater(ThreadGroup, Callable)} but uses
	 * the {@link #getDefaultThreadGroup() default thread group}. 
	 * 
	 * @param callable
	 * @return a future to get the result
	 */
	public static <V> Future<V> callLater(final Callable<V> callable) {
		return TGASwingUtil.callLater(getDefaultThreadGroup(), callable);		
	}
	/**
	 * like {@link #invokeLater(ThreadGroup, Runnable)} for {@link Callable}s
	 * 
	 * @param tg
	 * @param callable
	 * @return a future to get the result
	 */
	public static <V> Future<V> callLater(ThreadGroup tg, final Callable<V> callable) {
		// The FutureTask carries the callable's result or exception to Future.get(). If the
		// utility is active but destroyed, invokeLater drops the task, so the future never
		// completes.
		final FutureTask<V> futureTask = new FutureTask<V>(callable);
		TGASwingUtil.invokeLater(tg, futureTask);
		return futureTask;
	}
	/**
	 * Internal class for {@link TGASwingUtil#callNow(ThreadGroup, Callable)}.
	 * 
	 * @param <R>
	 */
	private static class RunnableCallable<R> implements Runnable {
		final Callable<R> callable;

		R result;

		/**
		 * Runnable.run cannot throw checked exceptions, so any Exception is kept here for callNow
		 * to rethrow on the calling thread.
		 */
		Exception exception;

		public RunnableCallable(Callable<R> callable) {
			this.callable = callable;
		}

		@Override
		public void run() {
			try {
				result = callable.call();
			} catch (Exception e) {
				this.exception = e;
			}
		}
	};
	/**
	 * Runs the callable on the right thread returned by the current
	 * implementation and returns the result of the
	 * {@link java.util.concurrent.Callable#call()}.<code><pre>
	 * MyObject myObject = callNow(new Callable&lt;MyObject&gt;() {
	 *     &#64;Override
	 *     public MyObject call() throws Exception {
	 *         // some potentially very time consuming code
	 *         MyObject result = createMyObevilySlowly();
	 *         return result;
	 *     }
	 * });
	 * myObject.useit();
	 * </pre></code>
	 * 
	 * @see #invokeAndWait(Runnable)
	 * @param tg
	 *            the {@link ThreadGroup} of the task.
	 * @param callable
	 * @return the result of the callable.
	 */
	public static <V> V callNow(ThreadGroup tg, Callable<V> callable) {

		final V result;

		// On this group's EDT the callable runs inline, because waiting for the EDT from the EDT
		// would never return. RuntimeExceptions pass through unchanged and checked ones are
		// wrapped.
		if (isEventDispatchThread(tg)) {
			try {
				result = callable.call();
			} catch (RuntimeException rte) {
				throw rte;
			} catch (Exception e) {
				throw new RuntimeException("Callable threw exception", e);
			}
		} else {
			final RunnableCallable<V> runnableCallable = new RunnableCallable<V>(
					callable);
			if (TGASwingUtil.invokeAndWait(tg, runnableCallable) instanceof InterruptedException)
				throw new RuntimeException("Interrupted while waiting for the callable");
			if (null != runnableCallable.exception) {
				if (runnableCallable.exception instanceof RuntimeException)
					throw (RuntimeException) runnableCallable.exception;
				throw new RuntimeException("Callable threw exception",
						runnableCallable.exception);
			}
			// If invokeAndWait returned without running the task (destroyed), result and exception
			// are both null and null is returned.
			result = runnableCallable.result;
		}
		return result;
	}
	
	/**
	 * calls
	 * {@link #invokeAndWait(ThreadGroup, Runnable) invokeAndWait(tg, r)}
	 * using the {@link #getDefaultThreadGroup() default thread group}.
	 * 
	 * @param r
	 */
	public static Throwable invokeAndWait(Runnable r) {
		return TGASwingUtil.invokeAndWait(getDefaultThreadGroup(), r);
	}

	/**
	 * Runs the runnable on the right thread returned by the current
	 * implementation by calling {@link SwingUtilities#invokeAndWait(Runnable)}.
	 * 
	 * @param tg
	 *            the {@link ThreadGroup} of the task.
	 * @param r
	 *            the {@link Runnable}
	 */
	public static Throwable invokeAndWait(ThreadGroup tg, Runnable r) {
		Throwable throwable = null;
		// Throwables from the runnable are returned to the caller, not thrown, on every path.
		// Without worker threads there is only the one EDT, so on it the runnable runs inline
		// whatever the group.
		if (isEventDispatchThread(tg) || (!isActive() && isEventDispatchThread())) {
			try {
				r.run();
			} catch (Throwable t) {
				throwable = t;
			}
		} else if (isActive()) {
			// When destroyed, the runnable is not run and null is returned.
			if (!isDestroyed())
				throwable = getWorkerThreads(tg).invokeAndWait(r);
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (InterruptedException e) {
				// The interrupt is kept for the caller and the exception returned.
				Thread.currentThread().interrupt();
				throwable = e;
			} catch (InvocationTargetException e) {
				throwable = e.getTargetException();
			}
		}

		return throwable;
	}

	/**
	 * Same as {@link #invokeLater(ThreadGroup, Runnable)} but executes
	 * immediately if called from the EDT
	 * 
	 * @param runnable
	 * @see #invokeLater(ThreadGroup, Runnable)
	 */
	public static void invokeLaterIfNotEDT(Runnable runnable) {
		TGASwingUtil.invokeLaterIfNotEDT(getDefaultThreadGroup(), runnable);
	}

	/**
	 * Same as {@link #invokeLater(ThreadGroup, Runnable)} but executes
	 * immediately if called from the EDT (within the ThreadGroup)
	 * 
	 * @param tg
	 * @param runnable
	 * @see #invokeLater(ThreadGroup, Runnable)
	 */
	public static void invokeLaterIfNotEDT(ThreadGroup tg, Runnable runnable) {
		// On the EDT the runnable runs synchronously on the caller's stack, so its exceptions
		// reach the caller, unlike with invokeLater.
		if (TGASwingUtil.isEventDispatchThread(tg))
			runnable.run();
		else
			invokeLater(tg, runnable);
	}

	/**
	 * calls {@link #invokeLater(ThreadGroup, Runnable) invokeLater(tg, r)}
	 * using the {@link #getDefaultThreadGroup() default thread group}.
	 * 
	 * @param r
	 */
	public static void invokeLater(Runnable r) {
		TGASwingUtil.invokeLater(getDefaultThreadGroup(), r);
	}

	/**
	 * Runs the runnable on the right thread returned by the current
	 * implementation by calling
	 * {@link SwingUtilities#invokeLater(java.lang.Runnable)} or the internal
	 * equivalent.
	 * 
	 * @param tg
	 *            the {@link ThreadGroup} of the task.
	 * @param r
	 *            the {@link Runnable}
	 */
	public static void invokeLater(ThreadGroup tg, Runnable r) {
		if (isActive()) {
			// After destroy() the runnable is dropped silently.
			if (!isDestroyed())
				getWorkerThreads(tg).invokeLater(r);
		} else
			SwingUtilities.invokeLater(r);
	}

	/**
	 * Returns the worker threads for the ThreadGroup, creating them if none
	 * exist yet.
	 * 
	 * @param tg
	 *            the {@link ThreadGroup} of the task.
	 * @return the worker threads
	 */
	private synchronized static TGASwingUtilWorkerThreads getWorkerThreads(
			ThreadGroup tg) {
		// Synchronized so two threads cannot create two worker pairs for one group. Hashtable
		// rejects a null key, so tg must not be null here.
		TGASwingUtilWorkerThreads workerThreads = getThreadGroupTable()
				.get(tg);
		if (null == workerThreads) {
			workerThreads = new TGASwingUtilWorkerThreads(tg);
			getThreadGroupTable().put(tg, workerThreads);
		}
		return workerThreads;
	}

	/**
	 * Access method for the thread group table
	 * 
	 * @return a {@link Hashtable}
	 */
	private synchronized static Hashtable<ThreadGroup, TGASwingUtilWorkerThreads> getThreadGroupTable() {
		if (null == threadGroups)
			threadGroups = new Hashtable<ThreadGroup, TGASwingUtilWorkerThreads>();
		return threadGroups;
	}

	/**
	 * Destroys all worker threads and cleans up.
	 */
	public synchronized static void destroy() {
		// Set first so that getDefaultThreadGroup, called during teardown, does not pick a new
		// default.
		destroyed = true;
		if (null != threadGroups) {
			@SuppressWarnings("unchecked")
			Enumeration<TGASwingUtilWorkerThreads> workerEnum = getThreadGroupTable()
					.elements();
			while (workerEnum.hasMoreElements()) {
				TGASwingUtilWorkerThreads workerThreads = workerEnum
						.nextElement();
				if (null != workerThreads)
					workerThreads.destroy();
			}
			// Clearing the table means that after init() the next call builds fresh worker threads
			// for each group.
			threadGroups.clear();
			threadGroups = null;
			TGASwingUtil.setDefaultThreadGroup(null);
		}
	}

	/**
	 * Destroys the worker threads of the ThreadGroup if they exist.
	 * 
	 * @param tg
	 *            the {@link ThreadGroup}.
	 */
	public synchronized static void destroy(ThreadGroup tg) {
		if (null != threadGroups) {
			// The stopped entry stays in the table; only destroy() removes entries.
			TGASwingUtilWorkerThreads wt = getThreadGroupTable().get(tg);
			if (null != wt)
				wt.destroy();
		}
	}

	/**
	 * returns true if the worker threads are used.
	 * 
	 * @return active
	 */
	public static boolean isActive() {
		return active;
	}

	/**
	 * Allows to explicitely activate the worker threads.
	 * 
	 * @param a
	 *            <code>true</code> to activate the worker threads.
	 */
	public static void setActive(boolean a) {
		active = a;
	}
	
	/**
	 * Convenience method calls {@link #ensureEventDispatchThread()}.
	 * @param component unused, we expect that most invocations of this method are done from the EDT.
	 * @throws IllegalStateException still thrown from {@link #ensureEventDispatchThread()} if the call goes wrong.
	 * @deprecated use {@link #ensureEventDispatchThread()} instead.
	 */
	@Deprecated
	public static void ensureEventDispatchThread(Component component) throws IllegalStateException {
		ensureEventDispatchThread();
	}
	/** 
	 * this is here alternatively to the {@link #ensureEventDispatchThread(Component) other method} just in case the parameter
	 * is not accessible at the certain time/place, but where we should assert that we are on the EDT.
	 * @throws IllegalStateException if the following is <code>true</code>:
	 * <code>!Boolean.getBoolean("tgaswingutil.suppress.edt.warranty") && !isEventDispatchThread()</code>
	 */
	public static void ensureEventDispatchThread() throws IllegalStateException {
		// Uses the flag cached at class load, not a fresh property read.
		if (!SUPPRESS_EDT_WARRANTY && !isEventDispatchThread())
			throw new IllegalStateException("This method must be called on the Event Dispatch Thread");
	}

	/**
	 * Returns true if the current thread belongs to the given ThreadGroup and
	 * {@link #isEventDispatchThread()} returns true.
	 * 
	 * @param tg
	 *            the {@link ThreadGroup} of the task.
	 * @return boolean if the current thread is the EDT of the ThreadGroup
	 */
	public static boolean isEventDispatchThread(ThreadGroup tg) {
		// Thread groups are compared by identity; a child group does not match its parent.
		return (Thread.currentThread().getThreadGroup() == tg 
				&& isEventDispatchThread());
	}

	/**
	 * Returns true if the current thread is the actual EDT. If this class is
	 * set active, the current ThreadGroup must also be the default one and have
	 * worker threads.
	 * 
	 * @return boolean if the current thread is the EDT
	 */
	public static boolean isEventDispatchThread() {
		final boolean active = isActive();
		if (active) {
			// None of this is cached, because the default group and the table can change at any
			// time. The table lookup also creates the table if it is missing.
			boolean swISedt = SwingUtilities.isEventDispatchThread();
			boolean currentTGisDefaultTG = Thread.currentThread().getThreadGroup() == TGASwingUtil
					.getDefaultThreadGroup();
			boolean currentTGisinTGtable = null != getThreadGroupTable()
					.get(Thread.currentThread().getThreadGroup());
			if (log.isDebugEnabled())
				log.debug("swISedt: " + swISedt + " - currentTGisDefaultTG: "
						+ currentTGisDefaultTG + " - currentTGisinTGtable: "
						+ currentTGisinTGtable);
			return swISedt && currentTGisDefaultTG && currentTGisinTGtable;
		} else {
			// Each thread computes its answer once and keeps it, so the cache is used only while
			// inactive.
			Boolean result = currentThreadIsEDT.get();
			if (result == null) {
				result = Boolean.valueOf(SwingUtilities.isEventDispatchThread());
				currentThreadIsEDT.set(result);
			}
			return result.booleanValue();
		}
	}

	/**
	 * Returns <code>true</code> if the worker threads were already destroyed.
	 * 
	 * @return destroyed
	 */
	public synchronized static boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * Resets the destroyed flag and allows to use the utility again.
	 */
	public static synchronized void init() {
		destroyed = false;
	}

	
	public static void main(String[] args) {
		// This first call runs through SwingUtilities.invokeAndWait, so the Swing event dispatch
		// thread is started before timing. The loop then times 100000 cached checks made off the
		// EDT.
		callNow(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				return null;
			}
		});
		long t1 = System.currentTimeMillis();
		for (int i = 0; i < 100000; i++) {
			isEventDispatchThread();
		}
		long t2 = System.currentTimeMillis();
		System.err.println("duration: " + (t2-t1) + "ms");
	}
}
