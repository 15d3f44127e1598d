/*
 * Parses a URL string and rebuilds it as an http URI from its host, path and query, quoting
 * illegal characters; any failure returns null.
 */
package com.tornetor.hdmaxplayerall.mixvideplayo.mixview;

import java.net.URI;
import java.net.URL;

public class UrlUtils {
    public static URI urlToUri(String url) {
        try {
            URL u = new URL(url);
            return new URI("http", u.getHost(), u.getPath(), u.getQuery(), null);
        } catch (Exception e) {
            return null;
        }
    }
}
