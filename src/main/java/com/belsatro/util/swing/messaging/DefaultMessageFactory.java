/*
 * Builds Message objects from a message resource whose keys are a message key plus fixed suffixes
 * such as .type, .title, .body, .acceptLabel, .acceptLabel.mnemonic and .isSuppressableMessage.
 * assembleMessage picks default button labels from the .type value and then lets each label in the
 * resource replace its default. It reads mnemonics and the suppression flags and passes everything
 * to Message's full constructor. Key presence is checked through containsKey, which scans every
 * resource key for a prefix match.
 */
package com.belsatro.util.swing.messaging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

/**
 *
 * Implement the message factory via a message resource bundle using key/value pairs.
 	@see MessageResource
 */
public class DefaultMessageFactory implements MessageFactory
{
    // Pre-defined values for message control labels
    public static final String[] OK_CANCEL_ACTION_TEXTS = {"OK", "Abbrechen", null};
    /**
     * Each array has three slots, accept, deny and cancel, and serves as the label defaults that
     * assembleMessage copies.
     */
    public static final String[] OK_ACTION_TEXTS = {"OK", null, null};
    public static final String[] YES_NO_ACTION_TEXTS = {"Ja", "Nein", null};
    public static final String[] YES_NO_CANCEL_ACTION_TEXTS = {"Ja", "Nein", "Abbrechen"};

    // Constants used in the Message definitions.
    private static final String YES = "YES";
    private static final String NO = "NO";

    /**
     * Appended to a message key; a value of YES marks that message as suppressable.
     */
    private static final String isSuppressableMessageKey = ".isSuppressableMessage";
    private static final String isSuppressedMessageKey = ".isSuppressedMessage";

    /**
     * Assigned once in the constructor and used for every lookup.
     */
    private MessageResource messageResource = null;

    public DefaultMessageFactory(final String baseName)
	// Instatiate with a property set containing the messages.
    {
        messageResource = new DefaultMessageResource(baseName);
    }

    /**
     *	Create a Message based on the message set identified by the given key
     *	and the given arguments.
     */
	public Message createMessage(final String key)
    {
        return createMessage(key, null, null);
    }

    public Message createMessage(final String key, final Object[] parameters, final Throwable exception)
    {   
        return assembleMessage(key, parameters, exception);
    }

	private Message assembleMessage(final String key, final Object[] parameters, final Throwable exception)
	{
		// Slot 0 is accept, slot 1 is deny and slot 2 is cancel, matching the default label
		// arrays.
		String[] controlLabels = new String[3];
		String[] controlMnemonics = new String[3];
		final String	acceptLabelKey, denyLabelKey, cancelLabelKey, acceptMnemonicKey, denyMnemonicKey;
		final String	cancelMnemonicKey, typeKey, isSuppressableMessage, isSuppressedMessage;
		boolean	isSuppressable = false, isSuppressed = false;

		acceptLabelKey = key + ".acceptLabel";
		denyLabelKey = key + ".denyLabel";
		cancelLabelKey = key + ".cancelLabel";
		acceptMnemonicKey = acceptLabelKey + ".mnemonic";
		denyMnemonicKey = denyLabelKey + ".mnemonic";
		cancelMnemonicKey = cancelLabelKey + ".mnemonic";

    // The .type value picks the default labels and also becomes the Message type; when the key is
    // missing, getString yields "", which Message.setType ignores, so the message keeps its
    // DISPLAY default.
    typeKey = key + ".type";
		isSuppressableMessage = key + isSuppressableMessageKey;
		isSuppressedMessage = key + isSuppressedMessageKey;

		/* -- Label texts --- */
		if (containsKey(typeKey) && getString(typeKey).equalsIgnoreCase(Message.CHOICE))
		{
			// The defaults are copied, not assigned, so the overrides below never change the
			// shared static arrays. CHOICE gets Ja/Nein, CONFIRM or DISPLAY get OK only, and any
			// other or missing type gets OK/Abbrechen.
			System.arraycopy(YES_NO_ACTION_TEXTS, 0, controlLabels, 0, 3);
		}
		else if (containsKey(typeKey) && (getString(typeKey).equalsIgnoreCase(Message.CONFIRM)
            || getString(typeKey).equalsIgnoreCase(Message.DISPLAY)))
    {
      System.arraycopy(OK_ACTION_TEXTS, 0, controlLabels, 0, 3);
	  }
    else
    {
  		System.arraycopy(OK_CANCEL_ACTION_TEXTS, 0, controlLabels, 0, 3);
		}

		// A label found in the resource replaces its default. For key "save" with type CHOICE and
		// "save.acceptLabel=Speichern", the labels become {"Speichern", "Nein", null}.
		if (containsKey(acceptLabelKey))
		{
			controlLabels[0] = getString(acceptLabelKey);
		}
		if (containsKey(denyLabelKey))
		{
			controlLabels[1] = getString(denyLabelKey);
		}
		if (containsKey(cancelLabelKey))
		{
			controlLabels[2] = getString(cancelLabelKey);
		}

		/* -- Label Mnemonics */
		if (containsKey(acceptMnemonicKey))
		{
			// Mnemonics have no defaults, so a slot stays null when its key is absent.
			controlMnemonics[0] = getString(acceptMnemonicKey);
		}
		if (containsKey(denyMnemonicKey))
		{
			controlMnemonics[1] = getString(denyMnemonicKey);
		}
		if (containsKey(cancelMnemonicKey))
		{
			controlMnemonics[2] = getString(cancelMnemonicKey);
		}

		/* -- Suppressibility of the message --- */
		if (containsKey(isSuppressableMessage) && getString(isSuppressableMessage).equals(YES))
		{
			// This check is case-sensitive, and isSuppressed is read only for suppressable
			// messages; otherwise both flags stay false.
			isSuppressable = true;
			if (containsKey(isSuppressedMessage))
			{
				isSuppressed = getString(isSuppressedMessage).equals(YES) ? true : false;
			}
		}
			
		/* --- Assembling the message --- */
		return new Message
		(
			/* identifier */ key,
			/* type */ getString(typeKey),
			/* severity */ getString(key + ".severity"),
			/* titleText */ getString(key + ".title", parameters),
			/* bodyText */ getString(key + ".body", parameters),
			/* detailsText */ getString(key + ".details"),
			/* description */ getString(key + ".description"),
			/* exception */ exception,
			/* controlLabels */ controlLabels,
			/* controlMnemonics */ controlMnemonics,
			/* isSuppressable */ isSuppressable,
			/* isSuppressed */ isSuppressed
		);
	}

