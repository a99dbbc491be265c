package com.google.blockly.android.enums;

/**
 * Stand-in for the Blockly fork's invoker state: idle, or a generated script running.
 */
public enum GrapInvokerState {
    IDLE, JSWOKING
}
