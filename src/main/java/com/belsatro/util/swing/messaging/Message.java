package com.belsatro.util.swing.messaging;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/**
 * Message is used to hold several texts and
 * labels that make up a message. For example,
 * a confirmation message has a body text, an error
 * message may have a special details text in addition,
 * etc. 
 */
public class Message 
{
	//--- Message types
	public static final String DISPLAY = "DISPLAY";
	public static final String CONFIRM = "CONFIRM";
	public static final String CHOICE = "CHOICE";
	public static final String INPUT = "INPUT";
	public static final String HIDDEN_INPUT = "HIDDEN_INPUT";

	//--- Message severities
	public static final String NOTICE = "NOTICE";
    public static final String INFO = "INFO";
	public static final String WARNING = "WARNING";
	public static final String ERROR = "ERROR";

	/** Convenient values */
	public static final String NO = "NO";
	public static final String YES = "YES";

	/** A unique identifier of this message */
	private String identifier = "";
	private String description = "";
	/** Type of message: DISPLAY, CONFIRM, CHOICE, etc. */
	private String type = DISPLAY;
	// Severity of message: INFO, WARNING, ERROR
	private String severity = INFO;
	// The main text of this message
	private String titleText;
	// The additional text describing this message
	private String bodyText;
	// Additional text describing this message in more detail for a user who wishes more details
	private String detailsText;
	// Labels to insert into the labels of the message's controls, if required
	private String[] controlLabels;
	// Mnemonics for message controls (for messages with multiple controls, e.g. CHOICE).
	private String[] controlMnemonics;
	private Throwable exception;
	//--- Flag signalling whether this message can be suppressed
	private boolean isSuppressable;
	//--- Flag signalling whether this message is suppressed
	private boolean isSuppressed;

	/**
	 * Instantiate a new DefaultMessage with the given properties.
	 */
	public Message(final String identifier, final String type, final String severity, final String titleText, 
                 final String bodyText, final String detailsText, final Throwable exception, final String[] controlLabels)
	{
		// Unknown type or severity values are ignored, so the "" a missing bundle key yields keeps
		// DISPLAY and INFO. A null type or severity throws NullPointerException.
		setType(type);
		setSeverity(severity);
		setIdentifier(identifier);
		setTitleText(titleText);
		setBodyText(bodyText);
		setDetailsText(detailsText);
		setException(exception);
		// Falls back to Ok/Cancel when the labels are null or every entry is null or empty.
		if (controlLabels != null && controlTextsNotEmpty(controlLabels))
		{
			setControlLabels(controlLabels);
    }
		else
		{
			setControlLabels(new String[] { "Ok", "Cancel", null });
    }
	}

	/**
	 * Instantiate a new DefaultMessage with the given properties.
	 */
	public Message	(
					final String identifier,
					final String type,
					final String severity,
					final String titleText, 
					final String bodyText,
					final String detailsText,
					final String description,
					final Throwable exception,
					final String[] controlLabels,
					final boolean isSuppressable,
					final boolean isSuppressed
					)
	{
		/* use the constructor above */
		this(identifier, type, severity, titleText, bodyText, detailsText, exception, controlLabels);

		// set all other properties that are not within the above constructor
		this.isSuppressable = isSuppressable;
		this.isSuppressed = isSuppressed;
		this.description = description;
	}

	/**
	 * Instantiate a new DefaultMessage with the given properties.
	 */
	public Message	(
					final String identifier,
					final String type,
					final String severity,
					final String titleText, 
					final String bodyText,
					final String detailsText,
					final String description,
					final Throwable exception,
					final String[] controlLabels,
					final String[] controlMnemonics,
					final boolean isSuppressable,
					final boolean isSuppressed
					)
	{
		this(identifier, type, severity, titleText, bodyText, detailsText, description, exception, controlLabels, isSuppressable, isSuppressed);
		// Only this constructor sets mnemonics; the other constructors leave them null.
		this.controlMnemonics = controlMnemonics;
	}

  public String getBodyText()
	{
		return bodyText;
	}

	/**
	 * Returns the internal array, so changes by the caller affect this message.
	 */
	public String[] getControlLabels()
	{
		return controlLabels;
	}

  public String[] getControlMnemonics()
	{
		return controlMnemonics;
	}

	/**
	 * A set exception takes precedence: its stack trace is returned and detailsText is ignored.
	 */
	public String getDetailsText()
	{
		if (null != exception)
		{
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final PrintWriter pout = new PrintWriter(out);
			exception.printStackTrace(pout);
			pout.close();
			return out.toString();
		}
		
		return detailsText;
	}

