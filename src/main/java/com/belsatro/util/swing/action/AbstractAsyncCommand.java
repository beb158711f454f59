package com.belsatro.util.swing.action;

import com.belsatro.util.progress.Progress;
import com.belsatro.util.progress.ProgressEvent;
import com.belsatro.util.progress.ProgressManager;
import com.belsatro.util.progress.ProgressSource;
import com.belsatro.util.swing.PendingOperations;
import com.belsatro.util.swing.SwingWorker;

import java.lang.reflect.Constructor;
import java.util.Collection;

/**
 * This class represents a command, which is suited for asynchronous processing.
 * <p>
 * The catch for extenders is, that some methods are called on the swing event
 * thread instead of the worker thread. Some methods inherited from Command like
 * {@link AbstractCommand#getKey()} can be called on arbitrary threads.
 * <p>
 * To use this class, extend it and fill out the abstract methods.
 * <p>
 * The command is then run automatically on an asynchronous thread:
 * {@link #construct(Collection, com.belsatro.util.progress.ProgressSource)} is
 * executed on the worker thread.
 */
public abstract class AbstractAsyncCommand extends AbstractCommand {

	/**
	 * Key under which running workers are registered with PendingOperations, from start of
	 * construct until finished has run.
	 */
	public static final String CONTEXT_KEY = "commands.async";

	/**
	 * A counter for identifying in the background thread
	 */
	private static int executionCounter = 0;

	/**
	 * When null, each execution uses the default progress listener; otherwise this class name is
	 * loaded reflectively on every execution.
	 */
	private static String listenerClass = null;

	public static void setListenerClass(String className) {
		listenerClass = className;
	}

	/**
	 * Calls {@link #doPrepare(Collection)} on the current thread. Then another
	 * thread is spawned and {@link #construct(Collection, ProgressSource)} is
	 * called on that thread, and {@link #finished(Collection, Object)}
	 * afterwards.
	 */
	public final void doExecute(Collection args) {
	  // doPrepare runs on the calling thread before the worker exists, so state it sets is in
	  // place before construct reads it.
	  doPrepare(args);
	  new CommandSwingWorker(args).start();
	}
	
	/**
	 * Called in {@link #doExecute(Collection)} to give a chance of preparation
	 * before {@link #construct(Collection, ProgressSource)} is called on
	 * asynchronous thread.
	 * 
	 * @param args the arguments that were provided for {@link AbstractAsyncCommand#doExecute(Collection)}
	 */
	protected void doPrepare(Collection args) {
		// Empty as default so there is no need to overwrite this method if it is not required.
	}
	
	/**
	 * Executes the command on a worker thread and blocks the current thread
	 * until that thread has ended.
	 * 
	 * @param args The arguments
	 */
	public final void doExecuteSynchronously(final Collection args) {
		CommandSwingWorker worker = new CommandSwingWorker(args);
		worker.start();
		try {
			// An interrupt of the waiting thread only ends the wait early; the worker keeps
			// running.
			worker.join();
		}
		catch (InterruptedException e) {
			// continue
		}
	}

	public final void executeSynchronously(final Collection args) {
		if (checkQuickly(args) == false)
			return;
		if (checkDeeply(args) == false)
			return;

		// Checks, construct and finished all run on the calling thread; the stub progress source
		// cannot cancel, and its cancel and abort do nothing.
		Object o = construct(args, new ProgressSource() {

			public String getProgressSourceName() {
				return "foo";
			}

			public Progress getProgress() {
				return new Progress();
			}

			public boolean canCancel() {
				return false;
			}

			public void cancel() {
			}
			
			public void abort() {
			}
		});

		finished(args, o);
	}

	/**
	 * @return true if this command can be cancelled
	 */
	public abstract boolean canCancel();

	/**
	 * Called on the worker thread. This is the method, that does the
	 * execution of the command, albeit indirectly. Re-implement this method in
	 * subclasses to execute your code. <br>
	 * The result of this method will be passed to
	 * {@link #finished(Collection, Object)}, where you can use it to update your
	 * model.
	 * 
	 * @param args
	 *            the arguments for the command.
	 * @param source
	 *            can be used to retrieve the progress. For example to tell the
	 *            progress before (and during) a heavy computational operation
	 * 
	 * @see #finished(Collection,Object)
	 * @return the result of the computation
	 */
	public abstract Object construct(Collection args, ProgressSource source);

