package com.belsatro.util.swing.messaging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * MessageResult is a simple way to get data back from a performed displayMessage() call.
 * The {@link MessageListener} has to set those result values while the time of 
 * editing a Messages is over. The {@link MessageManager} will receive this result object.
 * 
 *
 */
public class MessageResult {
	
	/**
	 * Standard keys for addResult and get, shared between listeners and callers.
	 */
	public static final String BOOLEAN_DECISION = "BOOLEAN_DECISION";
	public static final String YES_NO_CANCEL_DECISION = "YES_NO_CANCEL_DECISION";
	public static final String YES_AFFIRMED = "YES_AFFIRMED";
	public static final String NO_AFFIRMED = "NO_AFFIRMED";
	public static final String CANCEL_AFFIRMED = "CANCEL_AFFIRMED";
	public static final String STANDARD_INPUT_STRING = "STANDARD_INPUT_STRING";
	
	/**
	 * Created lazily by getResults; null means nothing has been stored yet.
	 */
	private Map results = null;
	
	private MessageEvent messageEvent = null;

	public MessageResult(MessageEvent messageEvent) {
		setMessageEvent(messageEvent);
	}
	
	public void addResult(Object pKey, Object pValue){
		getResults().put(pKey, pValue);
	}
	
	public Object get(Object key){
		return getResults().get(key);
	}
	
	public boolean getBoolean(Object key){
		Object o = getResults().get(key);
		// A missing key and a non-Boolean value both read as false.
		if (null != o && o instanceof Boolean)
			return ((Boolean) o).booleanValue();
		return false;	
	}
	
	private Map getResults(){
		if (results == null) {
			results = new HashMap();
		}
		return results;
	}
	
	public boolean containsKey(Object pKey){
		return getResults().containsKey(pKey);
	}
	
	public boolean isEmpty(){
		// Checks the field first so that asking does not allocate the map.
		return results == null || getResults().isEmpty(); 
	}
	
	public Iterator getResultKeys(){
		return getResults().keySet().iterator();
	}
	
	/**
	 * Removes the content identified with the given key from the 
	 * MessageResult and returns it.
	 * 
	 * @param pKey 
	 * @return
	 */
	public Object removeResult(Object pKey){
		// Returns early so the map is not created just to remove from it.
		if (results == null) {
			return null;
		}
		return getResults().remove(pKey);
	}
	
	protected void finalize() throws Throwable {
	    // Drops the stored values and the event reference when the object is collected.
	    if (!isEmpty())
	        getResults().clear();
	    results = null;
	    setMessageEvent(null);
	    super.finalize();
	}

    public MessageEvent getMessageEvent() {
        return messageEvent;
    }

    private void setMessageEvent(MessageEvent messageEvent) {
        this.messageEvent = messageEvent;
    }
    
    public String toString() {
    	String result = "---- MessageResult:\n";
    	if (this.results != null && !this.results.isEmpty()) {
    		int count = 1;
    		for (  Iterator iter = getResultKeys();iter.hasNext(); ) {
    			Object key = iter.next();
    			// Numbering follows HashMap iteration order, which is not insertion order.
    			result += "Result #" + count++ + " Key: " + key + " Value: " + get(key) +"\n";
    		}
    	} else {
    		result += "no stored results.";
    	}
    	return result;
    }
}
