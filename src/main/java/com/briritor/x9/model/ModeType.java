/*
 * Two named control modes, ENTITY and GRAVITY, used as plain tags.
 */
package com.briritor.x9.model;

public enum ModeType {
    ENTITY,
    GRAVITY;
}
