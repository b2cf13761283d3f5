/*
 * Wraps a single URL string as a request that always reports the GET method. Both aeh and aef
 * return that string, and ot replaces it. The header, content type and body members hold nothing:
 * setHeader does nothing, and the others return null.
 */
package com.taldador.signpost.a;

import java.io.IOException;
import java.io.InputStream;

public class a_2 implements com.taldador.signpost.http.a_2 {
    private String url;

    public a_2(String url) {
        this.url=url;
    }

    @Override
    public Object aeh()
    {
        return url;
    }

    @Override
    public String aef()
    {
        return url;
    }

    @Override
    public void ot(String uri)
    {
        this.url=uri;
    }

    @Override
    public String ou(String n)
    {
        return null;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public void setHeader(String name, String value) {

    }

    @Override
    public InputStream aeg() throws IOException {
        return null;
    }
}
