/*
 * Callback that receives the uid once a login has succeeded.
 */
package com.dalvarex.gp.listener;

public interface OnLoginListener {
    void onLoginSuccessful(String uid);
}
