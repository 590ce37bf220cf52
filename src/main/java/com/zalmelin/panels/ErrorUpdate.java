package com.zalmelin.panels;

/**
 * Runnable that fully updates the panel <code>source</code> and gives it
 * the focus; any error is ignored.
 */
public final class ErrorUpdate implements Runnable
{
  private final PanelCommon source;

  public ErrorUpdate(final PanelCommon source)
  {
    this.source=source;
  }

  @Override
  public void run()
  {
    // Focus is requested only after fullUpdate returns; any throw from either is dropped.
    try
    {
      source.fullUpdate();
      source.requestFocus();
    }
    catch (Throwable t)
    {
    }
  }
}
