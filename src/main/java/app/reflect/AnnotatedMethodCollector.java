/*
 * Builds JVM-style method records from reflection. scanMethods walks a class's declared methods
 * that carry MappedName, and collectMethod turns each one into a four-string array appended to
 * entries: the slash-separated class name, the method name, a descriptor such as
 * (ILjava/lang/String;)V, and the mapped name. On Android N and later, the mapped name is read
 * from the annotation; on older releases it is taken from the names array by position.
 */
package app.reflect;

import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class AnnotatedMethodCollector {

  public final ArrayList entries = new ArrayList();

  /**
   * Primitive names map to one-letter codes. Array names from getName are already in descriptor
   * form and only need their dots swapped, so [Ljava.lang.String; becomes [Ljava/lang/String;,
   * while java.lang.String becomes Ljava/lang/String;.
   */
  public final String typeDescriptor(String name) {
    switch (name) {
    case "void":
      return "V";
    case "boolean":
      return "Z";
    case "char":
      return "C";
    case "byte":
      return "B";
    case "short":
      return "S";
    case "int":
      return "I";
    case "float":
      return "F";
    case "long":
      return "J";
    case "double":
      return "D";
    default:
      return name.startsWith("[") ? name.replace('.', '/') : "L" + name.replace('.', '/') + ";";
    }
  }

  public final void collectMethod(String name, Class clazz, Method method) {
    String className = clazz.getCanonicalName();
    // Anonymous and local classes have no canonical name and are skipped.
    if (className == null)
      return;
    className = clazz.getName().replace('.', '/');
    String methodName = method.getName();
    StringBuilder signature = new StringBuilder();
    try {
      Class[] clazzArray = method.getParameterTypes();
      int count;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        count = method.getParameterCount();
      } else {
        count = clazzArray.length;
      }
      signature.append('(');
      for (int i = 0; i < count; i++) {
        signature.append(typeDescriptor(clazzArray[i].getName()));
      }
      signature.append(')');
      signature.append(typeDescriptor(method.getReturnType().getName()));
    } catch (Exception e) {
    }
    entries.add(new String[] { className, methodName, signature.toString(), name });
  }

  // assume same order
  public void scanMethods(String[] names, Class clazz) {
    if (names.length == 0) {
      return;
    }
    int callIndex = 0;
    Method[] clazzMethods;
    try {
      clazzMethods = clazz.getDeclaredMethods();
      if (clazzMethods.length == 0)
        return;
      for (Method method : clazzMethods) {
        MappedName mappedName = method.getAnnotation(MappedName.class);
        if (mappedName == null) {
          continue;
        }
        String name;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          name = mappedName.name();
        } else {
          if (callIndex >= names.length) {
            return;
          }
          name = names[callIndex];
          ++callIndex;
        }
        collectMethod(name, clazz, method);
      }
    } catch (Exception e) {
    }
  }
}
