package com.belmeno.mgpa.gradish;

/**
 * Outcome of a cloud config download or parse.
 */
public enum DownloadResult {
    VMP_SUCCESS(0),
    VMP_NO_DOMAIN(1),
    VMP_NET_ERROR(2),
    VMP_HTTP_ERROR(3),
    VMP_PARSE_ERROR(4);

    private final int code;

    DownloadResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
