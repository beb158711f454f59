/*
 * Injects a command's execution arguments into its public setters, based on the Argument and
 * AllArguments annotations. The constructor scans the command class and its superclasses once and
 * caches one ArgumentInjection per annotated setter. Each call to inject runs these in list order
 * against the argument collection. reset passes null to every setter afterwards, and
 * InjectedCommand calls it when injection is unsatisfied. ScalarInjection passes one element to
 * its setter, CollectionInjection passes a new collection of matching elements, and
 * ArgumentCollectionInjection passes the whole argument collection.
 */
package com.belsatro.util.swing.action.injection;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.swing.action.ContextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeSet;

/**
 * Utility class to collect and perform all argument injections.
 */
class ArgumentInjector
{
    /**
     * One injection is bound to a single setter through its Injector. inject returns false when
     * the setter's requirements are unmet, which makes the whole command ineligible, and it throws
     * only for reflection failures.
     */
    abstract static class ArgumentInjection extends AbstractInjection
    {
        /**
         * Handles setters whose parameter is not a Collection. Each call injects one element
         * picked from the arguments by ContextUtils.findAll for matchType.
         */
        static class ScalarInjection extends ArgumentInjection
        {
            private final Class<?> matchType;
            protected final Argument spec;

            public ScalarInjection(final Argument spec, final Class<? extends Object> matchType, final Injector injector)
            {
                super(injector);
                this.spec = spec;
                // Argument.class is the annotation's default and means no explicit match. An
                // explicit match must be the setter type or a subtype. For example, a setter
                // taking Object with match=String searches for String, while a setter taking
                // String with match=Object throws here.
                if(spec.match() != Argument.class)
                {
                    if(!matchType.isAssignableFrom(spec.match()))
                        throw new IllegalArgumentException(
                                                           "The specified match type is incompatible with the target type to inject.");
                    else
                        this.matchType = spec.match();
                }
                else
                    this.matchType = matchType;
            }

            @Override
            boolean inject(Object instance, Collection<? extends Object> collection) throws IllegalArgumentException,
                    IllegalAccessException, InvocationTargetException
            {
                // scalar -- find the match, pick it, set it
                Collection<? extends Object> found = ContextUtils.findAll(collection, matchType);

                // A required argument with no matches fails the whole injection before the setter
                // is called, so the setter keeps its previous value.
                if(found.size() == 0 && !spec.optional())
                    return false;
                // With allowOtherMatches=false, two matching elements count as ambiguous and fail
                // the injection, while a single match passes.
                if(found.size() > 1 && !spec.allowOtherMatches())
                    return false;

                // With several matches and allowOtherMatches=true, whichever element the iterator
                // yields first is used. An optional argument with no match injects null, so a
                // value left from an earlier call is cleared.
                if(!found.isEmpty())
                    injector.inject(instance, found.iterator().next());
                else
                    injector.inject(instance, null);

                return true;
            }
        }

        /**
         * Handles setters declared as a generic Collection subtype. The setter receives a new
         * collection filled with every matching argument.
         */
        static class CollectionInjection extends ArgumentInjection
        {
            private final Class<? extends Collection<Object>> collectionType;
            private final Class<?> matchType;
            private Constructor<? extends Collection<Object>> collectionConstructor;
            protected final Argument spec;

            /**
             * Derives the element type from the setter's first generic parameter. For example,
             * List<String> gives collectionType List and matchType String. A raw List, a Map, and
             * element types that are wildcards or type variables such as List<? extends X> all
             * throw.
             */
            @SuppressWarnings("unchecked")
            static ArgumentInjection create(Argument spec, Member target, Injector injector)
            {
                final Type targetType = injector.getTargetType();
                Class<?> matchType;

                if(targetType instanceof ParameterizedType)
                {
                    final ParameterizedType type = (ParameterizedType)targetType;
                    Class<? extends Collection<Object>> collectionType = (Class<? extends Collection<Object>>)type.getRawType();

                    if(Map.class.isAssignableFrom(collectionType))
                        throw new IllegalArgumentException("Don't know how to deal with Maps");

                    final Type[] parameters = type.getActualTypeArguments();
                    if(parameters.length == 0)
                        throw new IllegalArgumentException(
                                                           "Don't know how to inject into a collection without type parameters");

                    // Only the first type argument is used as the element type; any others produce
                    // only a warning.
                    if(parameters.length > 1 && logger.isWarnEnabled())
                        logger.warn("Warning: collection is annotated with more than one type parameter: " + target
                            + " annotated with " + spec);

                    final Type componentType = parameters[0];
                    if(componentType instanceof Class<?>)
                        matchType = (Class<?>)componentType;
                    else
                        throw new IllegalArgumentException("Don't know how to deal with a Type of " + componentType);

                    return new CollectionInjection(spec, collectionType, matchType, injector);
                }
                else
                    throw new IllegalArgumentException("Collections must be declared with generic type constraints");
            }

