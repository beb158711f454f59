/*
 * Wraps a Message in an AWT event and creates a MessageResult for it at construction, so each
 * event has its own result object. The event id is one above AWTEvent.RESERVED_ID_MAX, outside the
 * range AWT reserves. getID subtracts RESERVED_ID_MAX, so callers see 1 and not the raw id.
 */
package com.belsatro.util.swing.messaging;

import java.awt.AWTEvent;

public class MessageEvent extends AWTEvent
{
	private static final long serialVersionUID=1l;
	/**
	 * Passed to the AWTEvent constructor as the raw id.
	 */
	public final static int ID=AWTEvent.RESERVED_ID_MAX+1;
	private Message messageToDisplay = null;
	private MessageResult messageResult = null;
	
	/**
	 * Create a new MessageEvent with the given source and the corresponding message.
	 * @param	source
	 * @param	message
	 */
	public MessageEvent(Object source,Message message)
	{
		super(source,ID);
    
		this.setMessage(message);
    // The result gets a reference back to this event and is built after the message is set.
    this.setMessageResult(new MessageResult(this));
	}
  
  /*-----------------------------------------------------------------------------------
   * Access Methods
   *-----------------------------------------------------------------------------------
   */
  public Message getMessage()
  {
    return messageToDisplay;
  }
  
	private void setMessage(Message message)
	{
		messageToDisplay = message;
	}
  
  public MessageResult getMessageResult()
  {
    return messageResult;
  }

	private void setMessageResult(MessageResult messageResult)
  {
    this.messageResult = messageResult;
  }

  /*-----------------------------------------------------------------------------------
   * Public Methods
   *-----------------------------------------------------------------------------------
   */
  /* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer result = new StringBuffer();

		result.append("---- ").append("MessageEvent:\n");
		result.append(messageToDisplay.toString()).append("\n");
    // The null check covers a result that is absent.
    result.append(messageResult == null ? "No result." : messageResult.toString()).append("\n");
		return result.toString();
	}
  /*-----------------------------------------------------------------------------------
   * ID 
   *-----------------------------------------------------------------------------------
   */
	public int getID() // override
	{
		// RESERVED_ID_MAX + 1 minus RESERVED_ID_MAX gives 1, so every caller of getID sees 1.
		return super.getID()-RESERVED_ID_MAX;
	}
}
