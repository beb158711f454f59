package com.belsatro.util.swing.action;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/** 
 * <code>AbstractCommand</code> provides a default 
 * implementation of the
 * <code>Command</code>interface. Subclasses should do the following:
 * <ul>
 *  <li>use the <code>ONE_...</code>constants to specify the constraints of the
 *  command by using the <code>isArgumentValid(...)</code> methods.</li>
 *  <li>Implement <code>doExecute(Collection)</code> to do the real work.</li>
 *  <li>Implement <code>checkDeeply(Collection)</code> and, if needed, override
 *  <code>checkQuickly(Collection)</code>.</li>
 * </ul>
 */
public abstract class AbstractCommand implements Command {
	/**
	 * The count specifiers are distinct ints: NONE -1, ONE 1, ONE_OR_MORE 2, ONE_EXCLUSIVE 3,
	 * ONE_OR_MORE_EXCLUSIVE 4. isArgumentValid returns false for any other value.
	 */
	protected static final int NONE             = -1;
	protected static final int ONE              = 1;
	protected static final int ONE_OR_MORE      = AbstractCommand.ONE + AbstractCommand.ONE;
	protected static final int ONE_EXCLUSIVE    = ONE + ONE + ONE;
	protected static final int ONE_OR_MORE_EXCLUSIVE = AbstractCommand.ONE_OR_MORE
			+ AbstractCommand.ONE_OR_MORE;

	/**
	 * The key of this command.
	 */
	private String commandKey = null;
    /**
     * Optional fixed parameters of this command.
     */
    private String[] parameters = null;

	/**
	 * Check the arguments using {@link #checkQuickly(Collection)} and
	 * {@link #checkDeeply(Collection)} (if necessary). If any of these fail,
	 * this call returns immediately. Only if these methods succeed,
	 * {@link #doExecute(Collection)} is called to do the real work.
	 */
    public final void execute(Collection args) {
		// The quick check runs first; if either check returns false, doExecute is never reached.
		if (checkQuickly(args) == false)
			return;
		if (checkDeeply(args) == false)
			return;

		// finally - if we get here - the args have been validated
		doExecute(args);
	}

	/**
	 * Indicates, if the command is still available for a certain set of
	 * arguments.
	 * 
	 * This method implements a quick check, that should be used to decide
	 * whether a command is available. For example it is used to "grey out"
	 * menuitems if they are not available. It is advised to use the methods
	 * provided by this class for this check.
     *
     * By default this simply calls {@link #checkDeeply(Collection)}.
	 * 
	 * @param args a collection of Objects to use for checking the availability
	 * of this command. The Objects in the collection are typically 
	 * {@link com.belsatro.util.swing.state.ChangeTrackable} changeables and
	 * {@link com.belsatro.util.swing.state.Viewer}s.
	 * @return whether the command is available
	 * 
	 */
	public boolean checkQuickly(Collection args) {
	    // By default the quick and deep checks are identical; override this when the deep check is
	    // too costly for greying out menu items.
	    return checkDeeply(args);
	}
	
	/**
	 * This checks more deeply into the structure of the model of your application. 
	 * It mostly uses information that only the command type 
	 * can provide (apart from the standard tests provided below)
	 * 
	 * This check is not made until the user actually
	 * invokes the command and any feedback that the command cannot be executed
	 * must come from this test. Methods for providing such feedback are available
	 * from the Context.
	 * 
	 * @param args a collection of Objects to use for checking the availability
	 * of this command. The Objects in the collection are typically
	 * {@link com.belsatro.util.swing.state.ChangeTrackable} changeables and
	 * {@link com.belsatro.util.swing.state.Viewer}s.
	 * @return whether the command is available
	 * 
     * @see com.belsatro.util.swing.action.Context#informUserAboutCheckDeep(com.belsatro.util.swing.action.Command)
	 */
	public abstract boolean checkDeeply(Collection args);
	
	/**
	 * Executes the command
	 * 
	 * This method executes the command after the <code>check..</code> methods
	 * have been called an reported success.
	 *    
	 * @param args a collection of Objects for this command to use
	 * @see com.belsatro.util.swing.action.Context#informUserAboutCheckQuick(com.belsatro.util.swing.action.Command) 
	 * @see com.belsatro.util.swing.action.Context#informUserAboutCheckDeep(com.belsatro.util.swing.action.Command) 
	 */
	protected abstract void doExecute(Collection args);

	/**
	 * Counts the argument objects of a certain class, returning the number
	 * of successful matches
	 * 
	 * @param checkClass the class to which objects are to belong
	 * @param args the items under test
	 * @return the number of objects that match the class
	 */
	protected final int getClassCount(Class checkClass, Collection args) {
		// A null or empty collection counts as zero; null elements never match, because
		// isInstance(null) is false.
		if (args == null || args.size() < 1)
			return 0;
		Iterator itr = args.iterator();
		int returnValue = 0;
		while (itr.hasNext()) {
			if (checkClass.isInstance(itr.next()))
				++returnValue;
		}
		return returnValue;
	}

