/*
 * Callback that receives a changed attitude byte and action-point byte together.
 */
package com.briritor.gh2.ui;

public interface ByteValuesListener {
     void onValuesChanged(byte attitude, byte actionPoint);
}
