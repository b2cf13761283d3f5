package com.nj.wellsign.young.quill.core.factory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Makes the resources that pages share; pages made by one factory share its resources. */
public class PageFactory {

    /** What pages share. Nothing yet beyond their factory, so nothing is written. */
    public static class PageResources {
        public PageResources copy() {
            return new PageResources();
        }

        public void write(DataOutputStream dos) throws IOException {
        }
    }

    public PageResources createResources() {
        return new PageResources();
    }

    public PageResources readResources(DataInputStream dis) throws IOException {
        return new PageResources();
    }
}