	/**
	 * Test if an argument collection satisfies the count constraint for
	 * instances of the requested class checkClass
	 * 
	 * @param countSpecifier selects if argument will be treated as ONE, ONE_OR_MORE etc.
	 * @param checkClass
	 *            the class the instances in the collection are checked against
	 * @param args
	 *            the collection of objects
	 * @return whether the constraint is satisfied
	 */
	protected final boolean isArgumentValid(int countSpecifier, Class checkClass,
			Collection args) {

		boolean resultValue = true;

		switch (countSpecifier) {
		
		// NONE: valid unless some non-null element is assignable to checkClass. Null elements are
		// ignored, so an empty collection or one holding only null passes.
		case NONE:
			// This command takes no arguments
			if ((args == null) || (args.isEmpty())) {
				resultValue = true;
			} 
		    else {
				resultValue = true;
				Iterator itr = args.iterator();
				while (itr.hasNext()) {
					Object testObject = itr.next();
					if (testObject == null)
						continue;
					else {
						Class readClass = testObject.getClass();
						if (checkClass.isAssignableFrom(readClass)) {
							resultValue = false;
							break;
						}

					}
				}
			}
			break;

		// ONE: becomes true at the first match, and a later different matching object sets it
		// false and stops. Only the last match is compared by identity, so [a, a] passes and [a,
		// b] fails.
		case ONE:
			// We need exactly one argument of the given class
			if ((args == null) || (args.isEmpty())) {
				resultValue = false;
			} 
		    else {
				resultValue = false;
				Iterator itr = args.iterator();
				Object foundInstance = null;
				while (itr.hasNext()) {
					Object testObject = itr.next();
					if (testObject == null)
						continue;
					else {
						Class readClass = testObject.getClass();
						if (foundInstance != testObject) {

							if (checkClass.isAssignableFrom(readClass)) {
								foundInstance = testObject;
								if (resultValue) {
									resultValue = false;
									break;
								} 
							    else {
									resultValue = true;
								}
							}
						}
					}
				}
			}
			break;

		// ONE_OR_MORE: stops with true at the first non-null element assignable to checkClass;
		// null elements are skipped, so only nulls give false.
		case ONE_OR_MORE:
			// We don't care how many there are as long as there are
			// some
			if ((args == null) || (args.isEmpty())) {
				resultValue = false;
			} 
		    else {
				resultValue = false;
				Iterator itr = args.iterator();
				while (itr.hasNext()) {
					Object testObject = itr.next();
					if (testObject == null)
						continue;
					else {
						Class readClass = testObject.getClass();
						resultValue = checkClass.isAssignableFrom(readClass);
						if (resultValue)
							break;
					}
				}
			}
			break;

		// ONE_EXCLUSIVE: the collection must hold exactly one element, non-null and assignable to
		// checkClass; [a, null] fails on size alone.
		case ONE_EXCLUSIVE:
			// There can be only one
			if ((args == null) || (args.size() != 1)) {
				resultValue = false;
			} 
		    else {
				Iterator itr = args.iterator();
				Object testObject = itr.next();
				if (testObject == null) {
					resultValue = false;
				}
				else {
					resultValue = checkClass.isAssignableFrom(testObject.getClass());
				}
			}
			break;

		// ONE_OR_MORE_EXCLUSIVE: every non-null element must be assignable to checkClass; null
		// elements are skipped, so only nulls give false, and the loop stops at the first mismatch.
		case ONE_OR_MORE_EXCLUSIVE:
			// All arguments must have the class but there must be at
			// least one
			if ((args == null) || (args.isEmpty())) {
				resultValue = false;
			} 
		    else {
				resultValue = false;
				Iterator itr = args.iterator();
				while (itr.hasNext()) {
					Object testObject = itr.next();
					if (testObject == null)
						continue;
					else {
						resultValue = checkClass.isAssignableFrom(testObject
								.getClass());
						if (!resultValue)
							break;
					}
				}
			}
			break;
				
		default:
			// This case is bad - we didn't understand the class restriction
			resultValue = false;
		}

		return resultValue;
	}

	/**
	 * Retrieves an AWT {@link java.awt.Component} from the given collection.
	 * If the collection is a {@link com.belsatro.util.swing.action.Context} the
	 * context is asked for an associated component.  Otherwise
	 * the collection is search for components. When first a Component is found
	 * it will be returned.
	 * @param args the collection to search for components
	 * @return an associated component
	 */
	protected Component getAssociatedComponent(Collection args) {
		if (args == null)
			return null;
		// A Context answers with its owner, and its elements are not searched.
		if (args instanceof Context)
			return ((Context) args).getOwner();
		else
			return (Component) getClassFromArguments(args, Component.class);
	}

