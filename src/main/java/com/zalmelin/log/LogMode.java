package com.zalmelin.log;

/**
 * Level of the log output, from the most to the least verbose: DEBUG writes everything, INFO writes
 * info, security and error messages, EXCEPTION writes error messages only. Sent to the server by the spy.
 */
public enum LogMode
{
    DEBUG,
    INFO,
    EXCEPTION
}
