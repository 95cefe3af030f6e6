/*
 * Maps service names to classes through register, and runs calls as
 * service(name).method(m).call(args). Services must be registered before call and method set
 * before call. call looks the class up on each call and tries public methods matching by name and
 * argument count. Two shared concurrent maps hold the state: classes by derived name, and one
 * lazily built instance per class.
 */
package com.tds.common.isc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Calls into optional components by name, so the SDK needs no compile-time link to them. A service
 * class IscXxxService is reached as "Xxx"; its static methods are called on the class, the others
 * on one instance made with its no-arg constructor.
 */
public class IscServiceManager {
    private static final Map<String, Class<?>> SERVICES = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    public static void register(Class<?> serviceClass) {
        // Example: IscLoginService becomes "Login", LoginService also "Login", and Login stays
        // "Login".
        String name = serviceClass.getSimpleName();
        if (name.startsWith("Isc")) {
            name = name.substring(3);
        }
        if (name.endsWith("Service")) {
            name = name.substring(0, name.length() - 7);
        }
        // A later class with the same derived name replaces the earlier one.
        SERVICES.put(name, serviceClass);
    }

    public static Invocation service(String name) {
        return new Invocation(name);
    }

    public static class Invocation {
        private final String service;
        private String method;

        private Invocation(String service) {
            this.service = service;
        }

        public Invocation method(String method) {
            this.method = method;
            return this;
        }

        /**
         * Runs the first public method of that name whose parameters take args.
         */
        public Object call(Object... args) throws IscException {
            // The lookup runs on each call, so a service registered after the Invocation was built
            // is still found.
            Class<?> serviceClass = SERVICES.get(service);
            if (serviceClass == null) {
                throw new IscException("service not registered: " + service);
            }
            // getMethods includes inherited public methods and has no fixed order, so when two
            // overloads both accept args, which one runs is not fixed.
            for (Method candidate : serviceClass.getMethods()) {
                // Only name and count are compared here; a null method, when method() was never
                // called, matches nothing.
                if (!candidate.getName().equals(method) || candidate.getParameterTypes().length != args.length) {
                    continue;
                }
                try {
                    // Static methods never create an instance; instance methods of one class all
                    // share one.
                    Object target = Modifier.isStatic(candidate.getModifiers()) ? null : instance(serviceClass);
                    // invoke unboxes wrappers, so an Integer argument fits an int parameter. A
                    // wrong type throws IllegalArgumentException, and the loop tries the next
                    // candidate.
                    return candidate.invoke(target, args);
                } catch (IllegalArgumentException e) {
                    // the arguments do not fit this overload
                } catch (InvocationTargetException e) {
                    // The service method's own exception is passed on as the cause.
                    throw new IscException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    // Other reflective failures, such as no public no-arg constructor, end the
                    // search at once.
                    throw new IscException(e);
                }
            }
            // Also reached when methods of that name exist but none accepted the arguments.
            throw new IscException("no method " + method + " in service " + service);
        }

        private static Object instance(Class<?> serviceClass) throws ReflectiveOperationException {
            // The lock makes check-then-create atomic, so two threads never build two instances of
            // one class; the instance is then kept for good.
            synchronized (INSTANCES) {
                Object instance = INSTANCES.get(serviceClass);
                if (instance == null) {
                    instance = serviceClass.getConstructor().newInstance();
                    INSTANCES.put(serviceClass, instance);
                }
                return instance;
            }
        }
    }
}
