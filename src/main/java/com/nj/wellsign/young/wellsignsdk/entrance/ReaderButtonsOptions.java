package com.nj.wellsign.young.wellsignsdk.entrance;

/** Options the caller hands to WellSign; the screens read none of them yet. */
public class ReaderButtonsOptions {
}
