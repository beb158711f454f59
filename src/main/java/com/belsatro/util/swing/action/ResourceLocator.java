package com.belsatro.util.swing.action;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Finds every URL for a resource name across several class loaders, trying language-specific
 * variants before the plain name.
 */
public class ResourceLocator
{
	/**
	 * The ResourceIterator
	 * <p>
	 * Collects all resources matching the following names, in this order:
	 * <ol><li>
	 * [trimmed name]_[language].[file extension], where
	 * <pre>
	 * trimmed name:
	 * 		name possibly without any file extension, e.g. foo.jpg becomes foo
	 * language:
	 * 		the language given by the passed Locale object, then the language of the preferred
	 * 		locale if it differs; without a passed Locale only the preferred locale is used
	 * file extension:
	 * 		the last file extension in name is used again, e.g. foo.nofile.jpg becomes foo.nofile_de.jpg
	 * </pre>
	 * Note: if the passed name doesn't have a .[file extension] then '_[language]' will just be appended. 
	 * </li><li>
	 * The name as is.
	 * </li></ol>
	 * Each name is looked up in the system class loader, the context class loader, the class loader of
	 * {@link ResourceLocator} and all additional lookup class loaders.
	 */
	private static final class ResourceIterator implements Iterator <URL>
	{

		/**
		 * Filled in the constructor, so loaders added later do not affect an existing iterator.
		 */
		private Iterator <URL> allResources = null;

		private ResourceIterator (final String name, final Locale locale)
		{
			initialize(name, locale);			
		}

		/**
		 * Retrieve all matching resources given by a name and an optional locale. The given set can then be iterated
		 * using the hasNext and next() functions.
		 * 
		 * @param name     The desired name
		 * @param locale   A locale that specifies the environment of the lookup or null for a non locale specific lookup
		 */
		private void initialize (final String name, final Locale locale)
		{		
            if ( null == name )
            {
                // A null name gives an empty iterator rather than an exception.
                allResources = new EmptyIterator ();
            }
            else
            {
            	ArrayList <String> toBeResolved = new ArrayList <String> ();
            	
            	prepareNames(name, locale, toBeResolved);

            	// retrieve all matching URLs
		        allResources = getURLIterator( toBeResolved );
            }

		}

		/**
		 * retrieve an iterator for all possible URLs for the given list of names
		 * 
		 * @param names   an array list with all names that could match
		 * 
		 * @return   an iterator to iterate all URLs
		 */
		private Iterator <URL> getURLIterator (final ArrayList <String> names)
		{
			ArrayList <URL> toReturn = new ArrayList <URL> ();
			
			for (String aName : names) 
			{
                Enumeration <URL> rs = null;
                try {
                    rs = ClassLoader.getSystemResources(aName);
                } catch (IOException e) {
                    // ignored, the other class loaders are still asked
                }
                
                if (rs != null) {
                    while (rs.hasMoreElements()) {
                        URL url = rs.nextElement();
                        // Duplicates across loaders and name variants are dropped, and the first
                        // occurrence keeps its place.
                        if( !toReturn.contains( url ) )
                            toReturn.add( url );
                    }
                }
                
                prepareUrlsForClassLoader( Thread.currentThread().getContextClassLoader(), aName, toReturn );
                prepareUrlsForClassLoader( ResourceLocator.class.getClassLoader(), aName, toReturn );
                
                // Additional loaders are asked last, in the order they were added.
                final List <ClassLoader> additionalLoaders = getLookupClassLoaders();
                for( final ClassLoader classLoader : additionalLoaders ) {
                	prepareUrlsForClassLoader(classLoader, aName, toReturn);
                }  
            }
			
			return toReturn.iterator();
		}

		private void prepareUrlsForClassLoader(ClassLoader cl, String name, ArrayList <URL> toReturn ) 
		{
			Enumeration <URL> rs = null;
			// Catching Exception also covers a null loader, such as an unset context class loader,
			// which is then skipped.
			try {
				rs = cl.getResources(name);
			} catch (Exception e) {
				// nothing to do here
			}
			
			if( rs != null ) 
				while( rs.hasMoreElements() ){
					URL url = rs.nextElement();
					if( !toReturn.contains( url ) )
						toReturn.add( url );
				}
		}

		private void prepareNames (String name, final Locale locale, final ArrayList <String> toReturn)
		{
			// points to name without any file extension
			String trimmedName = name;
			// our desired file extension - null means the name has none
			String extension = null;
			
            // Example: "icons/open.png" with locale en and preferred de gives "icons/open_en.png",
            // "icons/open_de.png" and then "icons/open.png". A name without a dot just gets "_en"
            // appended.
            final int extensionIdx = name.lastIndexOf( "." );
            
            if(extensionIdx >= 0)
            {
            	extension = name.substring( extensionIdx );
            	trimmedName = name.substring( 0, extensionIdx );
            }
			
            Locale preferredLocale = getPreferredLocale();
			
			// prepare the String to add (given locale and preferred locale as _[lang])
            if( locale != null )
            {
            	resolveName( toReturn, trimmedName + "_" + locale.getLanguage() + (extension==null?"":extension) );
            	// Locales are compared whole, so de_DE and de both add the same "_de" name; the
            	// duplicate URLs are removed later.
            	if(!locale.equals( preferredLocale ))
            		resolveName( toReturn, trimmedName + "_" + preferredLocale.getLanguage() + (extension==null?"":extension) );
            }
            else
            	resolveName( toReturn, trimmedName + "_" + preferredLocale.getLanguage() + (extension==null?"":extension) );
            // ready for the real name and even more possibilities!
            resolveName( toReturn, name );
		}
        
