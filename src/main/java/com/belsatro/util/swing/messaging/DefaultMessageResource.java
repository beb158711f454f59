/*
 * Serves message texts from a ResourceBundle loaded once by name for the default locale. getString
 * returns "" instead of throwing for a missing key and applies MessageFormat only when arguments
 * are given. Equality and hash code depend only on the bundle name, ignoring case.
 */
package com.belsatro.util.swing.messaging;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *
 * Default implementation of a messageResource through a Resource bundle.
 * 	
 */
public class DefaultMessageResource implements MessageResource
{
	private ResourceBundle	resourceBundle = null;
	private String	bundleName = null;

	public DefaultMessageResource(final String bundleName)
	{
		setBundleName(bundleName);
		// getBundle throws MissingResourceException when no bundle is found, so construction
		// fails.
		resourceBundle = ResourceBundle.getBundle(bundleName);
	}

	public String getBundleName()
	{
		return bundleName;
	}

	private void setBundleName(final String newBundleName)
	{
		bundleName = newBundleName;
	}

	public boolean equals(final Object other)
	{
		if (other instanceof DefaultMessageResource)
		{
			// Compares bundle names ignoring case; bundle contents are not compared.
			return (getBundleName().equalsIgnoreCase((((DefaultMessageResource)other).getBundleName())));
		}
		else
		{
			return false;
		}
	}

	/**
	 * Matches equals: bundle names that differ only in case give the same hash code.
	 */
	public int hashCode()
	{
		return getBundleName().toLowerCase(Locale.ROOT).hashCode();
	}

    public String getString(final String key, final Object args[])
    {
        try
        {
            // With null args the raw text is returned, so a literal "{0}" stays as written; with
            // args, MessageFormat also treats single quotes specially.
            return (args == null) ? resourceBundle.getString(key) : MessageFormat.format(resourceBundle.getString(key), args);
        }
        catch (MissingResourceException mre)
        {
            // A missing key and an empty value both give "", so callers who need the difference
            // use containsKey.
            return "";
        }
    }

    /**
     * Tests one exact key, unlike the prefix match in DefaultMessageFactory.containsKey.
     */
    public boolean containsKey(final String key)
    {
        try
        {
            resourceBundle.getString(key);
        }
        catch (MissingResourceException mre)
        {
            return false;
        }

        return true;
    }
   
    @SuppressWarnings("unchecked")
    public Enumeration getKeys()
    {
    	// ResourceBundle.getKeys also lists the keys of parent bundles.
    	return resourceBundle.getKeys();
    }
}
