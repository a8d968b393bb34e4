/*
 * Replacement for the deepos library's request parameters (the library can't be had): a JSON
 * entity, headers, and files that make the request multipart. The DES and gzip switches are
 * recorded only: requests go as plain JSON, which the backend stand-in expects.
 */
package net.deepos.android.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private String entityString;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();
    private boolean des;
    private boolean gzipRequest;
    private boolean gzipResponse;
    private String desKey;

    public void setDesGZip(boolean des, boolean gzipRequest, boolean gzipResponse) {
        this.des = des;
        this.gzipRequest = gzipRequest;
        this.gzipResponse = gzipResponse;
    }

    public void setDesKey(String desKey) {
        this.desKey = desKey;
    }

    public void setEntityString(String entityString) {
        this.entityString = entityString;
    }

    public String getEntityString() {
        return entityString;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void put(String name, File file) {
        files.put(name, file);
    }

    public Map<String, File> getFiles() {
        return files;
    }
}
