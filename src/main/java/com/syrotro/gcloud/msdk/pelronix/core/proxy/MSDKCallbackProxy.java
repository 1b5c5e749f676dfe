/*
 * Serves as the invocation handler for dynamic proxies and forwards each call as a message to the
 * JS layer. For every call not declared by Object it stores the arguments in a static cache keyed
 * by customName and method name, sends a message naming the method through sendMsgToJs under seqID
 * and customName, and returns a zero, false or null default. getCallbackArgs reads that cache back
 * under the same lock.
 */
package com.syrotro.gcloud.msdk.pelronix.core.proxy;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MSDKCallbackProxy implements InvocationHandler {
    private String customName;
    private String seqID;
    /**
     * Guards cacheCallbackArgs; invoke and getCallbackArgs both synchronize on it.
     */
    static final Object mapLock = new Object();
    /*
     * 缓存 callback 的参数
     * 格式：
     * { customName:
     *          {methodName: jsonArray}
     * }
     */
    static Map<String, Map<String, ArrayList<Object>>> cacheCallbackArgs = new HashMap<>();

    MSDKCallbackProxy(String customName, String seqID){
        this.customName = customName;
        this.seqID = seqID;
    }

    /**
     * 根据 customName、methodName获取callback的参数
     * @param customName
     * @param methodName
     * @return
     */
    public static ArrayList<Object> getCallbackArgs(String customName, String methodName) {
        // Returns an empty list when customName has no entry but null when customName exists
        // without methodName; the stored list itself is returned, not a copy.
        synchronized (mapLock) {
            Map<String, ArrayList<Object>> map = cacheCallbackArgs.get(customName);
            if (map != null) {
                return map.get(methodName);
            }
        }
        return new ArrayList<>();
    }

    private Object getDefaultValue(Class<?> returnType) {
        // Class.getName yields the bare keyword for primitives, so only primitive returns get a
        // zero or false; void, wrappers and object types fall through to null, so a method
        // returning Integer gets null.
        String typeName = returnType.getName();
        Object value = null;
        switch (typeName) {
            case "long":
                value = 0L;
                break;
            case "double":
                value = 0.0;
                break;
            case "int":
                value = 0;
                break;
            case "float":
                value = 0.0f;
                break;
            case "short":
                value = (short) 0;
                break;
            case "char":
                value = (char) 0;
                break;
            case "byte":
                value = (byte) 0;
                break;
            case "boolean":
                value = false;
                break;
        }
        return value;
    }

    /**
     * Handles Object's methods locally by proxy identity so hashCode, equals and toString cause no
     * message or caching; equals is true only for the same proxy instance, and other Object
     * methods print a notice and return null.
     */
    private Object invokeProxyObjectMethod(Object proxy, Method method, Object[] args) {
        Object value = null;
        String methodName = method.getName();
        switch (methodName) {
            case "toString":
                value = proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                break;
            case "hashCode":
                value = System.identityHashCode(proxy);
                break;
            case "equals":
                if (args == null || args.length <= 0) {
                    value = false;
                } else {
                    value = proxy == args[0];
                }
                break;
            default:
                System.out.println(String.format("The method(%s) is not supported on proxy instances", methodName));
                break;
        }
        return value;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        if (method.getDeclaringClass().equals(Object.class)) {
            return invokeProxyObjectMethod(proxy, method, args);
        }

        // Each method's latest arguments are kept under customName, beside those of its other
        // methods. Calls without arguments leave the previous entry in place.
        if(args != null) {
            synchronized (mapLock) {
                Map<String, ArrayList<Object>> map = cacheCallbackArgs.get(customName);
                if (map == null) {
                    map = new HashMap<>();
                    cacheCallbackArgs.put(customName, map);
                }
                // The arguments are copied into a new list, so later changes to the caller's array
                // do not alter the cache.
                map.put(methodName, new ArrayList<>(Arrays.asList(args)));
            }
        }

        HashMap message = new HashMap();
        message.put("methodName", methodName);
        MSDKLog.d(seqID, "callback message: " + message.toString());

        MSDKPIXMessageUtils.sendMsgToJs(seqID, customName, message);

        Class<?> returnType = method.getReturnType();
        Object defaultVal = getDefaultValue(returnType);
        // No real result reaches the caller, so any non-void return is logged as an error along
        // with the default that is returned.
        if (returnType != Void.TYPE) {
            MSDKLog.e(seqID, String.format("This method(%s) cannot return a valid value, default value is %s", methodName,
                    defaultVal == null ? "null" : defaultVal.toString()));
        }

        return defaultVal;
    }
}
