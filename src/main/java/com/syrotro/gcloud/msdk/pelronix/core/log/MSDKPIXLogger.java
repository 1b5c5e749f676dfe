package com.syrotro.gcloud.msdk.pelronix.core.log;

/**
 * Logger of the PIX core. It only keeps the game id the platform sets at init.
 */
public class MSDKPIXLogger {
    private static volatile int gameID = 0;

    public static void setGameID(int id) {
        gameID = id;
    }
}
