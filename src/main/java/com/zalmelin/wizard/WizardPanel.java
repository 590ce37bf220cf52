package com.zalmelin.wizard;

import com.zalmelin.gui.PanelAde;
import com.zalmelin.img.ImageUtil;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.HashMap;
import java.util.Map;

/**
 * Wizard panel.
 *
 */
public abstract class WizardPanel extends PanelAde
{

  /**
   * One cache keyed by image name is shared by every wizard panel. It is filled lazily by
   * getImage.
   */
  private static Map           images;
  private Object               data;

  
  /**
   * Default constructor.
   */
  public WizardPanel()
  {
    super();
  }

  /**
   * Activate this panel.
   */
  public abstract void activate();

  /**
   * Commit this panel.
   */
  public abstract void commit();

  /**
   * Return the data.
   * 
   * @return the data.
   */
  public final Object getData()
  {
    return data;
  }

  /**
   * Return a cached image.
   * 
   * @param name
   *            the image name.
   * @return the image.
   */
  protected final synchronized Image getImage(String name)
  {
    if (null == images)
    {
      images = new HashMap();
    }
    final Object cached = images.get(name);
    if (null != cached)
    {
      return (Image)cached;
    }
    final Image image = ImageUtil.getImage("wizard/" + name);
    // A failed or interrupted load is ignored. The image is still cached and returned.
    images.put(name, image);
    try
    {
      final MediaTracker tracker = new MediaTracker(this);
      tracker.addImage(image, 0);
      // This blocks until the image is loaded, so getWidth and getHeight return real sizes instead
      // of -1 when painting.
      tracker.waitForAll();
    }
    catch (final Exception e)
    {}
    return image;
  }

  /**
   * Return the image name.
   * 
   * @return the image name.
   */
  protected abstract String getImageName();

  /**
   * Return the title of this wizard panel.
   * 
   * @return the title.
   */
  public abstract String getTitle();

  /**
   * Paint this component.
   * 
   * @param g
   *            the graphics context.
   * @see PanelAde#paintComponent(Graphics)
   */
  public final void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    try
    {
      final Image image = getImage(getImageName());
      // The image is drawn at its natural size at (15, 15). Any failure is swallowed so the rest
      // of the panel still paints.
      g.drawImage(image, 15, 15, image.getWidth(this), image.getHeight(this), this);
    }
    catch (final Throwable t)
    {}
  }

  /**
   * Set the data.
   * 
   * @param data
   *            the data.
   */
  public final void setData(Object data)
  {
    this.data = data;
  }

}
