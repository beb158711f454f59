package com.belsatro.util.swing.action.injection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Injectable capsulation of {@link ParameterInjection}s. This class is aimed to be the utility method to allow for
 * convenient reuse of the {@link ParameterInjection} functionality, i.e. for parameter injection into action menu
 * actions.
 */
public final class ParameterInjector
{
    /**
     * Keys injections by method signature, so an override met again while scanning a superclass is
     * not registered twice.
     */
    private static abstract class MemberHandle
    {

        @Override
        public abstract int hashCode();

        @Override
        public abstract boolean equals(Object obj);
    }

    private static final class MethodHandle extends MemberHandle
    {
        private final String name;
        private final Class<?>[] parameterTypes;

        /**
         * The declaring class is not part of the key, so an override and the method it overrides
         * compare equal.
         */
        public MethodHandle(final Method method)
        {
            super();
            this.name = method.getName();
            this.parameterTypes = method.getParameterTypes();
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            result = prime * result + Arrays.hashCode(parameterTypes);
            return result;
        }

        @Override
        public boolean equals(final Object obj)
        {
            if(this == obj)
                return true;
            if(obj == null)
                return false;
            if(!(obj instanceof MethodHandle))
                return false;
            final MethodHandle other = (MethodHandle)obj;
            if(name == null)
            {
                if(other.name != null)
                    return false;
            }
            else if(!name.equals(other.name))
                return false;
            if(!Arrays.equals(parameterTypes, other.parameterTypes))
                return false;
            return true;
        }

    }

    /** Gets a member handle for a given java reflection member object. */
    private static MemberHandle getHandle(final Member target)
    {
        if(target instanceof Method)
            return new MethodHandle((Method)target);
        throw new IllegalArgumentException("Unsupported member type: " + target);
    }

    public interface ParameterProvider
    {
        /**
         * Gets the value for the given parameter name.
         * 
         * @param name
         *            The parameter name.
         * @return The parameter value or <code>null</code> if no such parameter exists.
         */
        String get(String name);
    }

    public static ParameterInjector create(final Class<?> targetClazz)
    {
        return new ParameterInjector(targetClazz);
    }

    private final Class<?> targetClazz;

    /** List of parameter injections for this target class. */
    private final Map<MemberHandle, ParameterInjection> injectionsByName;

    private ParameterInjector(final Class<?> targetClazz)
    {
        this.targetClazz = targetClazz;
        injectionsByName = new HashMap<ParameterInjector.MemberHandle, ParameterInjection>(5);
        createInjections(targetClazz);
    }

    /**
     * Collects all parameter annotations and creates injections for all of them.
     * 
     * @param clazz
     */
    private void createInjections(final Class<?> clazz)
    {
        // Subclasses are scanned first, so the first annotated version of a signature is kept. An
        // override that drops the annotation is still injected through the annotated superclass
        // method, because invoke dispatches virtually.
        for(final Method method : clazz.getMethods())
            if(method.isAnnotationPresent(Parameter.class) && !injectionsByName.containsKey(getHandle(method)))
                injectionsByName.put(getHandle(method), ParameterInjection.create(method.getAnnotation(Parameter.class), method));

        if(clazz.getSuperclass() != null)
            createInjections(clazz.getSuperclass());
    }

    /**
     * Initializes the given command instance with the given parameter set.
     * 
     * @param instance
     *            The command instance to initialize.
     * @param parameterProvider
     *            Provider for parameter values.
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public void inject(final Object instance, final ParameterProvider parameterProvider) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException
    {
        if(instance == null)
            throw new IllegalArgumentException("instance must not be null");
        if(parameterProvider == null)
            throw new IllegalArgumentException("parameterProvider must not be null");
        // The instance must be the configured class or a subclass, because the setter handles were
        // resolved against targetClazz.
        if(!targetClazz.isAssignableFrom(instance.getClass()))
            throw new IllegalArgumentException("Injection is configured for '" + targetClazz.getName() + "'. Received: '"
                + instance.getClass().getName() + "'");

        // HashMap order, so injections run in no defined order. A missing required parameter may
        // throw after other parameters were already set.
        for(final ParameterInjection injection : injectionsByName.values())
            injection.inject(instance, parameterProvider);
    }
}
