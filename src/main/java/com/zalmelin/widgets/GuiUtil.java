package com.zalmelin.widgets;

import com.zalmelin.fields.DoubleField;
import com.zalmelin.fields.IntegerField;
import com.zalmelin.struct.Field;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.text.JTextComponent;

/**
 * cette classe fournit divers composant de l'inteface graphique ayant la même apparence
 * tout au long de l'application.
 * Les composants présents concernent simplement des wagets comme par exemple un bouton. Pour des composites
 * personnalisés, il faut plutot creer une sous-classe de ceux-ci.
 */
public final class GuiUtil
{

    /** Identifiant la position par rapport à une ligne : aucune position */
    public static final int NO_ON_LINE = 0;
    /** Identifiant la position par rapport à une ligne : la position est prodche de la ligne supérieure */
    public static final int ON_TOP_LINE = 8;
    /** Identifiant la position par rapport à une ligne : la position est prodche de la ligne inférieure */
    public static final int ON_BOTTOM_LINE = 9;
    /** Identifiant la position par rapport à une ligne : la position est prodche de la ligne gauche */
    public static final int ON_WEST_LINE = 10;
    /** Identifiant la position par rapport à une ligne : la position est prodche de la ligne droite */
    public static final int ON_EAST_LINE = 11;

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private GuiUtil()
    {
        super();
    }

    /**
     * Constuire un nouveau champ texte utilisé dans différentes sections de l'interface graphique.
     * @return le champ texte
     */
    public static JTextField getNewField()
    {

        final JTextField field = new JTextField();
        field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        // Unbounded width but a 25-pixel maximum height, so a BoxLayout can widen the field but
        // never makes it taller.
        field.setMaximumSize(new Dimension(Integer.MAX_VALUE,25));
        return field;
    }

    /**
     * Constuire un nouveau champ texte utilisé dans différentes sections de l'interface graphique.
     * @param width la larguer du champ
     * @param height la hauteur de champ
     * @return le champ texte
     */
    public static JTextField getNewField(final int width,final int height)
    {

        final JTextField field = new JTextField();
        field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        // The two values set only the maximum size; the preferred and minimum sizes are left to
        // the field.
        field.setMaximumSize(new Dimension(width,height));
        return field;
    }

    /**
     * Construire un nouveau séparateur horizontal bien spécial utilisé dans différentes sections de l'application.
     * @param topComponent le panneau supérieur
     * @param bottomComponent le panneau inférieur
     * @param splitName le nom de séparation entre les deux panneux. Ce nom influance le positionnement du séparateur, il est sauvgardé et ré-utilisé
     * pour une prochaine fois.
     * @param defaultDividerLocation la position par défaut lors de prochaine saisie.
     * @param weight pour configurer le poids. Le poids représente la répartition de l'espace supplémentaire.
     * @return le séparateur
     */
    public static final JSplitPane getNewHorizontalSplit(final Component topComponent,final Component bottomComponent,
                                                         final String splitName,final int defaultDividerLocation,final double weight)
    {
        return getNewSplit(JSplitPane.HORIZONTAL_SPLIT,topComponent,bottomComponent,splitName,defaultDividerLocation,weight);
    }

    /**
     * Constuire un champ texte entière.
     * @param minimumValue la valeur minimale pouvant gérer par le champ
     * @param maximumValue la valeur maximale pouvant saisir par le champ
     * @param initialValue la valeur par défaut du champ.
     * @return le champ entière
     * @see IntegerTextField
     */
    public static IntegerTextField getNewIntegerField(final int minimumValue,final int maximumValue,final int initialValue)
    {

        final IntegerTextField field = new IntegerTextField(minimumValue,maximumValue,initialValue);
        field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        field.setMaximumSize(new Dimension(Integer.MAX_VALUE,25));
        return field;
    }

    /**
     * Constuire un champ texte destiné pour un mot de passe ou similaire.
     * @return le champ pour un mot de passe
     */
    public static JPasswordField getNewPasswordField()
    {

        final JPasswordField field = new JPasswordField();
        field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        return field;
    }

