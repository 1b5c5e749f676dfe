/*
 * Payment result returned to the caller as JSON. It adds order, product, receipt, item and
 * recharge-type fields to the code, message and extra inherited from ResultBase, and toJson
 * flattens all of them into string values.
 */
package app.permission.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * CP支付结果
 */
public class PayResult extends ResultBase {
    private String orderId;
    private String productId;
    private String receiptDetail;
    private String itemId;
    private int rechargeType;

    public PayResult(int code, String msg) {
        super(code, msg);
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Numbers go through String.valueOf, so errCode and rechargeType appear as JSON strings such
     * as "0", not as numbers.
     */
    public String toJson() {
        Map<String, String> map = new HashMap<>();
        map.put("errCode", String.valueOf(code));
        map.put("msg", message);
        map.put("extension", extra);
        map.put("orderID", orderId);
        map.put("productID", productId);
        map.put("receiptDetail", receiptDetail);
        map.put("itemID", itemId);
        map.put("rechargeType", String.valueOf(rechargeType));
        return new JSONObject(map).toString();
    }
}
