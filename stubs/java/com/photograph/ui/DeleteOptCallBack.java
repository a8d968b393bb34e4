/* Stand-in for the photo SDK (image system "siit"): the result of deleting a stored picture. */
package com.photograph.ui;

public interface DeleteOptCallBack {
    void deleteCallBack(String result);
}
