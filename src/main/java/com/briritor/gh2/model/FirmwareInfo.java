/*
 * Serializable firmware name and integer version, fixed by the constructor, with no setters.
 */
package com.briritor.gh2.model;

import java.io.Serializable;

public class FirmwareInfo implements Serializable {
    private String name;
    private int version;

    public FirmwareInfo(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }
}
