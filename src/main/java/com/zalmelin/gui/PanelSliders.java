/*
 * Shows one labelled horizontal percentage slider (0 to 100) per name, stacked vertically, or a
 * wrapped description text when there are no values. The constructor settles the name and percent
 * arrays, putting a moving-cost entry first when the SITES module is configured, then builds the
 * layout once. Labels and sliders are created on first access and cached in arrays indexed like
 * the names. The panel listens to its own sliders to keep each tooltip showing the current value,
 * and getNewPercents reads the slider positions back into the percents array.
 */
package com.zalmelin.gui;

import com.zalmelin.config.ConfigManager;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.MySlider;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class PanelSliders extends PanelAde implements ChangeListener {
   private static final long serialVersionUID = 520L;

   private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelCosts");

   /**
    * Starting values for the sliders, and also the array that getNewPercents overwrites and
    * returns; without the SITES module it is the caller's own array.
    */
   private final int[]           percents;

   private final String[]        names;

   /**
    * The first getSlider call builds all of them at once; stays null when there are no values,
    * because initialize then never asks for a slider.
    */
   private JSlider []            sliders;

   private JLabel               [] labels;

   private static final int      PERCENT_MINIMUM = 0;

   private static final int      PERCENT_MAXIMUM = 100;

   /**
    * Works out to 50 and is the major tick spacing, so the labelled ticks fall at 0, 50 and 100.
    */
   private static final int      PERCENT_MIDDLE = (PERCENT_MINIMUM + PERCENT_MAXIMUM) / 2;

   /**
    * (100 - 50) / 5 = 10, the minor tick spacing.
    */
   private static final int      PERCENT_TICK = (PERCENT_MAXIMUM - PERCENT_MIDDLE) / 5;

   private final boolean         editable;

   public PanelSliders(String[] pNames, int[] pPercents, int pCostMove, boolean pEditable) {
	  super();

      // With sites, index 0 holds the moving cost and every given entry moves up by one; e.g.
      // names {A, B} become {moving-cost label, A, B}.
      if(ConfigManager.getInstance().hasModule(Modules.SITES)) {
         names = new String[pNames.length + 1];
         System.arraycopy(pNames, 0, names, 1, pNames.length);
         names[0] = get("LabelMovingCostShort");

         percents = new int[pPercents.length + 1];
         System.arraycopy(pPercents, 0, percents, 1, pPercents.length);
         percents[0] = pCostMove;
      }
      else {
         names = pNames;
         percents = pPercents;
      }

      editable = pEditable;

      // Labels and sliders are paired by index, so both arrays must be present and the same
      // length.
      if((null == names) || (null == percents) || (names.length != percents.length))
         throw new IllegalArgumentException("PanelCosts()");

      initialize();
   }

   /**
    * Builds every label on the first call, then gives all of them one fixed size: the widest
    * text's pixel width by 40, so the sliders line up in one column.
    */
   private JLabel getLabel(int i) {
      if(null == labels) {
         final int nb = names.length;
         labels = new JLabel[nb];

         JLabel tLabel;
         for(int j = 0; j < nb; j++) {
            tLabel = new JLabel(names[j] + Context.getContext().get("LabelFieldSep"));
            tLabel.setHorizontalAlignment(SwingUtilities.RIGHT);
            tLabel.setVerticalAlignment(SwingUtilities.TOP);
            labels[j] = tLabel;
         }

         int maxWidth = 0;
         for(int j = 0; j < nb; j++) {
            final JLabel label = labels[j];
            maxWidth = Math.max(maxWidth, SwingUtilities.computeStringWidth(label.getFontMetrics(label.getFont()), label.getText()));
         }

         final Dimension dim = new Dimension(maxWidth, 40);
         for(int j = 0; j < nb; j++) {
            final JLabel label = labels[j];
            label.setMinimumSize(dim);
            label.setPreferredSize(dim);
            label.setMaximumSize(dim);
         }
      }

      return labels[i];
   }

   private int getNbValues() {
      return percents.length;
   }

   /**
    * Copies each slider's current value into percents and returns that same array; with sites, the
    * moving cost comes back at index 0.
    */
   public int [] getNewPercents() {
      int nb = getNbValues();
      for(int i = 0; i < nb; i++) {
         percents[i] = getSlider(i).getValue();
      }

      return percents;
   }

   private JSlider getSlider(int i) {
      if(null == sliders) {
         final int nb = percents.length;
         sliders = new JSlider[nb];
         JSlider slider;
         for(int j = 0; j < nb; j++) {
            // The initial value comes from percents; the slider is disabled when the panel is not
            // editable.
            slider = new MySlider(JSlider.HORIZONTAL,
               PERCENT_MINIMUM,
               PERCENT_MAXIMUM,
               percents[j]);
            slider.setMajorTickSpacing(PERCENT_MIDDLE);
            slider.setMinorTickSpacing(PERCENT_TICK);
            slider.setPaintTicks(true);
            slider.setPaintTrack(true);
            slider.setPaintLabels(true);
            slider.setEnabled(editable);
            slider.setToolTipText(Integer.toString(slider.getValue()) + "%");
            // Registers this panel so stateChanged refreshes the tooltip as the knob moves.
            slider.addChangeListener(this);

            sliders[j] = slider;
         }
      }
      return sliders[i];
   }

   private void initialize() {
      try {
         LOG.info("Loading sliders panel...");

         setLayout(new BorderLayout());
         final Box box = Box.createVerticalBox();

         final int nb = getNbValues();

         // If no data, show the description instead of sliders
         if(0 == nb) {
            final JTextArea desc = new JTextArea(4, 1);
            desc.setText(get("LabelSlidersDescription"));
            desc.setEditable(false);
            desc.setOpaque(false);
            desc.setLineWrap(true);
            desc.setWrapStyleWord(true);
            box.add(desc);
         }
         else {
            for(int i = 0; i < nb; i++) {
               final Box line = Box.createHorizontalBox();
               line.add(getLabel(i));
               line.add(Box.createHorizontalStrut(5));
               line.add(getSlider(i));
               line.add(Box.createHorizontalStrut(10));
               box.add(line);

               // The gap goes only between rows, not after the last one.
               if(i < nb - 1)
                  box.add(Box.createVerticalStrut(10));
            }
         }

         add(box, BorderLayout.NORTH);

         LOG.info("Completed.");
      }

      catch(final Exception e) {
         handleException(e);
      }
   }

   /**
    * Has an effect only once sliders exist, i.e. after initialize built at least one; with zero
    * values the listener is silently not added.
    */
   public void addSlidersListener(ChangeListener l) {
      if(null == sliders)
         return;

      for(int i = 0; i < sliders.length; i++)
         sliders[i].addChangeListener(l);
   }

   @Override
   public void stateChanged(ChangeEvent e) {
      try {
         final JSlider slider = (JSlider)e.getSource();
         slider.setToolTipText(slider.getValue() + "%");
      }

      catch(final Throwable t) {
         handleException(t);
      }
   }
}
