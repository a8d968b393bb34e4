/* Replacement for the deepos library's HTTP callback base (the library can't be had). */
package net.deepos.android.http;

public abstract class HttpResponseListener {
    public void onStart() {
    }

    public void onFinish() {
    }

    public abstract void onFailure(int statusCode, String content, Throwable error);
}
