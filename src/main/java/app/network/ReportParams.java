package app.network;

import java.util.HashMap;

/**
 * One report request: its paths on the report host, tried in order until one is answered, and
 * the parameters sent as its query.
 */
public class ReportParams {
    public final HashMap<String, String> params = new HashMap<>();
    public String[] urls = new String[0];
}