	/**
	 * Retrieves the first {@link java.lang.Object} from the {@link
	 * java.util.Collection} of {@link java.lang.Object}s that has a class that
	 * matches the second parameter {@link java.lang.Class}.
	 * 
	 * @param args
	 *            a collection of objects
	 * @param checkClass
	 *            the Class to search for
	 * @return The first object that matches the class
	 */
	public static Object getClassFromArguments(Collection args, Class checkClass) {
			// Returns the first non-null element whose class is checkClass or a subclass of it.
			// Unlike getClassCount, args must not be null.
			Object testObject = null;
			Iterator iterator = args.iterator();
			while (iterator.hasNext()) {
				testObject = iterator.next();
				if (testObject != null) {
					if (checkClass.isAssignableFrom(testObject.getClass())) {
						return testObject;
					}
				}
			}

		return null;
	}

	/**
	 * Matches elements the same way as getClassFromArguments but collects every match, in
	 * iteration order, into a new list; the list is empty when nothing matches.
	 */
	public static Collection getClassesFromArguments(Collection args,
			Class checkClass) {
		Collection resultCollection = new ArrayList();
		Object testObject = null;
		Iterator iterator = args.iterator();
		while (iterator.hasNext()) {
			testObject = iterator.next();
			if (testObject != null) {
				if (checkClass.isAssignableFrom(testObject.getClass())) {
					resultCollection.add(testObject);
				}
			}
		}
		return resultCollection;
	}

	/**
	 * Returns the command key.
	 */
	public String getKey() {
		return commandKey;
	}
	/**
	 * Set the command key.
	 * @param key The new key.
	 */
    void setKey(String key) {
	  // Package-private, so only classes in this package assign command keys.
	  commandKey = key;
    }
	/**
	 * Uses the full class name of this class as a toString 
	 */
	public String toString() {
		return this.getClass().getName();
	}
    /**
     * States that this command is never checked.
     */
	public boolean isChecked(Collection args) {
		return false;
	}
    /**
     * Answers {@link Command#canExecute(Collection)} through {@link #checkQuickly(Collection)}.
     */
	public boolean canExecute(Collection args) {
		return checkQuickly(args);
	}
    /**
     * Answers {@link Command#isSelected(Collection)} through {@link #isChecked(Collection)}.
     */
	public boolean isSelected(Collection args) {
		return isChecked(args);
	}
    /**
     * States that this command is always available
     */
	public boolean isAvailable() {
		return true;
	}
    /**
     * Returns an optional collection of parameters that may
     * be set for this command in case this command has a 
     * fixed set of parameters.
     * @return the parameters for this command.
     */
    public String[] getCommandParameters() {
        return parameters;
    }
    /**
     * Sets an optional set of parameters for this command in case 
     * this command is a derivate of a basic command and expects
     * that some of the execution behaviour depends on the fixed 
     * parameters.
     * @param parameters the new parameters
     */
    public void setCommandParameters(String[] parameters) {
        this.parameters = parameters;
    }
    /**
     * This method returns the value of a parameter, or an
     * alternate value should either the named parameter does
     * not exist, not value has been set or this parameter 
     * cannot be converted to an integer value.
     * @param paramIndex the parameter index in the list of given parameters
     * @param defaultValue the alternate value to return
     * @return either the integer or the default
     */
    protected int getCommandParameterAsInt(int paramIndex, int defaultValue) {
        // A null array, an index out of range or negative, or unparsable text all give
        // defaultValue; "12" gives 12, and "12a" gives the default.
        if (parameters==null)
            return defaultValue;
        if (parameters.length<=paramIndex)
            return defaultValue;
        if (paramIndex<0)
            return defaultValue;
        try {
            return Integer.parseInt(parameters[paramIndex]);
        }
        catch(NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * This method returns the value of a parameter as a boolean, or an
     * alternate value should either the named parameter does
     * not exist or not value has been set.
     * @param paramIndex the parameter index in the list of given parameters
     * @param defaultValue the alternate value to return
     * @return either the boolean or the default
     */
    protected boolean getCommandParameterAsBoolean(int paramIndex, boolean defaultValue) {
        if (parameters==null)
            return defaultValue;
        if (parameters.length<=paramIndex)
            return defaultValue;
        if (paramIndex<0)
            return defaultValue;
        // Any present text other than "true", ignoring case, gives false rather than defaultValue;
        // the default applies only when the parameter is absent.
        return Boolean.valueOf(parameters[paramIndex]);
    }

    /**
     * This method returns the value of a parameter, or an
     * alternate value should either the named parameter does
     * not exist, not value has been set.
     * @param paramIndex the parameter index in the list of given parameters
     * @param defaultValue the alternate value to return
     * @return either the parameter or the default
     */
    protected String getCommandParameter(int paramIndex, String defaultValue) {
        if (parameters==null)
            return defaultValue;
        if (parameters.length<=paramIndex)
            return defaultValue;
        if (paramIndex<0)
            return defaultValue;
        // A null element in the array is returned as null, not as defaultValue.
        return parameters[paramIndex];
    }
}