    /**
     * Construire un nouveau séparateur (horinzontal ou vertical) bien spécial utilisé dans différentes sections de l'application.
     * @param type la direction du séparateur : Horizontal ou vertical
     * @param topComponent le panneau supérieur
     * @param bottomComponent le panneau inférieur
     * @param splitName le nom de séparation entre les deux panneux. Ce nom influance le positionnement du séparateur, il est sauvgardé et ré-utilisé
     * pour une prochaine fois.
     * @param defaultDividerLocation la position par défaut lors de prochaine saisie.
     * @param weight pour configurer le poids. Le poids représente la répartition de l'espace supplémentaire.
     * @return le séparateur
     */
    public static final JSplitPane getNewSplit(final int type,final Component topComponent,final Component bottomComponent,
                                               final String splitName,final int defaultDividerLocation,final double weight)
    {

        // Every split pane in the application comes from here, so its look and its stored position
        // are set in one place.
        final JSplitPane split=new JSplitPane(type,topComponent,bottomComponent);

        // on reccupere l'etat d'ffichage
        split.setContinuousLayout(VisualEffects.getInstance().isVisualEffects());
        split.setOneTouchExpandable(true);  // ajout* un bouton d'expansion

        // on ajout une bordure pour mettre en valeur le bouton d'expansion
        final SplitPaneUI ui = split.getUI();
        // The extra divider border needs the basic divider; under other split pane UIs the divider
        // keeps its own look.
        if (ui instanceof BasicSplitPaneUI)
        {
            final BasicSplitPaneDivider divider=((BasicSplitPaneUI)ui).getDivider();
            // A one-pixel empty border around the existing one leaves room around the one-touch
            // expansion arrows.
            divider.setBorder(new CompoundBorder(divider.getBorder(),BorderFactory.createEmptyBorder(1,1,1,1)));
        }

        split.setDividerSize(10);
        // With no border of its own, the split does not add a second frame inside the parent
        // panel.
        split.setBorder(null);

        // on configure son emplacement à partir de la position sauvgardée dans les préférences
        final Preferences pref=Preferences.userRoot().node("/com/zalmelin/split/"+splitName);
        // The position is stored per splitName under a fixed preferences path, so two splits with
        // the same name share, and overwrite, one stored location.
        final int loc=pref.getInt("location",defaultDividerLocation);
        // A stored or default value of -1 means no pixel position is known, so the weight is used
        // as a proportional position instead.
        if (-1!=loc)
        {
            split.setDividerLocation(loc);
        }
        else
        // s'il n'y a pas encore des données sauvgardés
        {
            // Exactly 0.5 is treated as "no weight given": neither a proportional location nor a
            // resize weight is applied, and JSplitPane keeps its own defaults. Any other weight
            // must lie between 0 and 1, or both setDividerLocation(double) and setResizeWeight
            // throw IllegalArgumentException.
            if (0.5!=weight)
            {
                split.setDividerLocation(weight);
            }
        }

        // The resize weight is the share of extra space given to the top or left component when
        // the split grows, e.g. 0.8 gives it 80 percent.
        if (0.5!=weight)
        {
            split.setResizeWeight(weight);
        }

        // on se met à l'ecoute de la position, et si différente de celle deja sauvgardée on la sauvgarde
        split.addPropertyChangeListener("dividerLocation",new SplitListener(splitName));

        return split;
    }

