// Stand-in for the Px engine's native host listener (JNI boundary): the engine logs through it and asks
// the host to load files. The methods declare IOException as the host's implementation does.
package com.pelronix.embedded.Native;

import com.pelronix.embedded.EPxLogGroupType;
import com.pelronix.embedded.EPxLogLevelType;

import java.io.IOException;

public interface IPxNativeEmbedListener {
    boolean OnJniLog(EPxLogGroupType eLogGroupType, EPxLogLevelType eLogLevelType, String strMsg) throws IOException;

    boolean StartLoadFile(int nFileType, String strFilePath, int nIndex, IPxNativeFileLoadListener listener) throws IOException;

    boolean StopLoadFile(int nFileType, String strFilePath, int nIndex) throws IOException;
}
