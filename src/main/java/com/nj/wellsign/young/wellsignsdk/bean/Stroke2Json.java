/*
 * Carries a pen line as data: colour, thickness, smoothing, stylus and offset flags, plus
 * coordinates and pressures for each point in parallel lists.
 */
package com.nj.wellsign.young.wellsignsdk.bean;

import java.util.List;

/** A pen line as stored in the PDF metadata (page coordinates). */
public class Stroke2Json {
    private int color;
    private float thickness;
    /**
     * Both flags are copied as given; nothing here derives them.
     */
    private boolean smooth;
    private boolean stylus;
    private boolean offsetApplied;
    /**
     * xs, ys and pressures are parallel: entry i of each describes the same point, so the three
     * lists need equal lengths.
     */
    private List<Float> xs;
    private List<Float> ys;
    private List<Float> pressures;

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public float getThickness() { return thickness; }
    public void setThickness(float thickness) { this.thickness = thickness; }
    public boolean isSmooth() { return smooth; }
    public void setSmooth(boolean smooth) { this.smooth = smooth; }
    public boolean isStylus() { return stylus; }
    public void setStylus(boolean stylus) { this.stylus = stylus; }
    public boolean isOffsetApplied() { return offsetApplied; }
    public void setOffsetApplied(boolean offsetApplied) { this.offsetApplied = offsetApplied; }
    public List<Float> getXs() { return xs; }
    public void setXs(List<Float> xs) { this.xs = xs; }
    public List<Float> getYs() { return ys; }
    public void setYs(List<Float> ys) { this.ys = ys; }
    public List<Float> getPressures() { return pressures; }
    public void setPressures(List<Float> pressures) { this.pressures = pressures; }
}
