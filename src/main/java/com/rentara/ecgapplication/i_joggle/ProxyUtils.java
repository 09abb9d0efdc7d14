package com.rentara.ecgapplication.i_joggle;

import com.rentara.ecgapplication.utils.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Hands out a service through the interfaces that its class implements: each call goes to the
 * target on the caller's thread. With isLog, each call is logged.
 */
public class ProxyUtils {

    public static Object getProxy(final Object target, final boolean isLog) {
        // getInterfaces lists only what the target's own class declares, so casting the proxy to
        // an interface inherited from a superclass fails.
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(),
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (isLog) {
                            LogUtils.i(target.getClass().getSimpleName(), method.getName());
                        }
                        try {
                            return method.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            // Rethrows the target's own exception so callers see it rather than an
                            // InvocationTargetException wrapper.
                            throw e.getCause();
                        }
                    }
                });
    }
}
