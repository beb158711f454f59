package com.belsatro.util.messaging;

import java.util.Enumeration;

/**
 * This interface need to be implemented by all classes, that manage MessageObjects and provide
 * access to them.
 **/
public interface MessageResource
{
	/**
	 * Get the string for the given key from this resource.
	 * 
	 * @param key			the keyString the Message is searched for
	 * @param parameters 	the parameters that needs to be filled into the Messages Body and Cancel Message/Label where 
	 * 						the corresponding array order is given by {x} where x is the index in the parameter array.
	 * 					
	 * @return	the found message
	 */	
	 public String getString(String key, Object[] parameters);
	 
	 /**
	  * The getKeys method provides access to all keys available from this resource.
	  * 
	  * @return an Enumeration of all available keys
	  */
	 public Enumeration getKeys();
}
