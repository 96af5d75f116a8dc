/*
 * Real-name outcomes: RealNameDialog calls gameSuccess, and RealNameChecker calls LoginSuccess or
 * fail.
 */
package com.dalvarex.gp.listener;

public interface RealNameListener {
    void LoginSuccess();

    void fail();

    void gameSuccess(Boolean isSuccess, int age);

    void userSuccess();
}
