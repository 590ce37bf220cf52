package com.zalmelin.widgets;

/**
 * Callers read getMessage only after isDataValid has returned false.
 */
public interface DialogVerify
{
    /**
     * Returns True if data are valid and the dialog can be closed.
     */
    boolean isDataValid();

    /**
     * If data aren't valid, this message contains the reason why.
     * 
     * @return
     */
    String getMessage();
}
