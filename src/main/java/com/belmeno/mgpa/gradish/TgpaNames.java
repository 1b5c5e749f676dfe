/*
 * Builds fixed thread and component names by joining the "tgpa" prefix to a suffix, so INIT_NAME
 * is "tgpa_Init"; Locale.ENGLISH keeps the result independent of device locale.
 */
package com.belmeno.mgpa.gradish;

import java.util.Locale;

public class TgpaNames {
    public static final String INIT_NAME = String.format(Locale.ENGLISH, "%s_Init", "tgpa");
    public static final String MAIN_HANDLER_NAME = String.format(Locale.ENGLISH,"%s_MainHandler", "tgpa");
    public static final String SUB_HANDLER_NAME = String.format(Locale.ENGLISH,"%s_SubHandler", "tgpa");
    public static final String SPA_COLLECTOR_NAME = String.format(Locale.ENGLISH,"%s_SpaCollector", "tgpa");
    public static final String SOCKET_VENDOR_NAME = String.format(Locale.ENGLISH,"%s_Socket2Vendor", "tgpa");
}
