/*
 * Holds the parameters of one payment order, filled by parseParams from three plain arguments plus
 * a JSON order string. parseParams stores the recharge type, product id and order id first. It
 * then copies each recognised key from the order JSON into its field. Last, it parses the
 * receiptDetail string as a second JSON object to pull out notify_url and sign. The shown getters
 * cover only orderId, productId, receiptDetail and rechargeType; the other fields are only written
 * here.
 */
package app.permission.model;

import android.util.Log;

import app.device.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayParams {
    private String itemId;
    private String productId;
    private String orderId;
    private String receiptDetail;

    private String productName;
    private String productDesc;
    private int ratio;
    private double price;
    private int buyNum;
    private int money;
    private String generalName;
    private String unitName;
    private int rechargeType;

    private String notifyUrl;
    private String sign;

    private String itemCode;
    private String extension;

    public String getOrderId() {
        return orderId;
    }
    public String getProductId() {
        return productId;
    }
    public String getReceiptDetail() {
        return receiptDetail;
    }
    public int getRechargeType() {
        return rechargeType;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setGeneralName(String generalName) {
        this.generalName = generalName;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The three plain arguments are stored before any check, so they survive a blank or malformed
     * orderStr. For example, parseParams(1, "p1", "o1", "") sets them and then returns at the
     * blank check with every JSON-derived field unchanged.
     */
    public void parseParams(int rechargeType, String productId, String orderId, String orderStr) {
        setRechargeType(rechargeType);
        setProductId(productId);
        setOrderId(orderId);

        Log.d("NSDK.PayParams", "product id :"+productId+" orderID : "+orderId + " orderInfo:"+orderStr+" rechargeType"+rechargeType);
        if (DeviceUtils.isBlank(orderStr)) {
            Log.d("NSDK.PayParams", "orderInfo is null!");
            return;
        }
        try {
            JSONObject object = new JSONObject(orderStr);
            // Each key is copied only when present, so a missing key leaves the value from an
            // earlier call or the field default.
            if(object.has("receiptDetail")) {
                setReceiptDetail(object.getString("receiptDetail"));
            }
            if(object.has("itemID")) setItemId(object.getString("itemID"));
            if(object.has("productName")) setProductName(object.getString("productName"));
            if(object.has("productDesc")) setProductDesc(object.getString("productDesc"));
            if(object.has("ratio")) setRatio(object.getInt("ratio"));
            if(object.has("price")) setPrice(object.getDouble("price"));
            if(object.has("buyNum")) setBuyNum(object.getInt("buyNum"));
            if(object.has("money")) setMoney(object.getInt("money"));
            if(object.has("generalName")) setGeneralName(object.getString("generalName"));
            if(object.has("unitName")) setUnitName(object.getString("unitName"));

            // This tests the field, not the JSON key, so a receiptDetail kept from an earlier call
            // is parsed too. The receipt detail must itself be JSON text; if it is not, the
            // constructor throws and the itemCode and extension lines below are skipped.
            if(!DeviceUtils.isBlank(receiptDetail)) {
                JSONObject receiptDetail = new JSONObject(getReceiptDetail());
                if(receiptDetail.has("notify_url")) {
                    setNotifyUrl(receiptDetail.getString("notify_url"));
                }
                if(receiptDetail.has("sign")) {
                    setSign(receiptDetail.getString("sign"));
                }
            }

            if(object.has("itemCode")) setItemCode(object.getString("itemCode"));
            if(object.has("extension")) setExtension(object.getString("extension"));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("NSDK.PayParams", orderStr);
        }
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setRechargeType(int rechargeType) {
        this.rechargeType = rechargeType;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setReceiptDetail(String receiptDetail) {
        this.receiptDetail = receiptDetail;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
