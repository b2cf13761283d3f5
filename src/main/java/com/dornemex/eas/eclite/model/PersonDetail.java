package com.dornemex.eas.eclite.model;

import java.io.Serializable;

public class PersonDetail implements Serializable {

    public String id;

    public String name;
}
