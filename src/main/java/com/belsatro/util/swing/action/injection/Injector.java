package com.belsatro.util.swing.action.injection;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/**
 * Encapsulates a reflection handle to a setter method and provides an interface for injecting values into a given
 * instances of the declaring class.
 */
abstract class Injector
{
    /**
     * Capsulates a bean setter injection.
     */
    static class MethodInjector extends Injector
    {
        private final Method method;

        public MethodInjector(final Method method)
        {
            this.method = method;
            // Only public one-argument setters are accepted, so getTargetType can always read
            // parameter 0.
            if(!Modifier.isPublic(method.getModifiers()))
                throw new IllegalArgumentException("Can only inject into PUBLIC methods.");
            if(method.getParameterTypes().length != 1)
                throw new IllegalArgumentException("Can only inject into methods with exactly one parameter");
        }

        @Override
        void inject(final Object instance, final Object value) throws IllegalArgumentException, IllegalAccessException,
                InvocationTargetException
        {
            // Exceptions thrown by the setter itself arrive wrapped in InvocationTargetException.
            method.invoke(instance, new Object[] { value });
        }

        @Override
        Type getTargetType()
        {
            // Returns the generic type, so a List<String> parameter keeps its type argument for
            // collection injection.
            return method.getGenericParameterTypes()[0];
        }

    }

    private static final Logger logger = LoggerFactory.getLogger(InjectedCommand.class);

    /**
     * Only methods are supported; any other kind of member is rejected.
     */
    static Injector create(final Member target)
    {
        if(target instanceof Method)
            return new MethodInjector((Method)target);
        throw new IllegalArgumentException("Don't know how to inject into a " + target);
    }

    /**
     * Injects the given value into the target represented by the receiver.
     * 
     * @param instance
     *            The instance to inject the <code>value</code> into.
     * @param value
     *            The new value of the target. May be <code>null</code>.
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    abstract void inject(Object instance, Object value) throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException;

    abstract Type getTargetType();
}
