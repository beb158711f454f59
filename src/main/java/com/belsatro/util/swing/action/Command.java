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
    public void execute( Collection context );

    /**
     * Sometimes there is need to check the status of the command, quickly. 
     * This method is intended to do that.
     * 
     * @param context
     */
    public boolean checkQuickly( Collection context );
    
    /**
     * The key for getting the text.
     */
    public String getKey();
    
    /**
     * To get the checkbox state.
     * 
     * @param context
     * @return True/False
     */
    public boolean isChecked(final Collection context);
    
    /**
     * To check if this command is available for the user.
     * 
     * @return True/False
     */
    public boolean isAvailable();
    
    /**
     * Get Command Parameters
     * 
     * @return Command Parameters
     */
    public String[] getCommandParameters();
}
