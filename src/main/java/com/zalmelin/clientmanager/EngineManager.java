package com.zalmelin.clientmanager;

/**
 * Has no members; being final, it cannot be extended.
 */
public final class EngineManager {
} // End of EngineManager
