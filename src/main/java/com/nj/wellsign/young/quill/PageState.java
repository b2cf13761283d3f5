package com.nj.wellsign.young.quill;

/** Held by the signing screen; nothing of it is used yet. */
public class PageState {
}
