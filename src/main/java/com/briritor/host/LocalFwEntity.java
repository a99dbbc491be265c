package com.briritor.host;

/**
 * A firmware version read from a connected device: type and model name the part,
 * logicVersion is its number, userVersion the text the device reported.
 */
public class LocalFwEntity {
    private final int type;
    private final int model;
    private final long logicVersion;
    private final String userVersion;

    public LocalFwEntity(int type, int model, long logicVersion, String userVersion) {
        this.type = type;
        this.model = model;
        this.logicVersion = logicVersion;
        this.userVersion = userVersion;
    }

    public int getType() { return type; }
    public int getModel() { return model; }
    public long getLogicVersion() { return logicVersion; }
    public String getUserVersion() { return userVersion; }
}
