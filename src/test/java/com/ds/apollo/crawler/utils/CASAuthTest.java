package com.ds.apollo.crawler.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ds.apollo.crawler.stubs.CasPassportStandIn;
import java.io.IOException;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.junit.jupiter.api.Test;

class CASAuthTest {

    @Test
    void loginWithReservedCharactersThenLogout() throws Exception {
        CasPassportStandIn passport = new CasPassportStandIn(0, "user@x", "p&ss=w%rd+").start();
        try {
            String url = "http://localhost:" + passport.port();
            CookieStore cookies = new BasicCookieStore();
            CASAuth.login(url, "http://localhost/crawl", "user@x", "p&ss=w%rd+", cookies);
            assertFalse(cookies.getCookies().isEmpty());
            CASAuth.logout(cookies, url);
            // The login overload without a cookie store must throw IOException when the password
            // is wrong.
            assertThrows(IOException.class, () -> CASAuth.login(url, "http://localhost/crawl", "user@x", "wrong"));
        } finally {
            passport.stop();
        }
    }
}
