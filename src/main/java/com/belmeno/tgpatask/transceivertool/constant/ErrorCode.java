/*
 * Ties each result to a fixed integer, grouped by thousands: config and init, parameters, HTTP and
 * auth, environment, system I/O and process, with 9999 for an unknown failure.
 */
package com.belmeno.tgpatask.transceivertool.constant;

/**
 * Result codes of the tasks and local tasks. SUCCESS is 0: callers also write the literal "0" for it.
 */
public enum ErrorCode {
    SUCCESS(0),
    ERROR_CONFIG_FUNC_CLOSE(1001),
    ERROR_CONFIG_PARAM_INVALID(1002),
    ERROR_DATA_INIT_INVALID(1003),
    ERROR_PARAM_REQ_INVALID(2001),
    ERROR_PARAM_TASK_INVALID(2002),
    ERROR_IP_NOT_IN_WHITELIST(2003),
    ERROR_PRIVATE_FILE(2004),
    ERROR_HTTP_RESP_NULL(3001),
    ERROR_HTTP_RESP_INVALID(3002),
    ERROR_AUTH_COS(3003),
    ERROR_AUTH_DECRYPT(3004),
    ERROR_NETENV_UNSUPPORT(4001),
    ERROR_OSVERSION_UNSUPPORT(4002),
    ERROR_SYSTEM_IO(5001),
    ERROR_SYSTEM_NO_FILE(5002),
    ERROR_PROCESS_NO_CMD(6001),
    ERROR_PROCESS_EXECUTE_TIMEOUT(6002),
    ERROR_TASK_FAIL_UNKNOWN(9999);

    private final int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /**
     * The code as text, for example "2002", as stored in result maps.
     */
    public String getKeyStr() {
        return String.valueOf(key);
    }
}
