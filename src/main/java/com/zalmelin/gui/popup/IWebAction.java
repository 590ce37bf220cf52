package com.zalmelin.gui.popup;

/**
 * A web action's URL is either opened in a browser or only used, as openBrowser decides.
 */
public interface IWebAction
extends ActionInterface {

    /** @return java class that should be launched by the action */
    String getWebActionClass();

    /** @return url to use for opening browser */
    String getUrl();

    /** @return additional param to add to request */
    String getAdditionalParam();

    /**
     * @return true if web action requires to open browser to display the servlet result. Otherwise, URL will only be used
     */
    boolean openBrowser();

    /** @return should we update the application on this page */
    boolean fullUpdate();
}