            private CollectionInjection(final Argument spec,
                                        final Class<? extends Collection<Object>> collectionType,
                                        final Class<?> matchType, final Injector injector)
            {
                super(injector);
                this.spec = spec;
                this.collectionType = collectionType;
                // Applies the same explicit-match rule as ScalarInjection, checked against the
                // element type rather than the collection type.
                if(spec.match() != Argument.class)
                {
                    if(!matchType.isAssignableFrom(spec.match()))
                        throw new IllegalArgumentException(
                                                           "The specified match type is incompatible with the collection element type to inject.");
                    else
                        this.matchType = spec.match();
                }
                else
                    this.matchType = matchType;

                // A concrete collection type with a public no-argument constructor is instantiated
                // directly. Interfaces and abstract types skip this step and rely on the fallbacks
                // in buildCollection, which the check below requires to exist.
                if(!Modifier.isAbstract(collectionType.getModifiers()))
                {
                    try
                    {
                        Constructor<? extends Collection<Object>> collectionConstructor = collectionType
                            .getConstructor();

                        if(Modifier.isPublic(collectionConstructor.getModifiers()))
                            this.collectionConstructor = collectionConstructor;
                    }
                    catch(NoSuchMethodException e)
                    {
                        // no default constructor; fall back to the known collection types below
                    }
                }

                // TODO: This is a silly way to check it
                if(null == collectionConstructor && !collectionType.isAssignableFrom(HashSet.class)
                    && !collectionType.isAssignableFrom(TreeSet.class) && !collectionType.isAssignableFrom(ArrayList.class))
                    throw new IllegalArgumentException("I don't know how to instantiate a " + collectionType);
            }

            @Override
            boolean inject(Object instance, Collection<? extends Object> collection) throws IllegalArgumentException,
                    IllegalAccessException, InvocationTargetException, InstantiationException
            {
                Collection<? extends Object> found = ContextUtils.findAll(collection, matchType);

                // Unlike the scalar case, an optional argument with no matches still injects an
                // empty collection, not null. allowOtherMatches is not consulted here.
                if(found.size() == 0 && !spec.optional())
                    return false;

                injector.inject(instance, buildCollection(found));
                return true;
            }

            /**
             * Builds a fresh collection on every call, so the setter never shares the argument
             * collection. The fallbacks are tried in order. A declared Collection or Set gets a
             * HashSet, a SortedSet gets a TreeSet because HashSet does not fit, and a List gets an
             * ArrayList because neither set fits.
             */
            protected Collection<? extends Object> buildCollection(Collection<? extends Object> found)
                    throws IllegalArgumentException, InstantiationException, IllegalAccessException,
                    InvocationTargetException
            {
                Collection<Object> instance;
                if(null != this.collectionConstructor)
                {
                    instance = this.collectionConstructor.newInstance();
                }
                // OK, let's do it the brute force way
                else if(collectionType.isAssignableFrom(HashSet.class))
                    instance = new HashSet<Object>();
                else if(collectionType.isAssignableFrom(TreeSet.class))
                    instance = new TreeSet<Object>();
                else if(collectionType.isAssignableFrom(ArrayList.class))
                    instance = new ArrayList<Object>();
                else
                    throw new RuntimeException("Should not happen");
                // Copies the matches in iteration order, although sets drop duplicates and a
                // TreeSet reorders them.
                instance.addAll(found);
                return instance;
            }

            /**
             * Reset passes null rather than an empty collection, so after a failed check the
             * setter sees null.
             */
            @Override
            void reset(Object instance) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
            {
                injector.inject(instance, null);
            }
        }

        /**
         * Backs AllArguments: the setter receives the argument collection object itself, not a
         * copy.
         */
        static class ArgumentCollectionInjection extends ArgumentInjection
        {
            private final Class<?> matchType;
            protected final AllArguments spec;

            public ArgumentCollectionInjection(final AllArguments spec, final Class<? extends Object> matchType,
                                               final Injector injector)
            {
                super(injector);
                this.spec = spec;
                // Collection.class is the default and means no explicit match. An explicit match
                // must be a subtype of the setter's collection type.
                if(spec.match() != Collection.class)
                {
                    if(!matchType.isAssignableFrom(spec.match()))
                        throw new IllegalArgumentException(
                                                           "The specified match type is incompatible with the target type to inject.");
                    else
                        this.matchType = spec.match();
                }
                else
                    this.matchType = matchType;
            }

            @Override
            boolean inject(Object instance, Collection<? extends Object> collection) throws IllegalArgumentException,
                    IllegalAccessException, InvocationTargetException
            {
                // The runtime class of the argument collection is tested, not its elements. For
                // example, a matchType of Set with an ArrayList passed in gives no match. An
                // optional spec then returns true without calling the setter, so the setter keeps
                // its previous value.
                boolean match = matchType.isAssignableFrom(collection.getClass());
                if(match)
                {
                    injector.inject(instance, collection);
                }
                return match || spec.optional();
            }
        }

