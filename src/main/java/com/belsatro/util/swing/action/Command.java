package com.belsatro.util.swing.action;

import java.util.Collection;

/**
 * A simple command object.
 */
public interface Command
{
    /** The method executing this command
     *
     * @param context Additional parameters
     * 
     * @see Context
     */
    public void execute( Collection<Object> context );

    /**
     * Tells whether this command can be executed with the given arguments, e.g. to enable
     * or disable the actions that run it.
     * 
     * @param context
     */
    public boolean canExecute( Collection<Object> context );
    
    /**
     * To get the checkbox state.
     * 
     * @param context
     * @return True/False
     */
    public boolean isSelected( Collection<Object> context );
    
    /**
     * To check if this command is available for the user.
     * 
     * @return True/False
     */
    public boolean isAvailable();
}
