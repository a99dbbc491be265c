package com.briritor.x9.state;

/**
 * Three recording states, ordinals 0 to 2 in declaration order.
 */
public enum RecordState {
    IDEL,//空闲
    START,//开始
    STOP//停止
}
