/*
 * Opens in the system browser the URLs held by an entity list or a course list, wrapping each
 * non-blank URL with a prefix and postfix read from the configuration. A single lazily created
 * instance initializes the Browser utility once, in its constructor, before any displayURL call.
 * Both openUrl variants skip null and blank entries, trim the rest and pass each result to
 * openBrowser, one browser call per URL.
 */
package com.zalmelin.clientmanager;

import com.Ostermiller.util.Browser;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListEntityInfo;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * Opens the URLs attached to entities and courses in a browser.
 */
public final class UrlManager {
    private static final Category LOG = Category.getInstance("com.zalmelin.clientmanager.UrlManager");
    private static UrlManager instance;

    private UrlManager() {
        Browser.init();
    }

    public static synchronized UrlManager getInstance() {
        if (null == instance) {
            instance = new UrlManager();
        }
        return instance;
    }

    private String getPostfix() {
        return ConfigManager.getInstance().getProperty(ServerProperty.URL_POSTFIX);
    }

    private String getPrefix() {
        return ConfigManager.getInstance().getProperty(ServerProperty.URL_PREFIX);
    }

    /**
     * open all the URLs contained in the list
     * 
     * @param res
     * @throws IOException
     */
    public void openUrl(final ListEntityInfo res) throws RemoteException, IOException {
        // A null or empty list opens nothing and reads no configuration.
        if ((null == res) || res.isEmpty()) {
            return;
        }

        final String[] urls = res.getList().getUrls();
        for (int i = 0; i < urls.length; i++) {
            final String url = urls[i];
            // Each raw entry is logged before filtering, including null and blank ones.
            LOG.debug(url);
            if (null != url) {
                final String trimmedUrl = url.trim();
                if (0 != trimmedUrl.length()) { // valid URL
                    // Prefix and postfix are read again for every URL; a trimmed entry x becomes
                    // prefix + x + postfix.
                    final String urlToTest = getPrefix() + trimmedUrl + getPostfix();
                    openBrowser(urlToTest);
                }
            }
        }
    }

    public void openUrl(final ListCourseInfo res) throws RemoteException, IOException {
        if ((null == res) || res.isEmpty()) {
            return;
        }

        final String[] urls = res.getList().getUrls();
        for (int i = 0; i < urls.length; i++) {
            final String url = urls[i];
            if (null != url) {
                final String trimmedUrl = url.trim();
                if (0 != trimmedUrl.length()) { // valid URL
                    final String urlToTest = getPrefix() + trimmedUrl + getPostfix();
                    openBrowser(urlToTest);
                }
            }
        }
    }

    public void openBrowser(final String urlToTest) throws IOException {
        // Backslashes become forward slashes, so an entry written as a\b\c is opened as a/b/c.
        Browser.displayURL(urlToTest.replace('\\', '/'));
    }
}
