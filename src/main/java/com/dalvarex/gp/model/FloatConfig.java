package com.dalvarex.gp.model;

/**
 * Settings for the float button. FloatViewService.showFloat reads none of them yet, so it holds
 * nothing.
 */
public class FloatConfig {
}
