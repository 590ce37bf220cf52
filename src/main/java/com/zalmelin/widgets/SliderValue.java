package com.zalmelin.widgets;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * C'est un JSlider + JLabel ce qui est un peu plus facile à utiliser que les
 * JSlider seuls :
 * <ul>
 *          <li> la valeur affichée du slider est la valeur du slider divisée par le diviseur
 *          <li> en mode pourcentage, la valeur est affichée en % du maximum du slider
 * </ul>
 * Il y a à côté un JLabel avec la valeur affichée
 */
public class SliderValue implements ChangeListener
{
    /**
     * A divider of 1 keeps label and getters on plain integers; any other divider switches both to
     * float division.
     */
    private JSlider slider = null;
    private JPanel panel = null;
    private JLabel label = null;
    private boolean percentResult = false;
    private int divider = 1; // valeur par défaut

    /** Largeur du JLabel en pixel */
    private static final int WIDTH_LABEL = 45;
    private static final float CENT = 100.0F;

    /**
     * Cree un SliderValue autour du slider donné, accompagné d'un petit label d'affichage
     * @param slider Slider à utiliser
     * @param percent Affichage en pourcentage ?
     */
    public SliderValue(JSlider slider, boolean percent)
    {
        this(slider, percent, 1);
    }

    /**
     * The divider-only constructor never turns on percent display.
     */
    public SliderValue(JSlider slider, int divider)
    {
        this(slider, false, divider);
    }

    /**
     * Constructeur privé, utiliser createSliderValue
     * @param slider
     */
    private SliderValue(JSlider slider, boolean percent, int divider)
    {
        super();

        this.divider = divider;
        this.slider = slider;

        this.percentResult = percent;

        // Only the listener is attached here; the label is built lazily, on the first getLabel
        // call or the first slider change.
        makeConnections();
    }

    public int getDivider()
    {
        return this.divider;
    }

    private void makeConnections()
    {
        getSlider().addChangeListener(this);
    }

    private void updateLabel()
    {
        int sliderValue = getSlider().getValue();
        String txt_label = Integer.toString(sliderValue);
        // Example: value 25 with divider 10 shows "2.5". Percent mode below replaces this text.
        if ((1 != getDivider()))
            txt_label = Float.toString((float) sliderValue
                    / getDivider());

        if (isPercentResult())
        {
            int percent = getPercentOf(sliderValue);
            txt_label = "" + percent + " %";
        }

        getLabel().setText(txt_label);
    }

    /**
     * @param range_value
     *                $ &gt; 0
     * @return $ [0; 100]
     */
    private int getPercentOf(int range_value)
    {
        // The percentage is taken against the maximum only, and the minimum plays no part. Value
        // 37 with max 200 gives 37 / 200 * 100 = 18.5, truncated to 18.
        float sliderValue = range_value;
        float sliderMax = getSlider().getMaximum();
        int value = new Float(sliderValue / sliderMax * CENT)
                .intValue();
        return value;
    }

    /**
     * @post $ FORALL r in Result |r is (int) (getSlider().getValue()/getDivider())
     * @return La valeur du slider pour resultat
     */
    public int getValueAsInt()
    {
        // Truncates toward zero: 2.5 gives 2 and -2.5 gives -2.
        return (int) getValueAsFloat();
    }

    public float getValueAsFloat()
    {
        if (1 == getDivider())
            return getSlider().getValue();
        else
        {
            float sliderValue = getSlider().getValue();
            float result = sliderValue / getDivider();
            return result;
        }
    }

    public int getPercentValueAsInt()
    {
        int range_value = getSlider().getValue();
        return getPercentOf(range_value);
    }

    public float getPercentValueAsFloat()
    {
        // Built from the already truncated percentage, so it moves in steps of 0.01: 18 gives
        // 0.18.
        return ((float) getPercentValueAsInt()) / CENT;
    }

    public boolean isPercentResult()
    {
        return this.percentResult;
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        updateLabel();
    }

    private JLabel getLabel()
    {
        if (null == label)
        {
            // The field is assigned before updateLabel runs. updateLabel calls getLabel, so
            // creating the label afterwards would recurse without end.
            label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.RIGHT);
                        GuiUtil.fixSize(label, WIDTH_LABEL);

            updateLabel();
        }

        return label;
    }

    public JPanel getPanel()
    {
        if (null == panel)
        {
            // Building the panel also creates the label, so the label shows the current value once
            // displayed.
            panel = GuiUtil.getCustomPanelXOrientation(1, 10,
                    1, new Component[]{getSlider(),
                            getLabel()});
        }

        return panel;
    }

    public JSlider getSlider()
    {
        return slider;
    }

    /**
     * Cree un Slider avec depuis 0 jusque 100
     * accompagné d'un petit label d'affichage, en cas de pourcentage
     * @param valeur_defaut
     *                Valeur par defaut (=valeur retournee de getSlider)
     * @return $ RETURN is SliderValue|RETURN.isPercentResult()
     */
    public static SliderValue createSliderValue(int valeur_defaut)
    {
        return createSliderValue(0, 100, valeur_defaut, true);
    }

    /**
     * Cree un Slider avec depuis <code>min</code> jusque <code>max</code>
     * accompagné d'un petit label d'affichage
     * @param min Valeur minimum
     * @param max Valeur maximum valeur détaillée dans getValue
     * @param valeur_defaut Valeur par defaut (=valeur retournee de getSlider)
     * @param percent Pourenctage ?
     * @return $ RETURN is SliderValue|RETURN.isPercentResult()=percent
     */
    public static SliderValue createSliderValue(int min, int max,
            int valeur_defaut, boolean percent)
    {
        return createSliderValue(min, max, valeur_defaut, percent, 1);
    }

    /**
     * Cree un Slider avec depuis <code>min</code> jusque <code>max</code>
     * accompagné d'un petit label d'affichage
     * @param min Valeur minimum
     * @param max Valeur maximum valeur détaillée dans getValue
     * @param valeur_defaut Valeur par defaut (=valeur retournee de getSlider)
     * @param diviseur Diviseur pour l'affichage et le retour de la valeur
     */
    public static SliderValue createSliderValue(int min, int max,
            int valeur_defaut, int diviseur)
    {
        return createSliderValue(min, max, valeur_defaut, false, diviseur);
    }

    private static SliderValue createSliderValue(int min, int max,
            int valeur_defaut, boolean percent, int diviseur)
    {
        JSlider slider = new JSlider(min, max);
        // The value is set before the SliderValue is attached, so no change event reaches it. The
        // first label text comes from getLabel.
        slider.setValue(valeur_defaut);

        return new SliderValue(slider, percent, diviseur);
    }
}
