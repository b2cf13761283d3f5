/*
 * Plain holder for one text item's stored state: each field has a bare getter and setter, and
 * nothing here checks, derives or links values, so whoever fills it must keep the fields
 * consistent. The item's box is kept as four separate corner points beside its angle, size and two
 * scales.
 */
package com.nj.wellsign.young.wellsignsdk.bean;

import java.util.List;

/** A text item as stored in the PDF metadata (page coordinates). */
public class Text2Json {
    /**
     * Nothing here assigns uuid; it stays null until a caller sets it.
     */
    private String uuid;
    private int top;
    private String inputString;
    private float textSize;
    private float degree;
    private float initScale;
    private float verticalScale;
    /**
     * The eight corner coordinates are four explicit points, in page coordinates per the class
     * comment; setting degree alone leaves them unchanged, since nothing recomputes them from the
     * angle.
     */
    private float topLeftX;
    private float topLeftY;
    private float topRightX;
    private float topRightY;
    private float bottomLeftX;
    private float bottomLeftY;
    private float bottomRightX;
    private float bottomRightY;
    /**
     * count is stored on its own; nothing here keeps it equal to the size of either list.
     */
    private int count;
    /**
     * Both lists are null until set; their setters keep the reference passed in and their getters
     * return that same list, so changes made through either side show on this object.
     */
    private List<Integer> baseLineheightList;
    private List<String> textList;

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public int getTop() { return top; }
    public void setTop(int top) { this.top = top; }
    public String getInputString() { return inputString; }
    public void setInputString(String inputString) { this.inputString = inputString; }
    public float getTextSize() { return textSize; }
    public void setTextSize(float textSize) { this.textSize = textSize; }
    public float getDegree() { return degree; }
    public void setDegree(float degree) { this.degree = degree; }
    public float getInitScale() { return initScale; }
    public void setInitScale(float initScale) { this.initScale = initScale; }
    public float getVerticalScale() { return verticalScale; }
    public void setVerticalScale(float verticalScale) { this.verticalScale = verticalScale; }
    public float getTopLeftX() { return topLeftX; }
    public void setTopLeftX(float topLeftX) { this.topLeftX = topLeftX; }
    public float getTopLeftY() { return topLeftY; }
    public void setTopLeftY(float topLeftY) { this.topLeftY = topLeftY; }
    public float getTopRightX() { return topRightX; }
    public void setTopRightX(float topRightX) { this.topRightX = topRightX; }
    public float getTopRightY() { return topRightY; }
    public void setTopRightY(float topRightY) { this.topRightY = topRightY; }
    public float getBottomLeftX() { return bottomLeftX; }
    public void setBottomLeftX(float bottomLeftX) { this.bottomLeftX = bottomLeftX; }
    public float getBottomLeftY() { return bottomLeftY; }
    public void setBottomLeftY(float bottomLeftY) { this.bottomLeftY = bottomLeftY; }
    public float getBottomRightX() { return bottomRightX; }
    public void setBottomRightX(float bottomRightX) { this.bottomRightX = bottomRightX; }
    public float getBottomRightY() { return bottomRightY; }
    public void setBottomRightY(float bottomRightY) { this.bottomRightY = bottomRightY; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public List<Integer> getBaseLineheightList() { return baseLineheightList; }
    public void setBaseLineheightList(List<Integer> baseLineheightList) { this.baseLineheightList = baseLineheightList; }
    public List<String> getTextList() { return textList; }
    public void setTextList(List<String> textList) { this.textList = textList; }
}
