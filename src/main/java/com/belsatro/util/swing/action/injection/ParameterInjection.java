package com.belsatro.util.swing.action.injection;

import com.belsatro.util.base.Strings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

abstract class ParameterInjection extends AbstractInjection
{
    private static class DefaultParameterInjection extends ParameterInjection
    {
        private final Class<?> targetClass;

        public DefaultParameterInjection(final Parameter spec, final String paramName, final Injector injector,
                                         final Class<?> targetClass)
        {
            super(spec, paramName, injector);
            this.targetClass = targetClass;
        }

        @Override
        void doInject(final Object instance, final String value) throws IllegalArgumentException, IllegalAccessException,
                InvocationTargetException
        {
            // The raw string is converted to the setter's parameter class before it is injected.
            final Object parsedValue = Strings.parsePrimitive(targetClass, value);

            injector.inject(instance, parsedValue);
        }
    }

    /**
     * Creates an injection object for the given member. This object is capable of setting individual parameters on an
     * existing execution contexts.
     */
    public static ParameterInjection create(final Parameter targetParameter, final Member target)
    {
        final Injector inj = Injector.create(target);

        // An explicit name() wins. Otherwise a get/set/is prefix is stripped and the next letter
        // lowercased, e.g. setZoomFactor gives zoomFactor and isVisible gives visible. A bare
        // "set" or "is" keeps the full method name.
        String paramName = target.getName();
        if(targetParameter.name().length() > 0)
            paramName = targetParameter.name();
        else if(target instanceof Method)
            if((paramName.startsWith("get") || paramName.startsWith("set")) && paramName.length() > 3)
                paramName = Character.toLowerCase(paramName.charAt(3)) + paramName.substring(4);
            else if(paramName.startsWith("is") && paramName.length() > 2)
                paramName = Character.toLowerCase(paramName.charAt(2)) + paramName.substring(3);

        final Type targetType = inj.getTargetType();
        // Only plain class parameter types are supported; parameterized types such as List<String>
        // are rejected.
        if(targetType instanceof Class<?>)
            return new DefaultParameterInjection(targetParameter, paramName, inj, (Class<?>)targetType);
        throw new IllegalArgumentException("unsupported parameter type on " + target.getDeclaringClass().getName()
            + " for parameter '" + paramName + "' on " + target);
    }

    private final String paramName;

    private final Parameter spec;

    public ParameterInjection(final Parameter spec, final String paramName, final Injector injector)
    {
        super(injector);
        this.spec = spec;
        this.paramName = paramName;
    }

    /**
     * Injects the given subclass-specific value into the <code>instance</code> targeted by the underlying target
     * method.
     * 
     * @param instance
     *            The instance to inject into.
     * @param value
     *            The paramter value to inject. Must not be <code>null</code>.
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    abstract void doInject(Object instance, String value) throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException;

    /**
     * Injects this injection's parameter value into the given instance.
     * 
     * @param instance
     * @param params
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    final void inject(final Object instance, final ParameterInjector.ParameterProvider params)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        final String value = params.get(paramName);
        // A missing required parameter throws. A missing optional one leaves the setter uncalled,
        // so the instance keeps its current value.
        if(value == null && !spec.optional())
            throw new IllegalArgumentException("Missing required parameter for " + instance.getClass().getName()
                + ". Required parameter: '" + paramName + "'");
        else if(value != null)
            doInject(instance, value);
    }
}
