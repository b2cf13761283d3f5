package com.dornemex.eas.eclite.model;

import java.io.Serializable;

/**
 * A person as the local contact store keeps it.
 */
public class PersonDetail implements Serializable {

    public String id;

    public String name;
}
