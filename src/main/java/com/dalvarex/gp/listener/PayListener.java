/*
 * Two-way result callback: success or error, each with a message string.
 */
package com.dalvarex.gp.listener;

public interface PayListener {
    void success(String msg);

    void error(String msg);
}
