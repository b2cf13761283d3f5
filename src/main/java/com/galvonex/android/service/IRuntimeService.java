package com.galvonex.android.service;

/**
 * The logged-in user as the host application knows it.
 */
public interface IRuntimeService {
    String oid();

    String eid();

    String userName();

    String userAgent();
}
