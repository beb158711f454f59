package com.belsatro.util.messaging;

import com.belsatro.util.swing.messaging.MessageEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents the result of a user interaction caused by a MessageEvent.
 * A set of key-value pairs
 */
public class MessageResult
{
	/** 
     * This is the constant for a boolean result that only interest
     * for example if something should be done or not.
     */
    public final static String BOOLEAN_DECISION  		= "BOOLEAN_DECISION";
    /** 
     * This is the constant for a result that can have more possibilities like not anymore
     * asking if it was no or if the operation should be cancelled. 
     */
    public final static String YES_NO_CANCEL_DECISION	= "YES_NO_CANCEL_DECISION";
    /**
     * These values are plain strings with no linked check, so any code that compares against them
     * must use exactly these texts.
     */
    public final static String YES_AFFIRMED			    = "YES_AFFIRMED";
    public final static String NO_AFFIRMED			    = "NO_AFFIRMED";
    public final static String CANCEL_AFFIRMED		    = "CANCEL_AFFIRMED";
    public final static String STANDARD_INPUT_STRING    = "STANDARD_INPUT_STRING";
	
    /**
     * Storage for the result
     */
	private Map results = null;
	
	/**
	 * The MessageEvent that belongs to this MessageResult
	 */
	private MessageEvent messageEvent = null;
	
    /**
     * Creates a MessageResult that stores all results given by a MessageListener.
     * The user can iterate over the results and get each result as a Object.
     * 
     * @param associatedMessageEvent the associated MessageEvent that caused this MessageResult
     */
	public MessageResult(MessageEvent associatedMessageEvent){
	    setMessageEvent(associatedMessageEvent);
	}
        
    /**
     * Add a new MessageHandler result object which is identified by the given key 
     * 
     * @param resultIdentifier	This key is used to be able to identify the MessageHandler result generated
     * @param result		the result itself returned by this MessageHandler
     */
    public void addResult(Object resultIdentifier, Object result){
    	getResults().put(resultIdentifier, result);
    }
    
    /**
     * Get the result Object of a MessageHandler identified by the given key
     * 
     * @param resultIdentifier	the identifier to identify the wanted result
	 * @return					the found result, null if not found
     */
    public Object get(Object resultIdentifier){
		return getResults().get(resultIdentifier);
    }
    
    /**
     * Returns false when the entry is missing, null, not a Boolean, or Boolean false.
     */
    public boolean getBoolean(Object resultIdentifier){
		Object result = getResults().get(resultIdentifier);
        return null != result && result instanceof Boolean && ((Boolean)result).booleanValue();
    }
    
    /**
     * Returns the resultMap.
     * @return the results Map
     */
    private Map getResults(){
        // The map is created only when first needed, so a result that never receives entries
        // allocates no map.
        if (results == null)
            results = new HashMap();
        
        return results;
    }
    
    /**
     * This method returns true if the result storage of this MessageResult does contain a result
     * associated to the resultIdentifier, else false will be returned.
     * @param resultIdentifier	the identifier of the result searched for
     * @return					true if and only if the resultIdentifier exist in the result storage
     * @see #getResults()
     */
    public boolean containsKey(Object resultIdentifier) {
        return getResults().containsKey(resultIdentifier);
    }
    
    /**
     * This method returns true if and only if there does not exist any result in the result storage for
     * current MessageResult. This is the case if results were never added to this MessageResult and
     * thus, no result could be found by methods like containsKey(), get() or a resultIterator.
     * @return	true if no results are associated to this MessageResult "getResults()"
     */
    public boolean isEmpty() {
        // This checks the field first, so asking whether the result is empty does not create the
        // map.
        return ((results == null) || getResults().isEmpty());
    }
    
    
    public Iterator getResultKeys(){
        return getResults().keySet().iterator();
    }
    
    public Object removeResult(Object resultIdentifier) {
        // Returns early so that a removal on a never-filled result does not create a map.
        if (results == null)
            return null;
        
        return getResults().remove(resultIdentifier);
    }
    
    /**
     * This clears the map and drops the event link before the object is collected. It does not
     * change anything visible, because no other reference to the object remains at that point.
     */
    protected void finalize() throws Throwable
    {
        if (!isEmpty())
            getResults().clear();
       
        results = null;
        
        setMessageEvent(null);
        
        super.finalize();
    }
    
    public MessageEvent getMessageEvent() {
        return messageEvent;
    }

    /**
     * @param newMessageEvent the MessageEvent associated with this result
     */
    private void setMessageEvent(MessageEvent newMessageEvent) {
        this.messageEvent = newMessageEvent;
    }
    
    public String toString(){
        String description = "---- MessageResult:\n";
        
        if (results == null || results.isEmpty())
            description += "no stored results.";
        else {
            Iterator it = getResultKeys();
            Object key = null;

            int resultNumber=1;
            
            while (it.hasNext()) {
                key = it.next();
                // Results are numbered from 1 in the map's iteration order, which a HashMap does
                // not keep stable. A line reads, for example, "Result #1 Key: YES_AFFIRMED Value:
                // true".
                description = description+"Result #"+(resultNumber++)+" Key: "+key+" Value: "+get(key) + "\n";
            }
        }
        
        return description;
    }    
}
