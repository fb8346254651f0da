package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * A point of a fence; the first one is its centre.
 */
public class GeomPoint implements Serializable {
    /**
     * Plain doubles, so a value that is never set reads as 0.
     */
    public double lat;
    public double lng;
}
