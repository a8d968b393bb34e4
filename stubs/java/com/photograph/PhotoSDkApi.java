/*
 * Stand-in for the photo SDK of the "siit" image system, which photographs receipts for a barcode
 * on its own server. That system and its camera can't be had: starting a session and deleting a
 * picture are recorded, and each answers with a JSON result ({"code":"0",...}) on the main thread.
 */
package com.photograph;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.photograph.ui.DeleteOptCallBack;
import com.photograph.ui.StartSDKCallBack;

import org.json.JSONObject;

public class PhotoSDkApi {
    private static PhotoSDkApi instance;
    private JSONObject lastStart;
    private final java.util.List<String> deleted = new java.util.ArrayList<String>();

    public static synchronized PhotoSDkApi init(Context context) {
        if (instance == null) {
            instance = new PhotoSDkApi();
        }
        return instance;
    }

    public void startTakePhoto(JSONObject params, final StartSDKCallBack callBack) {
        lastStart = params;
        answer(new Runnable() {
            @Override
            public void run() {
                callBack.startResult("{\"code\":\"0\",\"message\":\"started\"}");
            }
        });
    }

    public void deleteTepFile(JSONObject params, final DeleteOptCallBack callBack) {
        deleted.add(params.optString("barcode"));
        answer(new Runnable() {
            @Override
            public void run() {
                callBack.deleteCallBack("{\"code\":\"0\",\"message\":\"deleted\"}");
            }
        });
    }

    /** The parameters of the last session started. */
    public JSONObject getLastStart() {
        return lastStart;
    }

    /** The barcodes whose pictures were deleted, oldest first. */
    public java.util.List<String> getDeleted() {
        return deleted;
    }

    private static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
