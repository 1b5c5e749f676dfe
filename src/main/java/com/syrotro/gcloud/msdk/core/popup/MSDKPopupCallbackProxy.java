/*
 * Dynamic-proxy handler that turns calls on the popup callback interface into a typed
 * onComplete(int, String). The static block loads the nested Action class and its public id field
 * by reflection once, for all instances. invoke dispatches on method name alone: onComplete with
 * at least two arguments is forwarded with the action's id and the second argument as a string.
 * Every other call is ignored.
 */
package com.syrotro.gcloud.msdk.core.popup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public abstract  class MSDKPopupCallbackProxy implements InvocationHandler{

    public static int ACTION_ERROR = -1;
    public static int ACTION_SKIP = 0;
    public static int ACTION_COMMIT = 1;
    public static int ACTION_CANCEL = 2;

    private static Class actionClazz;
    private static Field idField;

    private static final String METHOD_COMPLETE = "onComplete";

    static {
        try {
            actionClazz = Class.forName("com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback$Action");
            idField = actionClazz.getField("id");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable{
        String methodName = method.getName();

        switch (methodName){
            case METHOD_COMPLETE:
                // An onComplete call with fewer than two arguments is dropped silently.
                if (args != null && args.length >= 2) {
                    Object action = args[0];
                    // Reads the id through reflection from the Action instance in args[0]. The
                    // second argument is cast to String, so null passes through.
                    onComplete((int) idField.get(action), (String)args[1]);
                }
                break;
            default:
                break;
        }
        // Returns null for every call, including onComplete.
        return null;
    }

    
    public abstract void onComplete(int type, String schema);
}
