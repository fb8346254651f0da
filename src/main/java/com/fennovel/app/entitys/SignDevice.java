package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * A device the fence alarm is switched on for.
 */
public class SignDevice implements Serializable {
    /**
     * The IMEI alone identifies the device, as Device.imei does.
     */
    public String imei;
}
