// Stand-in for the Px engine's native file-load callback (JNI boundary): the host hands the bytes of a
// file the engine asked for back through it.
package com.pelronix.embedded.Native;

public interface IPxNativeFileLoadListener {
    void OnLoadedCall(int nFileType, String strFilePath, int nIndex, byte[] data);
}
