/*
 * Callback contract that reports a request code together with a URL string.
 */
package com.dalvarex.gp.listener;

public interface OnChangeListener {
    void OnListener(int requestCode, String url);
}
