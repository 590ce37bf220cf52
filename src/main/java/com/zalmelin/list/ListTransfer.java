package com.zalmelin.list;

/**
 * <p>
 * The transfer protocol for transfers between lists
 * </p>
 */
public final class ListTransfer {
}
