package com.zalmelin.struct.configurations;

/**
 * A window that shows objects through the selected configurations (filters, display):
 * it is fully updated when they change.
 */
public interface ConfigurationChangedInterface {
    void fullUpdate();
}
