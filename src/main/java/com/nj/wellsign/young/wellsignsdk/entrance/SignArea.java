package com.nj.wellsign.young.wellsignsdk.entrance;

/** An area of a page where the signer must sign, handed to fixSignToWrite by page number. */
public class SignArea {
}
