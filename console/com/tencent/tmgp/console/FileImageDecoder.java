// The host's part: a Robolectric shadow that fills a gap of its legacy graphics. On API 35,
// ImageDecoder opens a file (e.g. MediaStore.Images.Media.insertImage(cr, path, …)) through a
// native entry that legacy graphics leave out, and native graphics have no Linux Arm build; the
// file is handed to the legacy stream decoder instead.
package com.tencent.tmgp.console;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class FileImageDecoder extends ShadowImageDecoder {
    @Implementation(minSdk = 35)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source src) throws IOException {
        return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
    }
}
