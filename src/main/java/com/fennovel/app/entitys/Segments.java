package com.fennovel.app.entitys;

import java.util.List;

/**
 * Reply data of SegmentPage and SegmentByDay.
 */
public class Segments {
    /**
     * Stays null when nothing sets it.
     */
    public List<Segment> segment;
}
