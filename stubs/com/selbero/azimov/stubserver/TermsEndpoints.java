/*
 * The content server stand-in's terms of use page (the app's CONFIG_terms_of_use_url names it):
 *   GET terms_of_use?redirect=R  -> the event's terms (setTerms) as a web page whose Accept link
 *                                   opens the app's /terms_of_use with accepted=1 and redirect R
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class TermsEndpoints {

    private static final String PATH = "/terms_of_use";

    /** The app's own link scheme (its app_url_scheme resource). */
    private static final String APP_SCHEME = "azimov";

    // Guarded by this.
    private String title;
    private String terms;

    TermsEndpoints(ContentServer server) {
        server.addContext(PATH, this::page);
    }

    /** The event's terms of use, as HTML. */
    public synchronized void setTerms(String title, String termsHtml) {
        this.title = title;
        this.terms = termsHtml;
    }

    private void page(HttpExchange exchange) throws IOException {
        if (!ContentServer.isPath(exchange, PATH) || !ContentServer.isMethod(exchange, "GET")) {
            return;
        }
        String shownTitle;
        String shownTerms;
        synchronized (this) {
            shownTitle = title;
            shownTerms = terms;
        }
        if (shownTerms == null) {
            ContentServer.sendError(exchange, 404, 404, "the event has no terms of use");
            return;
        }
        String accept = APP_SCHEME + ":///terms_of_use?accepted=1";
        String redirect = ContentServer.query(exchange).get("redirect");
        if (redirect != null && !redirect.isEmpty()) {
            accept += "&redirect=" + ContentServer.encode(redirect);
        }
        String html = "<html><head><title>" + shownTitle + "</title></head><body><h1>" + shownTitle + "</h1>"
                + shownTerms + "<p><a id=\"accept\" href=\"" + accept + "\">Accept</a></p></body></html>";
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ContentServer.send(exchange, 200, ContentServer.utf8(html));
    }
}