	/**
	 * This is called after
	 * {@link #construct(Collection, ProgressSource)} returns.
	 * 
	 * 
	 * @param args the arguments for the command
	 * @param o whatever {@link #construct(Collection, ProgressSource)} returned.
	 * 
	 * @see #construct(Collection, ProgressSource)
	 */
	public abstract void finished(Collection args, Object o);

	/**
	 * Get the name of this progress source. This will be used to describe the
	 * current progress etc.
	 * 
	 * @return the name of this progress source
	 */
	public abstract String getProgressSourceName();

	/**
	 * This information is used to display the approximate state of the
	 * completion of an action. Implementors may calculate that number based on
	 * the given args.
	 * <p>
	 * If progress information is irrelevant to the caller, just return
	 * <code>0</code>. A number less than <code>2</code> will inhibit
	 * spawning the progress listener.
	 * 
	 * @param args the arguments for this command
	 * @return the number of steps this method will go through.
	 */
	public abstract int getStepCount(Collection args);

	public class CommandSwingWorker extends SwingWorker implements ProgressSource {

		private Collection args;
		private Progress progress;
		private boolean  inProgress = true;

		public CommandSwingWorker(Collection args) {
			// Each worker takes the next value of the shared counter, so thread names differ
			// between executions, for example "(0)" and then "(1)" after the command's class name.
			super("AsyncCommand: " + AbstractAsyncCommand.this.toString() + "(" + executionCounter++ + ")"); 
			this.args = args;
		}

		public Object construct() {
			// Progress runs from 0 to the step count, and the worker is its source, so listeners
			// can cancel through it.
			progress = new Progress(0, getStepCount(args), 0, getProgressSourceName(), true, this);
			// Only two or more steps spawn a listener; 0 or 1 skips progress display, as
			// documented on getStepCount.
			if(getStepCount(args) > 1) {
				if(listenerClass == null) {
				  new com.belsatro.util.progress.BlueLineProgressEventListener(this);
				}
				else try {
					// The configured class needs a public constructor taking a ProgressSource; an
					// exception from the lookup or the call prints a trace and falls back to the
					// default listener.
					Class lc = Class.forName(listenerClass);
					Constructor c = lc.getConstructor(new Class[] {ProgressSource.class});
					c.newInstance(new Object[]{this});
				} catch (Exception e) {
					e.printStackTrace();
				  new com.belsatro.util.progress.BlueLineProgressEventListener(this);
				}
			}
			
			// fire the start event
			ProgressManager.getInstance().fireProgressEvent(new ProgressEvent(this, "statusChanged", "inProgress"));
			// Registered before construct starts and removed only after the subclass's finished
			// callback, so the operation counts as pending for the whole run.
			PendingOperations.getInstance(CONTEXT_KEY).started(this);
			Object returnValue = AbstractAsyncCommand.this.construct(args, this);
			// cancel and abort clear inProgress, so no "finished" event follows a "cancelled" or
			// "aborted" one.
			if(inProgress)
				ProgressManager.getInstance().fireProgressEvent(new ProgressEvent(this, "statusChanged", "finished"));
			return returnValue;
		}

		public void finished() {
			// getValue returns whatever construct returned.
			AbstractAsyncCommand.this.finished(args, getValue());
			PendingOperations.getInstance(CONTEXT_KEY).finished(this);
		}

		/**
		 * @see com.belsatro.util.progress.ProgressSource#canCancel()
		 */
		public boolean canCancel() {
			return AbstractAsyncCommand.this.canCancel();
		}

		/**
		 * @see com.belsatro.util.progress.ProgressSource#cancel()
		 */
		public void cancel() {
			// Cleared before the event fires, so the worker never also reports "finished".
			this.inProgress = false;
			ProgressManager.getInstance().fireProgressEvent(new ProgressEvent(this, "statusChanged", "cancelled"));
			this.progress.setCancelled(true);
		}

		/**
		 * @see com.belsatro.util.progress.ProgressSource#getProgress()
		 */
		public Progress getProgress() {
			return progress;
		}

		/**
		 * @see com.belsatro.util.progress.ProgressSource#getProgressSourceName()
		 */
		public String getProgressSourceName() {
			return AbstractAsyncCommand.this.getProgressSourceName();
		}

		/**
		 * 
		 * @see com.belsatro.util.progress.ProgressSource#abort()
		 */
		public void abort() {
			this.inProgress = false;
			ProgressManager.getInstance().fireProgressEvent(new ProgressEvent(this, "statusChanged", "aborted"));
		}
	}
}
