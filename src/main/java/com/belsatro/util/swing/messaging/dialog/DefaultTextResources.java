package com.belsatro.util.swing.messaging.dialog;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Diese Klasse verwaltet das ResourceBundle mit den Texten für die Controls in den Dialogen.
 * Fehlt ein Schlüssel, wird er in Ausrufezeichen eingeschlossen zurückgegeben.
 * 
 */
public class DefaultTextResources
{

    private static final String BUNDLE_NAME = "com.belsatro.util.swing.messaging.dialog.textResources";//$NON-NLS-1$

    /**
     * Loaded once when the class initializes; a missing bundle makes the class fail to load.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private DefaultTextResources()
    {
    }

    /**
     * Never returns null and never throws for a missing key; for example a missing "foo" returns
     * "!foo!".
     */
    public static String getString(String key)
    {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
