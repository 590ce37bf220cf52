/*
 * Marker interface with no methods; Printable extends it.
 */
package com.zalmelin.client;

public interface Searchable
{
}
