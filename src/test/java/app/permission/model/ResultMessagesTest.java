/*
 * Checks the lookups from result codes, permission names and carrier codes to display texts,
 * including the fallbacks for unknown, blank or empty input.
 */
package app.permission.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultMessagesTest {
    @Test
    public void codeTextsWithCallerTextFirstAndUnknownAsCodeOne() {
        assertEquals("支付成功", ResultMessages.getMessage(130, null));
        // A blank caller text counts as none, so the code's own text is used.
        assertEquals("小红书未安装", ResultMessages.getMessage(-20100001, " "));
        // An unknown code with empty caller text gives the generic error text.
        assertEquals("未知错误", ResultMessages.getMessage(999, ""));
        // A non-blank caller text wins over the code's own text.
        assertEquals("own text", ResultMessages.getMessage(130, "own text"));
    }

    @Test
    public void permissionAndCarrierNamesFallBackToTheirInput() {
        assertEquals("读写手机存储", ResultMessages.getPermissionMessage("android.permission.WRITE_EXTERNAL_STORAGE"));
        // Unmapped permission names and carrier codes come back unchanged, and an empty carrier
        // code stays empty.
        assertEquals("android.permission.CAMERA", ResultMessages.getPermissionMessage("android.permission.CAMERA"));
        assertEquals("中国联通", ResultMessages.getCarrierName("46001"));
        assertEquals("中国电信", ResultMessages.getCarrierName("46011"));
        assertEquals("31026", ResultMessages.getCarrierName("31026"));
        assertEquals("", ResultMessages.getCarrierName(""));
    }
}
