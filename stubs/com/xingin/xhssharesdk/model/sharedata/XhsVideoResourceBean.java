// Stand-in for the Xiaohongshu share SDK file resource (…model.sharedata.XhsVideoResourceBean).
package com.xingin.xhssharesdk.model.sharedata;

import java.io.File;

public class XhsVideoResourceBean {
    public final File file;

    public XhsVideoResourceBean(File file) {
        this.file = file;
    }
}
