package com.dalvarex.gp.listener;

/**
 * Handed to the login classes for the float button; nothing calls a method of it.
 */
public interface OnFloatLintener {
}
