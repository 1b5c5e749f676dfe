// Stand-in for the WeChat OpenSDK image object (com.tencent.mm.opensdk.modelmsg.WXImageObject):
// the image travels as bytes.
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject {
    public byte[] imageData;

    public WXImageObject(byte[] imageData) {
        this.imageData = imageData;
    }
}
