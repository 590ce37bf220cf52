package com.zalmelin.wizard;

//interface externe pour pouvoir mettre a jour les modifications en fct des indices observés
public interface SpinTimeEventsInterface
{
  /**
   * Called after the user steps a spin, with that spin as src.
   */
  public void update(Object src);
}
