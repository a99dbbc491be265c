/*
 * Two region tags, JAP and USA, with no attached data.
 */
package com.briritor.x9.model;

public enum Region {
    JAP,
    USA
}
