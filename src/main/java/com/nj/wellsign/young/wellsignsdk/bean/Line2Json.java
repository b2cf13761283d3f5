/*
 * Carries a LineItem's outline as data: packed colour, the offset flag, and x and y coordinates in
 * two lists that LineItem builds and reads back.
 */
package com.nj.wellsign.young.wellsignsdk.bean;

import java.util.List;

/** A filled line outline as stored in the PDF metadata (page coordinates). */
public class Line2Json {
    private int color;
    private boolean offsetApplied;
    /**
     * xs and ys pair by index, so ys must hold at least as many entries as xs.
     */
    private List<Float> xs;
    private List<Float> ys;

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public boolean isOffsetApplied() { return offsetApplied; }
    public void setOffsetApplied(boolean offsetApplied) { this.offsetApplied = offsetApplied; }
    public List<Float> getXs() { return xs; }
    public void setXs(List<Float> xs) { this.xs = xs; }
    public List<Float> getYs() { return ys; }
    public void setYs(List<Float> ys) { this.ys = ys; }
}
