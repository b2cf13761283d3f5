package com.dornemex.eas.eclite.model;

/**
 * A chat group, with the two avatar addresses it may have.
 */
public class Group {
    public String photoUrl;
    public String headerUrl;
}
