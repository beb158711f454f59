package com.belsatro.util.swing;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * This class runs the workerthreads
 */
class TGASwingUtilWorkerThreads {
	private static final Logger log = LoggerFactory.getLogger(TGASwingUtilWorkerThreads.class);

	private static class WorkItemWrapper {
		private final Runnable item;

		private Throwable throwable;

		private boolean done = false;

		WorkItemWrapper(Runnable runnable) {
			this.item = runnable;
		}

		/**
		 * Loops on the flag to survive spurious wakeups. An interrupt is logged and waiting
		 * continues; the caller's interrupt status is not restored.
		 */
		private synchronized void waitTillDone() {
			while (!done) {
				try {
					wait();
				} catch (InterruptedException e) {
					log.error("Interrupted while executing a invokeAndWait call.", e);
				}
			}
		}

		private synchronized void done() {
			done = true;
			// notify() is enough because only the thread that submitted the item waits on this
			// wrapper.
			notify();
		}

		private Runnable getWork() {
			return item;
		}

		@Override
		public String toString() {
			return item.toString();
		}

		private Throwable getThrowable() {
			return throwable;
		}

		private void setThrowable(Throwable throwable) {
			this.throwable = throwable;
		}
	}

	/**
	 * Only used for thread names. Instances are built inside the synchronized
	 * TGASwingUtil.getWorkerThreads, which serializes the increments there.
	 */
	static long instanceID = 0;

 

	/**
	 * Worker threads for both asynchronous and synchronous runnables
	 */
	private ExecutionQueue asyncWorker = null, syncWorker = null;

	/**
	 * Initializes an instance and directly starts the worker thread.
	 * 
	 * @param tg
	 *            the ThreadGroup for the worker thread.
	 */
	TGASwingUtilWorkerThreads(ThreadGroup tg) {
		super();
		// Two threads per group keep invokeLater items from queueing behind an invokeAndWait item
		// that is blocked on the EDT. The work itself still runs on the Swing EDT, not on these
		// threads.
		asyncWorker = new ExecutionQueue(tg, false);
		asyncWorker.start();
		syncWorker = new ExecutionQueue(tg, true);
		syncWorker.start();
	}

 
	/**
	 * Puts a runnable to the execution queue that runs in by calling
	 * {@link SwingUtilities#invokeLater(Runnable)}.
	 * 
	 * @param r
	 *            runnable to run asynchronous
	 */
	void invokeLater(Runnable r) {
		asyncWorker.queueWork(r);
	}

	/**
	 * Puts a runnable to the execution queue that runs in by calling
	 * {@link SwingUtilities#invokeAndWait(Runnable)}. This also means that the
	 * Runnable is called in-line (block) and the caller thread must wait for
	 * completion.
	 * 
	 * @param runnable
	 *            the runnable
	 * @return an instance of {@link Throwable} if an exception has been thrown
	 *         while running the given runnable instance.
	 */
	Throwable invokeAndWait(Runnable runnable) {
		return syncWorker.execute(runnable);
	}

	class ExecutionQueue extends Thread {
		private final Vector<WorkItemWrapper> queue;

		private boolean sync = true;

		boolean running = true;

		/**
		 * Initializes the worker thread
		 * 
		 * @param tg
		 *            the ThreadGroup for this worker thread.
		 * @param isSync
		 *            boolean flag indicating whether to run the runnable
		 *            synchronized with the EDT or asynchronous.
		 */
		ExecutionQueue(ThreadGroup tg, boolean isSync) {
			// For example, the first pair is named "TGAWorkerThread-0-sync[false]" and
			// "TGAWorkerThread-1-sync[true]". Each thread belongs to tg.
			super(tg, "TGAWorkerThread-" + instanceID++ + "-sync[" + isSync + "]");
			queue = new Vector<WorkItemWrapper>();
			sync = isSync;
		}

		/**
		 * Queues runnable for execution and does not block.
		 * 
		 * @param r
		 *            the runnable
		 */
		void queueWork(Runnable r) {
			log.debug("> queueWork - " + Thread.currentThread().getName() + ": entered: " + r.toString());
			addRunnable(r);
			if (log.isDebugEnabled())
				log.debug("> queueWork - " + Thread.currentThread().getName() + ": exiting: " + r.toString());
		}
 
		/**
		 * Queues runnable for execution and blocks until
		 * execution has finished.
		 * 
		 * @param r
		 *            the runnable
		 * @return an instance of {@link Throwable} if an exception
		 *         has been thrown while running the given runnable instance.
		 */
	 
