/*
 * Holds one metadata record as plain fields with accessors: the record type, its place and page
 * number, the signer's details and the signing date.
 */
package com.nj.wellsign.young.wellsignsdk.bean;

/** One record of a saved file's metadata: type 0 signature, 1 picture, 2 text, 3 handwriting. */
public class SignInfo {
    private int type;
    /**
     * A RectX in page units; null until set.
     */
    private RectX signPosition;
    private String desc;
    /**
     * Kept as a string; no date format is enforced here.
     */
    private String signDate;
    private int pageNum;
    private String signerID;
    private String signerName;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public RectX getSignPosition() { return signPosition; }
    public void setSignPosition(RectX signPosition) { this.signPosition = signPosition; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getSignDate() { return signDate; }
    public void setSignDate(String signDate) { this.signDate = signDate; }
    public int getPageNum() { return pageNum; }
    public void setPageNum(int pageNum) { this.pageNum = pageNum; }
    public void setSignerID(String signerID) { this.signerID = signerID; }
    public String getSignerName() { return signerName; }
    public void setSignerName(String signerName) { this.signerName = signerName; }
}
