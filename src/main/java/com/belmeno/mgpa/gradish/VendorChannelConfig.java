/*
 * Holds the vendor channel names parsed from a JSON array; getChannels returns null until a
 * non-empty array has been parsed.
 */
package com.belmeno.mgpa.gradish;

import java.util.ArrayList;

import org.json.JSONArray;

public class VendorChannelConfig {
    private static final String channelControlKey = Constants.TAG + "_vendorChannelControl";
    private ArrayList<String> channels = null;

    public ArrayList<String> getChannels() {
        return channels;
    }

    /**
     * A null or empty array returns false and keeps the previous list; otherwise a new list
     * replaces it and each entry is read with optString.
     */
    public boolean parseChannels(JSONArray channels) {

        if (channels != null && channels.length() > 0) {
            this.channels = new ArrayList<String>();
        } else {
            return false;
        }

        for (int i = 0; i < channels.length(); i++) {
            this.channels.add(channels.optString(i));
        }

        return true;
    }
}
