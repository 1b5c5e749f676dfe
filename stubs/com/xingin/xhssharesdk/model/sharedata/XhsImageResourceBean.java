// Stand-in for the Xiaohongshu share SDK file resource (…model.sharedata.XhsImageResourceBean).
package com.xingin.xhssharesdk.model.sharedata;

import java.io.File;

public class XhsImageResourceBean {
    public final File file;

    public XhsImageResourceBean(File file) {
        this.file = file;
    }
}