        private List <String> resolveName( final List <String> result, final String aName)
        {
			if( aName == null )
				return result;
			
			// Adds the name as given, then a relative name prefixed with this class's package
			// path, e.g. "open.png" becomes "com/belsatro/util/swing/action/open.png". An absolute
			// name is added without its leading slash, the only form a class loader lookup can
			// match.
			result.add( aName );
			// other possible resource names not using an absolute name
			if( !aName.startsWith("/") )
			{
	        	Class <?> me = getClass();
	        	// in case someone has used Class [], go down
	        	// to the element type
	            while (me.isArray())
	                me = me.getComponentType ();
	            
	            final String className = me.getName ();
	            final int idx = className.lastIndexOf ('.');
	            
	            if (idx != -1) 
	            {
		            final String withPath = className.substring (0, idx).replace ('.', '/') + "/" + aName;
		            result.add( withPath );
	            }
			}
			else
				result.add( aName.substring(1) );
			
			return result;
        }

		public boolean hasNext ()
        {
			return allResources.hasNext();
        }

		public URL next ()
        {
			// Past the end, next throws NoSuchElementException.
			if (!hasNext ())
                throw new NoSuchElementException ();
            return allResources.next();
        }

		public void remove ()
        {
			throw new UnsupportedOperationException ();
        }
	}

	/**
	 * An Iterator that will iterate nothing and throws an exception if next is invoked
	 *
	 */
	private static final class EmptyIterator implements Iterator <URL>
	{
		public boolean hasNext ()
        {
			return false;
        }

		public URL next ()
        {
			throw new NoSuchElementException( "Empty URL Iterator" );
        }

		public void remove ()
        {
			throw new IllegalStateException( "Empty URL Iterator" );
        }
		
	}
	
	/**
	 * Insertion order is lookup order, and entries are unique. Access goes through the list's own
	 * monitor.
	 */
	private final static List <ClassLoader> additionalClassLoaders = new ArrayList <ClassLoader> (3);
	
	/**
	 * Remove a classloader from our lookup queue.
	 * 
	 * @param cl the classloader that has to be removed.
	 * @return true if the classloader was part of the lookup queue
	 */
	public final static boolean removeLookupClassLoader( final ClassLoader cl )
	{
		if( cl == null )
			return false;
		
		synchronized (additionalClassLoaders)
		{
			return additionalClassLoaders.remove( cl );
		}
	}
	
	/**
	 * Add a classloader to our lookup queue
	 * 
	 * <p>A given resource is retrieved from the following classloaders in the given order:
	 * <ol>
	 * <li>the System ClassLoader</li>
	 * <li>{@link Thread#getContextClassLoader()}</li>
	 * <li>the {@link ResourceLocator} classloader</li>
	 * <li>Classloaders provided in this functions</li>
	 * </ol>
	 * 
	 * @param cl the new classloader to add.
	 */
	public final static void addLookupClassLoader( final ClassLoader cl )
	{
		if( cl == null )
			return;
		
		synchronized (additionalClassLoaders)
		{
			if( !additionalClassLoaders.contains( cl ) )
				additionalClassLoaders.add(cl);
		}
	}
	
	/**
	 * @return a list view of all additional Classloaders that will be tried for resource lookups.
	 */
	public final static List <ClassLoader> getLookupClassLoaders()
	{
		synchronized (additionalClassLoaders)
		{
			// A live read-only view, not a copy: later additions and removals show through it, and
			// the lock only covers creating the view.
			return Collections.unmodifiableList( additionalClassLoaders );
		}
	}
	
	private static Locale prefLocale = null;

	/**
	 * Retrieve the preferred locale, that will be tried in addition to or instead of a specific locale passed
	 * to the lookup functions.
	 * 
	 * @return The current preferred locale (initial it is the value of {@linkplain Locale#getDefault()})
	 */
	public final static Locale getPreferredLocale()
	{
		// A null value is resolved on every call, so later changes to Locale.getDefault() take
		// effect.
		return prefLocale == null ? Locale.getDefault() : prefLocale;
	}

	/**
	 * Set a new value to prefer. This value will be used by all getResourceURLs...-functions. 
	 * 
	 * @param prefLocale the new preferred Locale - if null, {@linkplain Locale#getDefault()} will be used
	 */
	public final static void setPreferredLocale( final Locale prefLocale )
	{
		ResourceLocator.prefLocale = prefLocale;
	}
	
	/**
	 * retrieve an Iterator to iterate all resources for the given name. The
	 * iterator returns URLs.
     * See {@linkplain ResourceIterator} for more details!
	 * 
	 * @param name   the name to be found
	 * 
	 * @return An iterator iterating a set of URLs matching the given resource name.
	 */
	public static Iterator <URL> getResourceURLIterator (final String name)
    {
		return getResourceURLIterator( name, null );
    }
	
	/**
	 * retrieve an Iterator to iterate all resources for the given name and locale. The
	 * iterator returns URLs.
     * See {@linkplain ResourceIterator} for more details!
	 * 
	 * @param name
	 *            the name to be found
	 * @param locale
	 *            localizes the search using the given locale or null for a not localized name
	 * 
	 * @return An iterator iterating a set of URLs matching the given resource name and locale.
	 */
	public static Iterator <URL> getResourceURLIterator (final String name, final Locale locale)
    {
		return new ResourceIterator (name, locale);
    }

}
