package com.belmeno.mgpa.toolkit.util;

/**
 * Fluent reflection, handed on to jOOR (org.joor.Reflect). Failures are RuntimeExceptions.
 */
public class Reflect {
    private final org.joor.Reflect delegate;

    private Reflect(org.joor.Reflect delegate) {
        this.delegate = delegate;
    }

    public static Reflect on(Object object) {
        return new Reflect(org.joor.Reflect.on(object));
    }

    public static Reflect onClass(String name) {
        return new Reflect(org.joor.Reflect.onClass(name));
    }

    public Reflect call(String name, Object... args) {
        return new Reflect(delegate.call(name, unwrap(args)));
    }

    public Reflect field(String name) {
        return new Reflect(delegate.field(name));
    }

    public Reflect create(Object... args) {
        return new Reflect(delegate.create(unwrap(args)));
    }

    /**
     * The wrapped object; on a class wrapper the Class itself.
     */
    public <T> T get() {
        return delegate.get();
    }

    /**
     * A proxy of the interface that forwards each call by method name to the wrapped object.
     */
    public <P> P as(Class<P> proxyType) {
        return delegate.as(proxyType);
    }

    private static Object[] unwrap(Object[] args) {
        if (args == null) {
            return new Object[0];
        }
        Object[] result = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            result[i] = (args[i] instanceof Reflect) ? ((Reflect) args[i]).delegate : args[i];
        }
        return result;
    }
}
