package app.status;

/**
 * Starting values of SdkState's four status counters.
 */
public class StatusCodes {
    public static final int STATUS_A = 0;
    public static final int STATUS_B = 0;
    public static final int STATUS_C = 0;
    public static final int STATUS_D = 0;
}
