package com.obroria.fanfiction;

import java.net.URI;

import standin.site.SiteServer;

/**
 * Starts the stand-in site once per run at the address the build gives in "fanfiction.site", and
 * gives each caller fresh data. Robolectric loads this class anew for each of its sandboxes, so the
 * running server's reset is kept where every sandbox finds it.
 */
public class TestSite {

    private static final String RESET = "standin.site.reset";

    public static String start() {
        String base = System.getProperty("fanfiction.site");
        Runnable reset = (Runnable) System.getProperties().get(RESET);
        if (reset == null) {
            SiteServer.start(URI.create(base).getPort());
            System.getProperties().put(RESET, (Runnable) SiteServer::reset);
        } else {
            reset.run();
        }
        return base;
    }
}