        /**
         * Chooses the strategy from the setter's raw parameter class. Non-Map collections use
         * CollectionInjection. Everything else uses ScalarInjection, including arrays and Maps,
         * which are searched by their raw class. Generic array types throw.
         */
        static ArgumentInjection create(Argument spec, Member target)
        {
            Injector inj = Injector.create(target);
            Type targetType = inj.getTargetType();
            final Class<?> injectionTarget;

            if(targetType instanceof Class)
                injectionTarget = (Class<?>)targetType;
            else if(targetType instanceof ParameterizedType)
                injectionTarget = (Class<?>)((ParameterizedType)targetType).getRawType();
            else
                throw new IllegalArgumentException("Don't know how to deal with a " + targetType);

            if(Collection.class.isAssignableFrom(injectionTarget) && !Map.class.isAssignableFrom(injectionTarget))
                return CollectionInjection.create(spec, target, inj);

            return new ScalarInjection(spec, injectionTarget, inj);
        }

        /**
         * Only a Collection-typed setter can take AllArguments; any other parameter type throws,
         * as do type variables, which leave injectionTarget null.
         */
        static ArgumentInjection create(AllArguments spec, Member target)
        {
            Injector inj = Injector.create(target);
            Type targetType = inj.getTargetType();
            final Class<?> injectionTarget;

            if(targetType instanceof Class)
                injectionTarget = (Class<?>)targetType;
            else if(targetType instanceof ParameterizedType)
                injectionTarget = (Class<?>)((ParameterizedType)targetType).getRawType();
            else
                injectionTarget = null;

            if(null != injectionTarget && Collection.class.isAssignableFrom(injectionTarget)
                    && !Map.class.isAssignableFrom(injectionTarget))
                return new ArgumentCollectionInjection(spec, injectionTarget, inj);

            throw new IllegalArgumentException("Don't know how to deal with a " + targetType);
        }

        public ArgumentInjection(Injector inj)
        {
            super(inj);
        }

        /**
         * Returns false when a required argument is missing or ambiguous. Setter exceptions arrive
         * wrapped in InvocationTargetException.
         */
        abstract boolean inject(Object instance, Collection<? extends Object> collection) throws IllegalArgumentException,
                IllegalAccessException, InvocationTargetException, InstantiationException;

        /**
         * Clears the setter by passing null; AllArguments setters also use this default.
         */
        void reset(Object instance) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
        {
            injector.inject(instance, null);
        }
    }

    /**
     * Shared with the nested classes, which use it for the multiple-type-parameter warning.
     */
    private static final Logger logger = LoggerFactory.getLogger(ArgumentInjector.class);

    /** the (cached) list of injections to perform. */
    private final ArrayList<ArgumentInjection> injections = new ArrayList<ArgumentInjection>();

    /**
     * Creates a new argument injector for use on instances of the given command class.
     * 
     * @param clazz
     *            The command class to operate on.
     */
    public ArgumentInjector(final Class<? extends InjectedCommand> clazz)
    {
        // Scanning and validation happen here, so a badly annotated command class fails when the
        // command is constructed, not when it executes.
        createInjections(clazz);
    }

    /**
     * Scans the target class and its super classes for command parameter annotations.
     * 
     * @param clazz
     *            The command class to scan for annotations.
     */
    private void createInjections(final Class<?> clazz)
    {
        // getMethods lists only public methods, inherited ones included. When a method carries
        // both annotations, AllArguments wins and Argument is ignored.
        for(final Method method : clazz.getMethods())
            if(method.isAnnotationPresent(AllArguments.class))
                injections.add(ArgumentInjection.create(method.getAnnotation(AllArguments.class), method));
            else if(method.isAnnotationPresent(Argument.class))
                injections.add(ArgumentInjection.create(method.getAnnotation(Argument.class), method));

        // Recursion continues up to Object, scanning each superclass's public methods as well.
        if(clazz.getSuperclass() != null)
            createInjections(clazz.getSuperclass());
    }

    /**
     * Tries to inject all arguments into the given instance.
     * 
     * @param instance
     *            The instance ("this") to inject into.
     * @param collection
     *            The argument collection to use for injection.
     * @return True, if all injections are satisfied (required arguments present, etc), false, otherwise. If this method
     *         fails, the command instance might have already been modified! This is ok, assuming there's usually no
     *         persistent state tied to a command instance.
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws InstantiationException
     */
    public boolean inject(InjectedCommand instance, Collection<? extends Object> collection) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, InstantiationException
    {
        // Stops at the first unsatisfied injection, so setters earlier in the list may already
        // hold new values. Callers then call reset to clear them.
        for(final ArgumentInjection injection : injections)
            if(!injection.inject(instance, collection))
                return false;

        return true;
    }

    /**
     * Reset and cleanup the given instance. After this operation, the application of the target instance might continue
     * but only returns sane results.
     * 
     * @param instance
     *            The command instance to reset.
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public void reset(InjectedCommand instance) throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException
    {
        // Every setter is cleared, including setters that a failed inject never reached.
        for(ArgumentInjection injection : injections)
            injection.reset(instance);
    }
}
