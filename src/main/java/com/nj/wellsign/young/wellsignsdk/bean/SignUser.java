package com.nj.wellsign.young.wellsignsdk.bean;

/** The signer registered by the host; desc (the company) goes into each signature's record; the phone is not kept. */
public class SignUser {
    private final String userId;
    private final String userName;
    private final String desc;

    public SignUser(String userId, String userName, String userCompany) {
        this(userId, userName, null, userCompany);
    }

    public SignUser(String userId, String userName, String userPhone, String userCompany) {
        this.userId = userId;
        this.userName = userName;
        this.desc = userCompany;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getDesc() {
        return desc;
    }
}
