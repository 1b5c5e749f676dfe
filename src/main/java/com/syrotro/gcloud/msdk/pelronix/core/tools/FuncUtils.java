/*
 * Runs a caller-built script of reflective method calls in order, either on a new thread or on the
 * UI thread. Each MSDKFunction names a class for a static call or a receiver object, plus a method
 * name and argument descriptors. Its invoke resolves the exact Method from the arguments' declared
 * class names, calls it, and stores the result with its return type name in a map when a nickname
 * is given. Later functions in the same run refer to stored results by nickname through
 * MSDKHandleObject, as receiver or as argument. The four checked reflection exceptions are logged
 * and end only that step; other exceptions propagate out of invoke.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class FuncUtils {
    /**
     * java内置类型和包装类class转换
     * @param className 类名字
     * @return 返回的class
     * @throws ClassNotFoundException 类不存在
     */
    private static Class getClassByName(String className) throws ClassNotFoundException {
        // Primitive names map to primitive classes so getMethod can match parameters such as int,
        // since Class.forName("int") throws; any other name, e.g. "java.lang.String", goes to
        // Class.forName.
        switch (className) {
            case "double":
                return double.class;
            case "int":
                return int.class;
            case "byte":
                return byte.class;
            case "char":
                return char.class;
            case "long":
                return long.class;
            case "boolean":
                return boolean.class;
            case "float":
                return float.class;
            case "short":
                return short.class;

            default:
                return Class.forName(className);
        }
    }

    public static void runOnNewThread(final ArrayList<MSDKFunction> functions) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh map is created for each run, so nicknames never carry across batches;
                // functions run one after another in list order.
                HashMap<String, MSDKRealObject> handleCacheMap = new HashMap<>();

                for (MSDKFunction function : functions) {
                    function.invoke(handleCacheMap);
                }
            }
        }).start();
    }

    /**
     * ui线程执行的接口
     * @param functions
     */
    public static void runOnUiThread(final ArrayList<MSDKFunction> functions) {
        // Posts the batch through runOnUiThread on the object returned by
        // MSDKPlatform.getActivityCur(); when already on the UI thread, Activity.runOnUiThread
        // runs the Runnable immediately.
        MSDKPlatform.getActivityCur().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, MSDKRealObject> handleCacheMap = new HashMap<>();

                for (MSDKFunction function : functions) {
                    function.invoke(handleCacheMap);
                }
            }
        });
    }

    public static abstract class MSDKFunction {
        /**
         * Set at construction for static calls; for object calls, invoke overwrites it with the
         * receiver's runtime class on every run.
         */
        private Class clazz;
        private String methodName;
        private ArrayList<MSDKBaseObject> argArray;
        private FunctionType functionType;
        /**
         * Key under which the result is stored; null or empty means the result is dropped.
         */
        private String returnObjNickName;
        private MSDKBaseObject msdkObject;

        public MSDKFunction(String className, String methodName, ArrayList<MSDKBaseObject> args, String returnObjNickName) {
            if (!TextUtils.isEmpty(className)) {
                try {
                    // A bad class name is logged and leaves clazz null, and invoke then returns
                    // without doing anything.
                    this.clazz = getClassByName(className);
                } catch (ClassNotFoundException e) {
                    MSDKLog.e("", "MSDKFunction with error: " + e.getMessage());
                }
            }
            this.methodName = methodName;
            this.argArray = args;
            this.functionType = FunctionType._static;
            this.returnObjNickName = returnObjNickName;
        }

        public MSDKFunction(MSDKBaseObject object, String methodName, ArrayList<MSDKBaseObject> args, String returnObjNickName) {
            this.msdkObject = object;
            this.methodName = methodName;
            this.argArray = args;
            this.functionType = FunctionType._object;
            this.returnObjNickName = returnObjNickName;
        }

        public void invoke(HashMap<String, MSDKRealObject> handleCacheMap) {
            try {
                Object instance = null;

                if (this.functionType == FunctionType._static) {
                    if (clazz == null) {
                        return;
                    }
                } else {
                    if (this.msdkObject == null) {
                        return;
                    }

                    // A handle receiver is looked up among results of earlier steps; an unknown
                    // nickname or a stored null result makes this step a no-op.
                    if (this.msdkObject.objectType == ObjectType.handle) {
                        MSDKRealObject handle = handleCacheMap.get(((MSDKHandleObject) this.msdkObject).nickName);
                        instance = handle == null ? null : handle.object;
                    } else {
                        instance = ((MSDKRealObject) this.msdkObject).object;
                    }

                    if (instance == null) {
                        return;
                    }

                    // getMethod on the runtime class finds public methods only, inherited ones
                    // included.
                    clazz = instance.getClass();
                }

                Class[] argTypeArray = new Class[this.argArray.size()];
                Object[] objArray = new Object[this.argArray.size()];
                int argIndex = 0;
                // Parameter types come from each argument's declared class name, not the object's
                // own class: className "int" with an Integer 5 matches foo(int), while
                // "java.lang.Integer" would match foo(Integer).
                for (MSDKBaseObject baseObject : this.argArray) {
                    if (baseObject.objectType == ObjectType.handle) {
                        // 句柄参数，从缓存中取出实际对象
                        MSDKRealObject realObject = handleCacheMap.get(((MSDKHandleObject) baseObject).nickName);
                        // For a handle, the type is the return type name stored by an earlier
                        // step, e.g. "java.lang.String" or "int".
                        argTypeArray[argIndex] = getClassByName(realObject.className);
                        objArray[argIndex] = realObject.object;
                    } else {
                        // 原生java类型
                        argTypeArray[argIndex] = getClassByName(((MSDKRealObject) baseObject).className);
                        objArray[argIndex] = ((MSDKRealObject) baseObject).object;
                    }
                    argIndex++;
                }
                Method method = clazz.getMethod(methodName, argTypeArray);
                // instance stays null for static calls, which is what Method.invoke expects for
                // them.
                Object retObject = method.invoke(instance, objArray);

                if (!TextUtils.isEmpty(this.returnObjNickName)) {
                    // Stores the declared return type rather than the runtime class, so a later
                    // handle argument is matched against that name.
                    MSDKRealObject realObject = new MSDKRealObject(method.getReturnType().getName(), retObject);
                    handleCacheMap.put(this.returnObjNickName, realObject);
                }
            } catch (ClassNotFoundException e) {
                MSDKLog.e("", "invoke with error: " + e.getMessage());
            } catch (NoSuchMethodException e) {
                MSDKLog.e("", "invoke with error: " + e.getMessage());
            } catch (IllegalAccessException e) {
                MSDKLog.e("", "invoke with error: " + e.getMessage());
            } catch (InvocationTargetException e) {
                MSDKLog.e("", "invoke with error: " + e.getMessage());
            }
        }
    }

    /**
     * Adds nothing beyond selecting the static-call constructor.
     */
    public static class MSDKStaticFunction extends MSDKFunction {
        public MSDKStaticFunction(String className, String methodName, ArrayList<MSDKBaseObject> args, String returnObjNickName) {
            super(className, methodName, args, returnObjNickName);
        }
    }

    /**
     * Adds nothing beyond selecting the object-call constructor.
     */
    public static class MSDKObjectFunction extends MSDKFunction {
        public MSDKObjectFunction(MSDKBaseObject object, String methodName, ArrayList<MSDKBaseObject> args, String returnObjNickName) {
            super(object, methodName, args, returnObjNickName);
        }
    }

    private static abstract class MSDKBaseObject {
        /**
         * Tells invoke whether to cast to MSDKRealObject or MSDKHandleObject.
         */
        private ObjectType objectType;

        public MSDKBaseObject(ObjectType type) {
            this.objectType = type;
        }
    }

    public static class MSDKRealObject extends MSDKBaseObject {
        public Object object;
        /**
         * Must name the parameter type the target method declares; primitive names are allowed.
         */
        public String className;

        public MSDKRealObject(String className, Object object) {
            super(ObjectType.object);
            this.className = className;
            this.object = object;
        }
    }

    public static class MSDKHandleObject extends MSDKBaseObject {
        /**
         * Refers to a result stored by an earlier function in the same run.
         */
        public String nickName;

        public MSDKHandleObject(String nickName) {
            super(ObjectType.handle);
            this.nickName = nickName;
        }
    }

    private enum FunctionType {
        _static,
        _object
    }

    private enum ObjectType {
        object,
        handle
    }

}
