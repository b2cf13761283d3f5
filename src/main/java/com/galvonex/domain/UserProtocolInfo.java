package com.galvonex.domain;

import java.io.Serializable;

/**
 * The user's protocol: which one, where its page is, and whether the user agreed to it.
 */
public class UserProtocolInfo implements Serializable {
    public boolean isAgree;
    public String protocolId;
    public String protocolUrl;
    public int status;
}
