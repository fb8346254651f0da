// Stand-in for PersistentCookieJar's ClearableCookieJar (com.franmontiel:PersistentCookieJar, not served):
// an OkHttp CookieJar that can forget all its cookies.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
    /**
     * No clearSession() here, unlike the library's interface, which declares it.
     */
    void clear();
}
