package com.dalvarex.gp.model;

/**
 * Settings for the float button. FloatViewService.showFloat reads no setting, so it holds none.
 */
public class FloatConfig {
}
