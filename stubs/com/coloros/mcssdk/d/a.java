package com.coloros.mcssdk.d;

/**
 * Stand-in for a message type of the OPPO push SDK (see com.coloros.mcssdk.PushService).
 */
public class a {
}
