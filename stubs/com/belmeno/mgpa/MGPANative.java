package com.belmeno.mgpa;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for the JNI bridge of the performance SDK's native library, which is not part of this
 * build. It loads nothing and answers every call as "not available": the library does not load,
 * ids and the key are null, int results -1, booleans false. Only a test's own call (provide) may
 * hand in the library's functions. The router probe does the plain work: whether the gateway
 * accepts a TCP connection on the port within the timeout.
 */
public class MGPANative {

    /** The library's functions; each default answers "not available". */
    public interface Library {
        default String yje_v8(Context context) { return null; }
        default String zkf_v8(Context context) { return null; }
        default void handleInit(String appKeyMd5, String packageName, String serverAddress, int serverPort, int gameId) { }
        default int handleHandshake(String token, String secret, int channelId, String cipher) { return -1; }
        default int handleHeartBeat() { return -1; }
        default int handleClose() { return -1; }
        default int handleUpdateTuples(String tuples) { return -1; }
        default int handleReportData(String reportType, String data) { return -1; }
        default boolean isRouterAvailable() { return false; }
        default long getThreadAffinity(int tid, int coreCount) { return -1; }
        default boolean setThreadAffinity(int tid, int[] cpus, int cpuCount) { return false; }
    }

    private static final Library ABSENT = new Library() { };
    private static volatile Library library;

    /** A test hands in the library's functions; null makes the library absent again. */
    public static void provide(Library lib) {
        library = lib;
    }

    private static Library lib() {
        Library l = library;
        return l != null ? l : ABSENT;
    }

    public static boolean tryLoadLibrary() {
        return library != null;
    }

    public static String getKey() {
        return null;
    }

    public static String yje_v8(Context context) {
        return lib().yje_v8(context);
    }

    public static String zkf_v8(Context context) {
        return lib().zkf_v8(context);
    }

    public static void handleInit(String appKeyMd5, String packageName, String serverAddress, int serverPort, int gameId) {
        lib().handleInit(appKeyMd5, packageName, serverAddress, serverPort, gameId);
    }

    public static int handleHandshake(String token, String secret, int channelId, String cipher) {
        return lib().handleHandshake(token, secret, channelId, cipher);
    }

    public static int handleHeartBeat() {
        return lib().handleHeartBeat();
    }

    public static int handleClose() {
        return lib().handleClose();
    }

    public static int handleUpdateTuples(String tuples) {
        return lib().handleUpdateTuples(tuples);
    }

    public static int handleReportData(String reportType, String data) {
        return lib().handleReportData(reportType, data);
    }

    public static boolean isRouterSupported(String gateway, int port, int timeout, boolean debug) {
        if (gateway == null) {
            return false;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(gateway, port), Math.max(1, timeout));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isRouterAvailable() {
        return lib().isRouterAvailable();
    }

    public static long getThreadAffinity(int tid, int coreCount) {
        return lib().getThreadAffinity(tid, coreCount);
    }

    public static boolean setThreadAffinity(int tid, int[] cpus, int cpuCount) {
        return lib().setThreadAffinity(tid, cpus, cpuCount);
    }
}
