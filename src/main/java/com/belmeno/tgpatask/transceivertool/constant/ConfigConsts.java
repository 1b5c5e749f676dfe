package com.belmeno.tgpatask.transceivertool.constant;

public class ConfigConsts {
    /** Read by name from outside (TransceiverTool) to find this module. */
    public static String VERSION = "1.0.0";
    /** QoS records, relative to the external files dir. */
    public static String QOSLOCALFILE = "ENQSDK/qos_record.json";
}
