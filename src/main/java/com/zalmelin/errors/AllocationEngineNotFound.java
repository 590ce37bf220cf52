package com.zalmelin.errors;

/**
 * The allocation engine needed to force a move is not available.
 */
public class AllocationEngineNotFound extends AdeException
{
    private static final long serialVersionUID = 1L;

    public AllocationEngineNotFound()
    {
        super();
    }
}
