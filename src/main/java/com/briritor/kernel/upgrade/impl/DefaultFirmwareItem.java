package com.briritor.kernel.upgrade.impl;

import com.briritor.kernel.upgrade.model.FirmwareItem;

/**
 * The firmware item FirmwareManager builds from the server's list.
 */
public class DefaultFirmwareItem extends FirmwareItem {
}