	public String getTitleText()
	{
		return titleText;
	}

	public String getDescription()
	{
		return description;
	}
	
	public void setBodyText(final String newBodyText)
	{
		bodyText = newBodyText;
	}

	public void setControlLabels(final String[] newControlLabels)
	{
		controlLabels = newControlLabels;
	}

	public void setDetailsText(final String newDetailsText)
	{
		detailsText = newDetailsText;
	}

	public void setTitleText(final String newTitleText)
	{
		titleText = newTitleText;
	}

    // ================================================================================================================================
	/**
	 * Accessor  for the type property.
	 *
	 * @return String
	 */
	public String getType()
	{
		return type;
	}
    
	/**
	 * @return String
	 */
	public String getSeverity()
	{
		return severity;
	}

    // ================================================================================================================================
  // Return 'true' iff the type is one of the valid type values, otherwise 'false'.
	private boolean isValidType(final String type)
    {
        // Case-sensitive, so "choice" is rejected even though DefaultMessageFactory matches type
        // names ignoring case.
        if (type.equals(CHOICE)) return true;
        if (type.equals(DISPLAY)) return true;
        if (type.equals(CONFIRM)) return true;
        if (type.equals(INPUT)) return true;
        if (type.equals(HIDDEN_INPUT)) return true;
		
        return false;
    }

	// Invalid type is ignored.
    public void setType(final String newType)
    {
        if (isValidType(newType))
        {
            type = newType;
        }
    }

    // ================================================================================================================================
  // Return 'true' iff the severity is one of the valid severity values, otherwise 'false'.
	private boolean isValidSeverity(final String severity)
    {
        // Only INFO, WARNING and ERROR are accepted, compared case-sensitively.
        if (severity.equals(INFO)) return true;
        if (severity.equals(WARNING)) return true;
        if (severity.equals(ERROR)) return true;
		
        return false;
    }

	// Invalid severity is ignored.
    public void setSeverity(final String s)
    {
        if (isValidSeverity(s))
        {
            severity = s;
        }
    }

    /**
	 * Accessor  for the identifier property.
	 *
	 * @return A  unique message identifier 
	 */
	public String getIdentifier()
	{
		return identifier;
	}

	/**
	 * Setter  for the identifier property.
	 *
	 */
	public void setIdentifier(final String newIdentifier)
	{
		identifier = newIdentifier;
	}

	//-------------------------------------------------------

	private boolean controlTextsNotEmpty(final String[] texts)
	{
		// True if at least one label is non-null and non-empty; a null array gives false.
		if (null != texts)
		{
			for (int i = 0; i < texts.length; i++)
			{
				if (null != texts[i] && !texts[i].equals(""))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Set the exception for the message.
	 *
	 * @param newException
	 */
	public void setException(final Throwable newException)
	{
		exception = newException;
	}

	/**
	 * Method isSuppressable.
	 * @return boolean
	 */
	public boolean isSuppressable()
	{
		return isSuppressable;
	}

	/**
	 * Method isSuppressed.
	 * @return boolean
	 */
	public boolean isSuppressed()
	{
		return isSuppressed;
	}

	/** 
	 * Return a representation of this object as a string. 
	 */
	public String toString()
	{
		final StringBuffer	result = new StringBuffer();

		// The header reads, for example, "----- Message (CHOICE,INFO,NON-SUPPRESSABLE) save", with
		// ",SUPPRESSED" added when set.
		result.append("----- Message (").
			append(type).append(",").
			append(severity).append(isSuppressable ? "," : "," + "NON-").append("SUPPRESSABLE").
			append(isSuppressed ? "," + "SUPPRESSED" : "").append(") ").append(identifier).
			append("\nTitle: ").append(titleText).
			append("\n\n").append(bodyText).
			append("\nDetails: >>\n  ").append(detailsText).append("\nCaused by: ").append(exception).
      append("\n----\n");

		/* control labels */
		if (null != controlLabels)
		{
			result.append("[");
      // Labels are joined with "|", e.g. "[OK|Abbrechen|null]"; null slots print as "null".
      for (int i = 0; i < controlLabels.length; i++)
			{
				result.append(controlLabels[i]);
				if (i < controlLabels.length - 1)
				{
					result.append("|");
        }
      }
			result.append("]\n");
		}

		/* return result to callee */
		return result.toString();
	}
}