    /**
     *	Check whether the property set contains a key starting with the given key.
     *	If there is no such key the result is false, otherwise it's true.
     */
	public boolean containsKey(final String key)
	{
		// Prefix match: "sa" counts as present if any key starts with it, such as "save.title". A
		// null key gives false, and the scan stops at the first match.
		boolean	containsKey = false;
		Object	propertyKey;
		
		if (key != null)
		{
			final Enumeration 	enumeration = messageResource.getKeys();
			while (enumeration.hasMoreElements() && !containsKey)
			{
				propertyKey = enumeration.nextElement();
        containsKey = propertyKey.toString().startsWith(key) ? true : false;
			}
		}
		
		return containsKey;
	}

    private String getString(final String key)
  	{
		// Without parameters, the resource returns the text unformatted.
		return messageResource.getString(key, null);
	}

    private String getString(final String key, final Object[] parameters)
    {
    	// Parameters fill the text's {0}-style placeholders through the resource.
    	return messageResource.getString(key, parameters);
    }

	public Collection getSuppressableMessages()
	{
		final Collection	suppressableMessages = new ArrayList();
		Object	messageKey;
		String	message;

		// Collects the full ".isSuppressableMessage" keys whose value is YES in any case and whose
		// matching ".isSuppressedMessage" key is missing or NO.
		final Enumeration 	enumeration = messageResource.getKeys();
		while (enumeration.hasMoreElements())
		{
			messageKey = enumeration.nextElement();
			// A result greater than 0 requires at least one character before the suffix, and the
			// match ignores case.
			if (messageKey.toString().toLowerCase().indexOf(isSuppressableMessageKey.toLowerCase()) > 0)
			{
				message = messageResource.getString(messageKey.toString(),null);
				if (message.equalsIgnoreCase(YES))
				{
					// For example, "save.isSuppressableMessage" becomes "save" and then
					// "save.isSuppressedMessage".
					final StringBuffer 	suppressedKey = new StringBuffer(messageKey.toString().substring
                                                      (0, messageKey.toString().indexOf(isSuppressableMessageKey)));
					suppressedKey.append(isSuppressedMessageKey);
					if (!containsKey(suppressedKey.toString()))
					{
						// Adds the suppressable key itself, not the bare message key.
						suppressableMessages.add(messageKey);
					}
					else if (messageResource.getString(suppressedKey.toString(), null).equalsIgnoreCase(NO))
					{
						suppressableMessages.add(messageKey);
					}
				}
			}
		}

		return suppressableMessages;
	}
}