		Throwable execute(Runnable r) {
			if (log.isDebugEnabled())
				log.debug("> execute - " + Thread.currentThread().getName() + ": entered: " + r.toString());
			WorkItemWrapper w = addRunnable(r);
			if (log.isDebugEnabled())
				log.debug("> execute - " + Thread.currentThread().getName() + ": added Runnable: " + r.toString());
			// Blocks until the worker has taken and finished this item. Items still queued when
			// the worker stops are never marked done.
			w.waitTillDone();
			if (log.isDebugEnabled())
				log.debug("> execute - " + Thread.currentThread().getName() + ": exiting: " + r.toString());
			return w.getThrowable();
		}

		/**
		 * Run method of this worker thread.
		 */
		public void run() {
			if (log.isDebugEnabled())
				log.debug("< run: " + Thread.currentThread().getName() + ": entered run method.");
			// After setRunning(false) at most one already queued item is handed off; the rest stay
			// in the queue.
			while (isRunning()) {
				WorkItemWrapper w = null;
				if (log.isDebugEnabled())
					log.debug("< run: " + Thread.currentThread().getName() + ": looping in run, entering synchronized block.");
				// Uses the same monitor as addRunnable and setRunning, whose notify() ends this
				// wait.
				synchronized (this) {
					while (queue.size() == 0 && isRunning()) {
						try {
							if (log.isDebugEnabled())
								log.debug("< run: " + Thread.currentThread().getName() + ": about to wait.");
							wait();
							if (log.isDebugEnabled())
								log.debug("< run: " + Thread.currentThread().getName() + ": finished waiting.");
						} catch (InterruptedException e) {
							// ignored (running flag);
						}
					}
					if (queue.size() > 0) {
						if (log.isDebugEnabled())
							log.debug("< run: " + Thread.currentThread().getName() + ": queue size: " + queue.size());
						w = queue.remove(0);
						if (log.isDebugEnabled())
							log.debug("< run: " + Thread.currentThread().getName() + ": removed work item: " + w.toString());
					}
				}
				if (log.isDebugEnabled())
					log.debug("< run: " + Thread.currentThread().getName() + ": exiting synchronized block.");
				if (null != w) {
					try {
						// In sync mode an exception from the runnable arrives as
						// InvocationTargetException and is stored for the waiting caller. In async
						// mode exceptions stay on the EDT, and done() is only bookkeeping.
						if (sync) {
							if (log.isDebugEnabled())
								log.debug("< run: " + Thread.currentThread().getName() + ": about to call SwingUtilities.invokeAndWait() for: " + w.toString());
							SwingUtilities.invokeAndWait(w.getWork());
							if (log.isDebugEnabled())
								log.debug("< run: " + Thread.currentThread().getName() + ": finished calling SwingUtilities.invokeAndWait() for: " + w.toString());
							if (log.isDebugEnabled())
								log.debug("< run: " + Thread.currentThread().getName() + ": entered synchronized block, about to call notify for: " + w.toString());
							if (log.isDebugEnabled())
								log.debug("< run: " + Thread.currentThread().getName() + ": about to leave synchronized block, finished calling notify for: " + w.toString());
							if (log.isDebugEnabled())
								log.debug("< run: " + Thread.currentThread().getName() + ": left synchronized block: " + w.toString());
						} else {
							SwingUtilities.invokeLater(w.getWork());
						}
					} catch (InterruptedException e) { 
						log.error("Interrupted while executing queue process.", e);
					} catch (InvocationTargetException e) {
						w.setThrowable(e.getTargetException());
						log.error("Got an error while executing queue process.", e);
					} finally {
						// Runs on every path so that a thread blocked in execute() is released
						// even when the handoff fails.
						w.done();// call this always
					}
				}
				if (log.isDebugEnabled())
					log.debug("< run: " + Thread.currentThread().getName() + ": finished loop cycle.");
			}
			if (log.isDebugEnabled())
				log.debug("< run: " + Thread.currentThread().getName() + ": leaving run method.");
		}

		synchronized WorkItemWrapper addRunnable(Runnable m) {
			WorkItemWrapper w = new WorkItemWrapper(m);
			queue.add(w);
			notify();
			return w;
		}

		synchronized boolean isRunning() {
			return running;
		}

		synchronized void setRunning(boolean r) {
			this.running = r;
			// Wakes the worker out of wait() so it re-checks the running flag.
			notify();
		}
	}

	/**
	 * Destroy the Worker Threads.
	 */
	void destroy() {
		if (log.isDebugEnabled())
			log.debug("destroy()");
		// The threads end after their current item; they are not joined here.
		asyncWorker.setRunning(false);
		syncWorker.setRunning(false);

	}

	/**
	 * Tostring method
	 */
	@Override
	public String toString() {
		if (null != asyncWorker && null != syncWorker)
			return "TGASwingUtilWorkerThreads: " + asyncWorker.getName() + "+" + syncWorker.getName();
		return "TGASwingUtilWorkerThreads";

	}

}
