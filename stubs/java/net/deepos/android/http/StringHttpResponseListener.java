/* Replacement for the deepos library's text-answer callback (the library can't be had). */
package net.deepos.android.http;

public abstract class StringHttpResponseListener extends HttpResponseListener {
    public abstract void onSuccess(int statusCode, String content);
}
