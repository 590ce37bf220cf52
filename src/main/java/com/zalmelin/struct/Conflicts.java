package com.zalmelin.struct;

/**
 * Types of conflicts (<code>InfoConflict.getType()</code>) that decide whether a forced move is offered.
 */
public interface Conflicts {
    /** An event placed on the same resources at the same time: the engine can move it away. */
    int[] CONFLICTS_CAN_FORCE_MOVE = { 253 };

    /** No free room left (209), continuity broken (251): moving other events does not help. */
    int[] CONFLICTS_CANNOT_FORCE_MOVE = { 209, 251 };
}
