package com.nj.wellsign.young.wellsignsdk.write;

/** The sign screen that WellSign.fixSignToWrite opens, for signing in the areas the caller set. */
public class FixSignActivity extends WriteActivity {
}
