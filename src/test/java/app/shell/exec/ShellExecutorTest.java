package app.shell.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellExecutorTest {
    @Test
    public void executeAnswersNullAndWrapTextReadsSystemProperties() {
        // The command the executor starts is hidden (emptied), so no process runs.
        assertNull(ShellExecutor.shared().execute("getprop ro.product.model"));
        assertEquals(Build.MODEL, ShellExecutor.shared().getSystemProperty("ro.product.model"));
    }
}
