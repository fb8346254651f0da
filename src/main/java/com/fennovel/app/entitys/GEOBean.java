/*
 * Serializable description of a fence: id, name, type and map settings, address, radius, a list of
 * GeomPoint points and SignDevice entries.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.List;

public class GEOBean implements Serializable {

    public String fenceId;
    public String fenName;
    public String type;
    public String scale;
    public String mapType;
    public String createType;
    public String addr;
    public double radius;
    public List<GeomPoint> points;
    public List<SignDevice> configureList;
}