    /**
     * Construire une nouvelle zone texte grise. Elle est d'un composant JTextArea.
     * @param key la chaine de description à afficher sur cette zone qui est déjà saisie dans le context
     * @return la zone de texte grise
     */
    public static JTextArea getDescriptionField(final String key)
    {

        final JTextArea area=new JTextArea();
        // The text comes from the application context by key, not from the argument itself.
        area.setText(Context.getContext().get(key));
        area.setEditable(false);
        // Not editable and not opaque, so the parent background shows through and the area reads
        // as a grey description rather than an input.
        area.setOpaque(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        return area;
    }

    /**
     * Constuire un champ texte multilignes.
     * @return le champ multilignes
     */
    public static JTextArea getNewTextArea()
    {
        final JTextArea area=new JTextArea();
        area.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        return area;
    }


    /**
     * Construire un nouveau séparateur (vertical) bien spécial utilisé dans différentes sections de l'application.
     * @param topComponent le panneau supérieur
     * @param bottomComponent le panneau inférieur
     * @param splitName le nom de séparation entre les deux panneux. Ce nom influance le positionnement du séparateur, il est sauvgardé et ré-utilisé
     * pour une prochaine fois.
     * @param defaultDividerLocation la position par défaut lors de prochaine saisie.
     * @param weight pour configurer le poids. Le poids représente la répartition de l'espace supplémentaire.
     * @return le séparateur
     */
    public static final JSplitPane getNewVerticalSplit(final Component topComponent,final Component bottomComponent,
            final String splitName,final int defaultDividerLocation,final double weight)
    {
        return getNewSplit(JSplitPane.VERTICAL_SPLIT,topComponent,bottomComponent,splitName,defaultDividerLocation,weight);
    }

    /**
     * Avoir un composant de type Filler. Ce composant peut se configurer pour qu'il se redimensionne s'il est disponible de la place.
     * Ceci permet de garder un autre composant en plain haut ou en plain bas suivant le besoin.
     * @return le compsant Filler
     */
    public static Box.Filler getVerticalFiller()
    {
        // Zero minimum, with preferred and maximum heights of Short.MAX_VALUE, so in a vertical
        // BoxLayout this filler takes all spare height and pushes the other components to one end.
        return new Box.Filler(new Dimension(0,0),new Dimension(0,Short.MAX_VALUE),new Dimension(0,Short.MAX_VALUE));
    }

    /**
     * Afficher un menu popup en le décalant pour qu'il reste dans l'écran.
     * @param popup le menu qui contit l'ensemble des menu item à afficher
     * @param owner le composant proprietaire de menu popup
     * @param x la coordonnée x pour afficher le menu popup
     * @param y la coordonnée y pour afficher le menu popup
     */
    public static void showPopup(final JPopupMenu popup,final Component owner,final int x,final int y)
    {
        // XXX la gestion du popup sur la finde l'ecran devrait etre une fonction
        // de JPopup ....

        final Toolkit toolKit=Toolkit.getDefaultToolkit();
        // Bounds are checked against the default toolkit screen size.
        final Dimension dim=toolKit.getScreenSize();
        final Dimension size=popup.getPreferredSize();
        // si le popup dépasse la fin de l'ecran, on l'affiche de l'autre côté de la position
        int x2=x;
        int y2=y;
        // x and y are relative to the owner, so the owner's screen position is added to get the
        // real right edge. Example: owner at 1800, x=50, width 150, screen 1920: 2000 > 1920, so
        // the menu opens at x=-100, to the left of the point. The owner must be showing, or
        // getLocationOnScreen throws.
        if (x+size.width+owner.getLocationOnScreen().x>dim.getWidth())
        {
            x2-=size.width;
        }
        if (y+size.height+owner.getLocationOnScreen().y>dim.getHeight())
        {
            y2-=size.height;
        }
        popup.show(owner,x2,y2);
    }

    /**
     * Constuire une bordure vide de type rectangulaire autour d'un composant.
     * @return la bordure
     */
    public static Border getNewBorder()
    {
        final int gap=6;
        // 12 pixels at top and left, 11 at bottom and right.
        return BorderFactory.createEmptyBorder(gap*2,gap*2,gap*2-1,gap*2-1);
    }

    /**
     * Constuire un bordure (vide ainsi titré) de type rectangulaire autour d'un composant.
     * @param title le titre de la bordure
     * @return la bordure
     */
    public static Border getNewBorder(final String title)
    {
        final int gap=6;
        // The title sits on the outer border; inside it there are 4 pixels at the top, 12 at the
        // left and 11 at the bottom and right.
        return BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title),BorderFactory.createEmptyBorder(4,gap*2,gap*2-1,gap*2-1));
    }

    /**
     * Constuire un champ texte qui prend en paramètre un texte d'explication. Ce sont champ se caractéerise entre autre un champ texte classique
     * mais avec un texte qui pre se vide à chaque fois qu'il prend le focus.
     * @return le champ texte
     */
    public static final JTextField getNewTipField()
    {

        final JTextField field=new TipTextField();
        field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        return field;
    }

    /**
     * Create the input component matching the type of the field.
     * @param field the field for which the component is created
     * @param columns the width used for the minimum, preferred and maximum size of single-line components
     * @param maximumLength the maximum length for document
     * @return the Component created
     */
    public static JTextComponent createField(final Field field,final int columns,final int maximumLength)
    {
        // Every single-line component gets this height as its minimum, preferred and maximum
        // height.
        final int prefferedHeight=32;
        JTextComponent ret=null;

        // These two fields are matched by identity and get a wrapped four-row area. columns and
        // maximumLength do not apply to them, and no size is fixed.
        if ((Field.INFO_ACTIVITY==field) || (Field.INFO_RESOURCE==field))
        {
            final JTextArea textArea=getNewTextArea();
            textArea.setBackground(Color.white);
            textArea.setRows(4);
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            ret=textArea;
        }
        else
        {
            if (field.getType()==IntegerField.class)
            {
                // Integer fields accept 0 to Short.MAX_VALUE (32767) and start at 0.
                ret=new IntegerTextField(0,Short.MAX_VALUE,0);
                // columns is used directly as a pixel width, not a count of characters.
                ret.setMinimumSize(new Dimension(columns,prefferedHeight));
                ret.setPreferredSize(new Dimension(columns,prefferedHeight));
                ret.setMaximumSize(new Dimension(columns,prefferedHeight));
            }
            else
            {
                if (field.getType()==DoubleField.class)
                {
                    // Decimal fields use the same 0 to 32767 range and start at 0.0.
                    ret=new DoubleTextField(0.0,Short.MAX_VALUE,0.0);
                    ret.setMinimumSize(new Dimension(columns,prefferedHeight));
                    ret.setPreferredSize(new Dimension(columns,prefferedHeight));
                    ret.setMaximumSize(new Dimension(columns,prefferedHeight));
                }
                else
                {
                    // Every other field type becomes a tip field whose length is capped at
                    // maximumLength by its document.
                    ret=new TipTextField();
                    ret.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                    ret.setDocument(new DocumentMaxSize(maximumLength));
                    ret.setMinimumSize(new Dimension(columns,prefferedHeight));
                    ret.setPreferredSize(new Dimension(columns,prefferedHeight));
                    ret.setMaximumSize(new Dimension(columns,prefferedHeight));
                }
            }
        }
        return ret;
    }

    /**
     * Tester l'existence d'un point sur une des lignes du rectangle. Les lignes verticales sont testées en premier.
     * @param point le point en question
     * @param rect le rectangle contête de 4 lignes : gauche, bas, droite et haut en question
     * @param margin la marge du point par rapport aux lignes.
     * @param verfiyX true pour tester l'existence en X, autrement ignorer l'existence en X
     * @param verfiyY true pour tester l'existence en Y, autrement ignorer l'existence en Y
     * @return soit <b>NO_ON_LINE</b>, <b>ON_WEST_LINE</b>,
     * <b>ON_EAST_LINE</b>, <b>ON_TOP_LINE</b>, <b>ON_BOTTOM_LINE</b> pour la
     * position ainsi calculé
     */
    public static int getOnRectLineState(final Point point,final Rectangle rect,final int margin,final boolean verfiyX,final boolean verfiyY)
    {
        // A null point or rectangle gives NO_ON_LINE.
        int selectedCmp=NO_ON_LINE;
        if ((null!=point) && (null!=rect))
        {
            int on1;
            int on2;
            int on3;
            if (verfiyX)
            {
                on1=point.x;

                // The west band is rect.x plus or minus margin, inclusive. Example: x=10, margin=3
                // covers 7 to 13.
                on2=rect.x-margin;
                on3=rect.x+margin;

                // West is tested first, so when the two bands overlap on a narrow rectangle, west
                // wins.
                if ((on1>=on2) && (on1<=on3))
                {
                    selectedCmp=ON_WEST_LINE;
                }
                else
                {
                    // The east edge is the last pixel column, x+width-1. Example: x=10, width=100,
                    // margin=3 covers 106 to 112.
                    on2=rect.x+rect.width-margin-1;
                    on3=rect.x+rect.width+margin-1;

                    if ((on1>=on2) && (on1<=on3))
                    {
                        selectedCmp=ON_EAST_LINE;
                    }
                }
            }

            // Horizontal lines are tested only if no vertical line matched, so a point near a
            // corner reports west or east.
            if (verfiyY && (NO_ON_LINE==selectedCmp))
            {
                on1=point.y;

                on2=rect.y-margin;
                on3=rect.y+margin;

                if ((on1>=on2) && (on1<=on3))
                {
                    selectedCmp=ON_TOP_LINE;
                }
                else
                {
                    on2=rect.y+rect.height-margin-1;
                    on3=rect.y+rect.height+margin-1;

                    if ((on1>=on2) && (on1<=on3))
                    {
                        selectedCmp=ON_BOTTOM_LINE;
                    }
                }
            }
        }
        return selectedCmp;
    }

    /**
     *
     * @param left the space to use to the left
     * @param gap the space (horizontal) to use between components
     * @param right the space to use to the right
     * @param siblings an array of components to use
     * @param orientation the BoxLayout axis
     * @return JPanel
     */
    private static JPanel getCustomPanel(final int left,final int gap,final int right,final Component[] siblings,final int orientation)
    {

        final JPanel panel=new JPanel();
        // Any orientation other than X_AXIS gives a vertical layout.
        if (orientation==BoxLayout.X_AXIS)
        {
            panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
        }
        else
        {
            panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
        }

        // A null array gives an empty panel with no spacing at all.
        if (null!=siblings)
        {
            Component add=getSpaceBox(left,orientation);
            if (null!=add)
            {
                panel.add(add);
            }

            for (int i=0;i<siblings.length;i++)
            {

                if (null!=siblings[i])
                {
                    // The gap goes before every non-null component except index 0, so with a null
                    // first entry the first shown component still gets a gap. Example: {null,a,b}
                    // gives left, gap, a, gap, b, right.
                    if (i!=0)
                    {
                        add=getSpaceBox(gap,orientation);
                        if (null!=add)
                        {
                            panel.add(add);
                        }
                    }
                    panel.add(siblings[i]);
                }
            }

            add=getSpaceBox(right,orientation);
            if (null!=add)
            {
                panel.add(add);
            }
        }
        return panel;
    }

    /**
     * On the x coordinates
     * @param left the space to use to the left
     * @param gap the space (horizontal) to use between components
     * @param right the space to use to the right
     * @param siblings an array of components to use
     * @return JPanel
     */
    public static JPanel getCustomPanelXOrientation(final int left,final int gap,final int right,final Component[] siblings)
    {
        return getCustomPanel(left,gap,right,siblings,BoxLayout.X_AXIS);
    }

    /**
     * On the y coordinates
     * @param top the space to use on the top
     * @param gap the space (vertical) to use between components
     * @param bottom the space to use on the bottom
     * @param siblings an array of components to use
     * @return JPanel
     */
    public static JPanel getCustomPanelYOrientation(final int top,final int gap,final int bottom,final Component[] siblings)
    {
        return getCustomPanel(top,gap,bottom,siblings,BoxLayout.Y_AXIS);
    }

    /**
     * return atom for box (glue for -1, none for 0, strut otherwise)
     * @param value from which the atom is created
     * @param orientation horizontal or vertical atom
     * @return Component
     * @see javax.swing.Box
     * @see javax.swing.BoxLayout
     */
    private static Component getSpaceBox(final int value,final int orientation)
    {
        // 0 gives null, so callers must check for it before adding. -1 gives glue, and any other
        // value gives a rigid strut of that size.
        Component ret=null;
        switch(value)
        {
        case 0:
            ret=null;
            break;
        case -1:
            if (orientation==BoxLayout.X_AXIS)
            {
                ret=Box.createHorizontalGlue();
            }
            else
            {
                ret=Box.createVerticalGlue();
            }
            break;
        default:
            if (orientation==BoxLayout.X_AXIS)
            {
                ret=Box.createHorizontalStrut(value);
            }
            else
            {
                ret=Box.createVerticalStrut(value);
            }
            break;
        }
        return ret;
    }

    /**
     * return atom for box (horizontal glue or strut)
     * @param value from which the atom is created
     * @return Component
     * @see javax.swing.Box
     */
    public static Component getSpaceXBox(final int value)
    {
        return getSpaceBox(value,BoxLayout.X_AXIS);
    }

    /**
     * return atom for box (vertical glue or strut)
     * @param value from which the atom is created
     * @return Component
     * @see javax.swing.Box
     */
    public static Component getSpaceYBox(final int value)
    {
        return getSpaceBox(value,BoxLayout.Y_AXIS);
    }

    /**
     * set all size for component (for managers)
     * @param comp Component which size is changed
     * @param size of comp
     * @return the component
     */
    public static Component fixSize(final JComponent comp,final int size)
    {
        // Only the width is chosen by the caller; the height is always 25 pixels.
        final Dimension dim=new Dimension(size,25);

        comp.setMinimumSize(dim);
        comp.setMaximumSize(dim);
        comp.setPreferredSize(dim);
        return comp;
    }

    /**
     * set all size for JLabel
     * @param text to display
     * @param size of the JLabel
     * @return the JLabel
     */
    public static JLabel getLabel(final String text,final int size)
    {

        // The cast holds because fixSize returns the same component it was given.
        final JLabel label=(JLabel)fixSize(new JLabel(text),size);
        return label;
    }

    /**
     * Avoir un panneau de séparation (verticale).
     * @param color la couleur de sépartion
     * @param width l'epaisseur de sépartion
     * @return le panneau de séparation
     */
    public static JPanel createPanelVerticalSeparator(final Color color,final int width)
    {
        final JPanel panel=new JPanel();
        panel.setBorder(null);
        // No layout: the panel only shows its background color as a line.
        panel.setLayout(null);

        panel.setBackground(color);

        // Minimum and maximum widths are equal, so a BoxLayout can stretch the line in height but
        // never changes its thickness.
        final Dimension minDim=new Dimension(width,0);
        final Dimension maxDim=new Dimension(width,Integer.MAX_VALUE);

        panel.setMinimumSize(minDim);
        panel.setMaximumSize(maxDim);
        return panel;
    }

    /**
     * Avoir un panneau de séparation (verticale).
     * @param color la couleur de sépartion
     * @return le panneau de séparation
     */
    public static JPanel createPanelVerticalSeparator(final Color color)
    {
        return createPanelVerticalSeparator(color,1);
    }

    /**
     * Avoir un panneau de séparation (horizontale).
     * @param color la couleur de sépartion
     * @param width l'epaisseur de sépartion
     * @return le panneau de séparation
     */
    public static JPanel createPanelHorizontalSeparator(final Color color,final int width)
    {
        final JPanel panel=new JPanel();
        panel.setBorder(null);
        panel.setLayout(null);

        panel.setBackground(color);

        // Here width is the thickness: the height may range from 1 pixel up to width, while the
        // length is unbounded.
        final Dimension minDim=new Dimension(0,1);
        final Dimension maxDim=new Dimension(Integer.MAX_VALUE,width);

        panel.setMinimumSize(minDim);
        panel.setMaximumSize(maxDim);
        return panel;
    }

    /**
     * Avoir un panneau de séparation (horizontale). L'epaisseur de séparation est d'une pixel.
     * @param color la couleur de sépartion
     * @return le panneau de séparation
     */
    public static JPanel createPanelHorizontalSeparator(final Color color)
    {
        return createPanelHorizontalSeparator(color,1);
    }

    /**
     * Avoir une couleur dans un format HTML à partir de sa référence RVB (rouge, vert et bleu)
     * @param color la couleur en question
     * @return la valeur de la couleur dans un format HTML (le plus souvent de la forme #FF00D0) ou sinon une chaine blanche #FFFFFF s'il s'agit une couleur null.
     */
    public static String getHtmlColor(final Color color)
    {
        // pour assurer de renvoyé une couleur en 6 caractères en hexa
        if (null!=color)
        {
            final StringBuffer finalColor=new StringBuffer("#000000");
            // OR-ing with 0x100 always yields three hex digits, and dropping the first keeps two
            // digits with a leading zero. Example: red 10 gives "10a", then "0a". Letters come out
            // lowercase, and alpha is ignored.
            finalColor.insert(1,Integer.toString(0x100|color.getRed(),16).substring(1));
            finalColor.insert(3,Integer.toString(0x100|color.getGreen(),16).substring(1));
            finalColor.insert(5,Integer.toString(0x100|color.getBlue(),16).substring(1));

            // The inserts build "#rrggbb" followed by the six original zeros, which are cut off
            // here.
            return finalColor.toString().substring(0,7);
        }

        // A null color gives white.
        return "#FFFFFF";
    }

    /**
     * Avoir la dimension préférée pour un composant couvrant après l'ajout d'un texte.
     * @param component le composant en question
     * @param textToAdd la chaine de texte en question
     * @return la dimension préférée avec l'ajout de texte au composant
     */
    public static Dimension getPreferredSize(final JComponent component,final String textToAdd)
    {
        // Only textToAdd is measured: its width plus the left and right insets. The height is the
        // font line height, without insets.
        final Insets insets=component.getInsets(null);
        final FontMetrics fontMetrics=component.getFontMetrics(component.getFont());
        final int width=fontMetrics.stringWidth(textToAdd)+insets.left+insets.right;
        final int height=fontMetrics.getHeight();
        return new Dimension(width,height);
    }

}
