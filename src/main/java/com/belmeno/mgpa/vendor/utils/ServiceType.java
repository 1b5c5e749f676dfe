package com.belmeno.mgpa.vendor.utils;

/**
 * Which Oppo service a GameServiceClient is bound to.
 */
public enum ServiceType {
    NONE,
    COSASERVICE,
    OIFACESERVICE
}
