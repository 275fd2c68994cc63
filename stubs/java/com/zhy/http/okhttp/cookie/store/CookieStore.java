/*
 * Small working replacement written for this project for the okhttputils library
 * (com.zhy.http.okhttp): where CookieJarImpl keeps its cookies.
 */
package com.zhy.http.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    /** Keeps the cookies a reply from url set, replacing older ones of the same name, domain and path. */
    void add(HttpUrl url, List<Cookie> cookies);

    /** The unexpired cookies that go with a request to url. */
    List<Cookie> get(HttpUrl url);

    /** Forgets every cookie. */
    void removeAll();
}
