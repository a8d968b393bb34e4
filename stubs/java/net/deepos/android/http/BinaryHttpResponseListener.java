/* Replacement for the deepos library's binary-answer callback (the library can't be had). */
package net.deepos.android.http;

public abstract class BinaryHttpResponseListener extends HttpResponseListener {
    public abstract void onSuccess(int statusCode, byte[] content);
}
