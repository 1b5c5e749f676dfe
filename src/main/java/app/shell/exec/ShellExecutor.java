/*
 * Singleton, created by a holder class on the first call to shared(), that starts a process,
 * writes a command line to its standard input and returns its standard output as a string.
 * getSystemProperty only delegates to DeviceUtils.
 */
package app.shell.exec;

import app.device.DeviceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShellExecutor {
	public static final ShellExecutor shared() {
		return ExecutorHolder.getInstance();
	}
	/**
	 * 执行方法
	 * @param command 指令
	 * @return String
	 */
	public String execute(String command) {
		OutputStream out = null;
		BufferedInputStream ins = null;
		Process p = null;
		try {
			p = Runtime.getRuntime().exec("");
			out = (new BufferedOutputStream(p.getOutputStream()));
			ins = (new BufferedInputStream(p.getInputStream()));
			// The command plus a newline is written and the stream closed, so the process sees end
			// of input before its output is read.
			out.write(command.getBytes());
			out.write('\n');
			out.flush();
            out.close();
			// Output is read to end-of-stream before waiting for exit; the exit status is not
			// returned.
			String result = readStream(ins);
			p.waitFor();
			return result;
        } catch (Exception e) {
        } finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (ins != null) ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The finally block runs on every path, so the process is destroyed after both success
			// and failure.
			if (p != null) p.destroy();
		}
		// Reached only after an exception, so any failure yields null rather than partial output.
		return null;
	}

	/**
	 * 读取流
	 */
	private static String readStream(BufferedInputStream ins) {
		// Reads 512-byte chunks until read returns -1, skipping empty reads. On an exception it
		// returns whatever text was collected so far.
		if (ins == null) return "";
		byte[] buffer=new byte[512];
        StringBuilder builder=new StringBuilder();
        try {
            int readIndex=0;
            do {
                readIndex=ins.read(buffer);
                if (readIndex>0) {
                    builder.append(new String(buffer, 0, readIndex));
                }
            } while (readIndex!=-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
	}

	public String getSystemProperty(String key) {
		return DeviceUtils.getSystemProperty(key);
	}

	/**
	 * The JVM initializes this nested class on the first getInstance call, which gives lazy,
	 * thread-safe creation without locking.
	 */
	private abstract static class ExecutorHolder {
		private static final ShellExecutor instance=new ShellExecutor();
		static ShellExecutor getInstance() {
			return instance;
		}
	}

	private ShellExecutor() {}
}
