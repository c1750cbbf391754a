/*
 * Checks `UrlUtil.formatUrl` rewriting. URLs on the two dev hosts, and relative paths, are moved
 * onto `TMServerConfig.BASE_URL` with their path and query kept. Other hosts pass unchanged. Empty
 * input stays empty and null stays null.
 */
package com.pelnelix.ventures.usercenter.utils;

import com.pelnelix.ventures.config.TMServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilTest {

    @Test
    public void devDomainsAndRelativePathsGoToBaseUrl() {
        // Read at run time so the expectations follow whatever base URL is configured.
        String base = TMServerConfig.BASE_URL;
        assertEquals(base + "/img/a.png", UrlUtil.formatUrl("https://dev.alpha.example/img/a.png"));
        assertEquals(base + "/p/b?x=1", UrlUtil.formatUrl("http://dev.beta.example/p/b?x=1"));
        assertEquals(base + "/uploads/c.jpg", UrlUtil.formatUrl("/uploads/c.jpg"));
        assertEquals("https://cdn.other.example/d.png", UrlUtil.formatUrl("https://cdn.other.example/d.png"));
        assertEquals("", UrlUtil.formatUrl(""));
        assertNull(UrlUtil.formatUrl(null));
    }
}
