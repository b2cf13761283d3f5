package com.dornemex.eas.eclite.model;

/**
 * A person as the local contact store keeps it.
 */
public class PersonDetail {
    public String id;
    public String name;
}
