/*
 * Parses a JSON clean-up config into a version code and lists of directories and file names, and
 * parseConfig returns whether all three were read.
 */
package com.belmeno.mgpa.gradish;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PdfCleanConfig {
    private static final String cleanPdfKey = Constants.TAG + "_cleanPDFiles";

    public long versionCode;
    public ArrayList<String> dirs;
    public ArrayList<String> fileNames;

    public boolean parseConfig(JSONObject json) {
        if (json == null) {
            return false;
        }

        // "versionCode", "dir" and "fileName" are all required. A missing key or wrong type
        // throws, is caught below and returns false, and any field set before the failure keeps
        // its value.
        try {
            versionCode = json.getLong("versionCode");
            JSONArray dirsJson = json.getJSONArray("dir");
            JSONArray fileNamesJson = json.getJSONArray("fileName");

            this.dirs = new ArrayList<String>();
            this.fileNames = new ArrayList<String>();

            for (int i = 0; i < dirsJson.length(); i++) {
                String dir = dirsJson.getString(i);
                dirs.add(dir);
            }

            for (int i = 0; i < fileNamesJson.length(); i++) {
                String fileName = fileNamesJson.getString(i);
                fileNames.add(fileName);
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
