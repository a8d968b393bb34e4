package com.galnovex.ma.platform.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One usage record: device, network, location, app, company and the screen time it measured.
 * Each part is stored as JSON text; setObjs rebuilds the parts from it.
 */
public class Info {
    public long id;
    public String deviceJson;
    public String netJson;
    public String locJson;
    public String appJson;
    public String corpJson;
    public String viewActionJson;
    public Part device;
    public Part net;
    public Part loc;
    public Part app;
    public Part corp;
    public Part viewAction;

    public void setObjs() {
        device = new Part(deviceJson);
        net = new Part(netJson);
        loc = new Part(locJson);
        app = new Part(appJson);
        corp = new Part(corpJson);
        viewAction = new Part(viewActionJson);
    }

    /** One part of a record. */
    public static class Part {
        private final String json;

        Part(String json) {
            this.json = json == null ? "{}" : json;
        }

        public JSONObject toJSONObject() throws JSONException {
            return new JSONObject(json);
        }
    }
}
