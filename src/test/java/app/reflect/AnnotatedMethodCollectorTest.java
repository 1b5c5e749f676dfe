/*
 * Checks that the collector turns each method carrying @MappedName into a row of internal class
 * name, method name, JVM descriptor and mapped name. It also checks that array types keep their
 * descriptor form.
 */
package app.reflect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnnotatedMethodCollectorTest {
    /**
     * One annotated static method with int, long and generic parameters, and one plain method that
     * must be skipped.
     */
    static class Target {
        @MappedName(name = "mapped")
        static String f(int a, long b, java.util.List<String> c) { return null; }

        void plain() {}
    }

    @Test
    public void scanMethodsCollectsAnnotatedMethodsWithDescriptors() {
        AnnotatedMethodCollector collector = new AnnotatedMethodCollector();
        // Here the names array only has to be non-empty for the scan to run; its content does not
        // appear in the row.
        collector.scanMethods(new String[] {"ignored"}, Target.class);
        assertEquals(1, collector.entries.size());
        assertArrayEquals(new String[] {"app/reflect/AnnotatedMethodCollectorTest$Target", "f",
                "(IJLjava/util/List;)Ljava/lang/String;", "mapped"}, (String[]) collector.entries.get(0));
    }

    @Test
    public void arrayTypesKeepTheirDescriptorForm() {
        AnnotatedMethodCollector collector = new AnnotatedMethodCollector();
        // Class.getName already gives array names in descriptor form, so they pass through
        // unchanged.
        assertEquals("[I", collector.typeDescriptor(int[].class.getName()));
        assertEquals("[Ljava/lang/String;", collector.typeDescriptor(String[].class.getName()));
    }

    @Test
    public void emptyNamesStopTheScan() {
        AnnotatedMethodCollector collector = new AnnotatedMethodCollector();
        // An empty names array yields no rows, even though Target has an annotated method.
        collector.scanMethods(new String[0], Target.class);
        assertEquals(0, collector.entries.size());
    }
}
