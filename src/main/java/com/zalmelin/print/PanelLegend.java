/*
 * Builds the legend tab of the print options. It holds a button that opens a field chooser, a
 * group of check boxes created through the owning PanelOptions, and two spinners for vertical
 * padding and interline spacing. Every setting is read from, and written straight back to, the
 * Preferences held by that owner, so a change takes effect as soon as the user makes it. The
 * constructor loads the legend fields from FieldsManager before initialize runs, because
 * initialize puts the current field's label on the button.
 */
package com.zalmelin.print;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.layouts.SpringUtilities;
import com.zalmelin.layouts.TableLayout;
import com.zalmelin.panel.filters.FilterConst;
import com.zalmelin.panel.filters.PanelChooseField;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldLabel;
import com.zalmelin.widgets.ButtonArrow;
import com.zalmelin.widgets.GuiUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class PanelLegend extends PanelAde implements FilterConst,ActionListener,ChangeListener {

    private static final long serialVersionUID = 520L;

    public final static int TYPE_WIDTH=150;
    public final static int GLOBAL_HEIGHT=32;

    private final PanelOptions father;
    private JSpinner spinInterline;
    private JSpinner spinPadding;
    private JButton buttonField;
    private JPanel panelLegend;
    private JPanel panelSpaces;

    /**
     * Legend fields offered in the chooser; selectField finds a label here by reference equality
     * on the Field.
     */
    private FieldLabel[] _fields;
    /**
     * Field whose label the button shows. It starts null, so the first selectField call with a
     * non-null field updates the text.
     */
    private Field currentField;

    public PanelLegend(PanelOptions pPanelOptions) {
        super();
        father=pPanelOptions;
        FieldsManager manager=new FieldsManager();
        _fields=manager.getFieldLabels(manager.getLegendFields());
        initialize();
    }

    private void initialize() {
        // Components sit in rows 0, 2, 4 and 6, with rows of size 10 between them. Each add below
        // spans columns 0 to 1 of one even row.
        double[][] value = {{-2.0,-1.0},{-2.0,10,-2.0,10,-2.0,10,-2.0,-1.0}};
        setLayout(new TableLayout(value));
        setBorder(GuiUtil.getNewBorder());
        // Runs before the button is added to the panel. getButtonField creates the button lazily,
        // so it already shows the saved field's label when it appears.
        selectField(father.getPreferences().getLegendField());
        add(GuiUtil.getDescriptionField("MsgDescriptionLegend"),"0, 0, 1, 0");
        add(getButtonField(),"0, 2, 1, 2");
        add(getPanelLegends(),"0, 4, 1, 4");
        add(getPanelSpaces(),"0, 6, 1, 6");
        makeConnections();
    }
    
    private JSpinner getSpinPadding() {
        if(null==spinPadding) {
            spinPadding = new JSpinner();
            spinPadding.setModel(new SpinnerNumberModel(2,0,1000,1));
            spinPadding.addChangeListener(this);
            // The listener is attached first, so this setValue can fire stateChanged. stateChanged
            // calls getSpinInterline, which builds the other spinner. That spinner's own setValue
            // calls back into getSpinPadding, which returns this already-assigned instance instead
            // of recursing. If the saved value equals the model's start value of 2, no event
            // fires.
            spinPadding.setValue(new Integer(father.getPreferences().getVerticalPadding()));
        }
        return(spinPadding);
    }

    private JSpinner getSpinInterline() {
        if(null==spinInterline) {
            spinInterline = new JSpinner();
            spinInterline.setModel(new SpinnerNumberModel(5,0,1000,1));
            spinInterline.addChangeListener(this);
            // Same order as getSpinPadding. If the saved interline equals the start value 5, no
            // change event fires and nothing is written back.
            spinInterline.setValue(new Integer(father.getPreferences().getVerticalInterline()));
        }
        return(spinInterline);
    }

    private JButton getButtonField() {
        if(null==buttonField) {
            buttonField = new ButtonArrow();
            buttonField.setActionCommand("FIELD_SELECTOR");
            buttonField.setHorizontalAlignment(SwingConstants.LEFT);
            buttonField.setPreferredSize(new Dimension(TYPE_WIDTH, GLOBAL_HEIGHT));
            buttonField.setMinimumSize(new Dimension(TYPE_WIDTH, GLOBAL_HEIGHT));
            buttonField.setMaximumSize(new Dimension(TYPE_WIDTH, GLOBAL_HEIGHT));
        }
        return(buttonField);
    }

    private JPanel getPanelLegends() {
        if(null==panelLegend) {
            panelLegend = new JPanel();
            panelLegend.setLayout(new SpringLayout());
            panelLegend.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(get("PanelLegends")),new EmptyBorder(5,5,5,5)));
            // father.addCheck builds each check box from a number and a label key; this panel only
            // lays them out.
            panelLegend.add(father.addCheck(8192,      "CheckDates"));                   // Dates 
            panelLegend.add(father.addCheck(2097152,   "CheckWeekDates"));               // Semaines en dates
            panelLegend.add(father.addCheck(1048576,   "CheckLegendHours"));             // Heures
            panelLegend.add(father.addCheck(65536,     "CheckLegendUntruncated"));       // Noms longs
            panelLegend.add(father.addCheck(16777216,  "CheckLineUntruncated"));         // Lignes longues
            panelLegend.add(father.addCheck(536870912, "CheckLineSeparation"));          // Séparation des lignes    
            panelLegend.add(father.addCheck(1073741824,"CheckSetupTimes"));	// Temps technique
            // The grid of seven rows by one column must match the seven checks added above. Adding
            // or removing a check without changing the row count breaks the grid.
            SpringUtilities.makeCompactGrid(panelLegend,7,1,0,0,0,0);
        }
        return(panelLegend);
    }

    private JPanel getPanelSpaces() {
        if(null==panelSpaces) {
            panelSpaces = new JPanel();
            panelSpaces.setLayout(new SpringLayout());
            panelSpaces.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(get("PanelSpaces")),new EmptyBorder(5,5,5,5)));
            panelSpaces.add(new JLabel(get("LabelVerticalPadding")+get("LabelFieldSep")));
            panelSpaces.add(getSpinPadding());
            panelSpaces.add(new JLabel(get("LabelVerticalInterline")+get("LabelFieldSep")));
            panelSpaces.add(getSpinInterline());
            // Two rows of label and spinner pairs with 5-pixel gaps, so the four adds above must
            // stay in label, spinner order.
            SpringUtilities.makeCompactGrid(panelSpaces,2,2,0,0,5,5);
        }
    	return(panelSpaces);
    }

    private void chooseField() {
        PanelChooseField panel=new PanelChooseField(_fields);
        // A null result leaves both the button text and the stored legend field unchanged.
        final FieldLabel fl=panel.doModal(getClient());
        if(null!=fl) {
            selectField(fl.getField());
            father.getPreferences().setLegendField(fl.getField());
        }
    }

    /**
     * Records pField as current and shows the label of the matching entry in _fields, matched by
     * reference. Returns true only when the field changed. A field that is not in _fields still
     * becomes current, but the button keeps its old text.
     */
    private boolean selectField(Field pField) {
        if(currentField!=pField) {
            currentField=pField;
            for(int i=0; i<_fields.length; i++) {
                if(_fields[i].getField()==pField) {
                    getButtonField().setText(_fields[i].getLabel());
                    break;
                }
            }
            return(true);
        }
        return(false);
    }

    private void makeConnections() {
        getButtonField().addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        // The field button is the only component registered here, and it carries the action
        // command set in getButtonField.
        if("FIELD_SELECTOR"==e.getActionCommand())
            chooseField();
    }

    public void stateChanged(ChangeEvent e) {
        // A change in either spinner rewrites both preferences, so the two values are saved
        // together.
        int valPadding  =((Number)getSpinPadding().getModel().getValue()).intValue();
        int valInterline=((Number)getSpinInterline().getModel().getValue()).intValue();
        father.getPreferences().setVerticalPadding(valPadding);
        father.getPreferences().setVerticalInterline(valInterline);
    }
}
