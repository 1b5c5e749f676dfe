/*
 * Runtime-retained annotation whose name AnnotatedMethodCollector records for each method.
 */
package app.reflect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MappedName {
  String name();
}
