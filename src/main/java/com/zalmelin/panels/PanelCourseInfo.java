/*
 * Builds a course information form whose fields come from the "panel" child of an XML description,
 * showing each field only when ConfigManager reports its module and the user holds its visibility
 * permission. Each visible field gets a right-aligned label and a text component laid out two per
 * row in a TableLayout, and is registered in two maps: Field to component and Document to Field.
 * User edits arrive as document events and are forwarded to the owning PanelCourses through
 * updateField. select fills the fields from a course selection and enables each one from its edit
 * access, the description's enable rule and whether stdWindow is empty. The editMode flag keeps
 * those programmatic text changes from being forwarded back.
 */
package com.zalmelin.panels;

import com.zalmelin.arrays.DoubleArray;
import com.zalmelin.collections.IntHashMap;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.fields.BooleanField;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.layouts.TableLayout;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.selection.SelectionCourses;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.IntegerTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.jdom.Element;

public class PanelCourseInfo extends PanelAde implements DocumentListener, TabCourses
{
    private static final long    serialVersionUID = 520L;

    private static final Category LOG              = Category.getInstance( PanelCourseInfo.class.getName());

    /**
     * Field to the text component created for it; it holds only visible fields, so lookups for
     * hidden fields give null.
     */
    private final Map            fieldsByType;

    /**
     * Reverse map from each component's Document to its Field, used to find which field a document
     * event belongs to.
     */
    private final Map            textDocuments;

    private Element              panelDescription;

    /**
     * Component to 1 or 0, the editable flag worked out from the description's enable rule; select
     * combines it with edit access.
     */
    private IntHashMap           enabledMap;

    private final PanelCourses         mainPanel;

    /**
     * True while select writes values into the fields, so insertUpdate ignores those changes.
     */
    private boolean              editMode         = false;

    public PanelCourseInfo(PanelCourses mainPanel, Element panelDescription)
    {
        super();

        fieldsByType = new HashMap();

        textDocuments = new HashMap();

        enabledMap = new IntHashMap();

        this.mainPanel = mainPanel;

        // Only the "panel" child is kept; getPanelFields reads its children as field entries.
        this.panelDescription = panelDescription.getChild("panel");

        // Runs after both maps exist because building the fields fills them.
        initialize();
    }

    private PanelCourses getMainPanel()
    {
        return mainPanel;
    }

    public void changedUpdate( DocumentEvent e )
    {}

    public void removeUpdate( DocumentEvent e )
    {
        // Removals are handled the same way as insertions, so any text change reports the field.
        insertUpdate( e);
    }

    public void insertUpdate( DocumentEvent e )
    {
        // Skips changes made by select itself.
        if( editMode) return;

        try
        {
            showWaitCursor();

            Document doc = e.getDocument();

            if( null != getMainPanel())
            {
                // The document identifies the field; getMainPanel is checked first, so a panel
                // without an owner ignores edits.
                Field field = ( Field) textDocuments. get(doc);
                getMainPanel(). updateField( this, field);
            }
        }
        catch( Throwable ex )
        {
            handleException( ex);
        }
        finally
        {
            showDefaultCursor();
        }
    }

    /**
     * Create the tabulation chain
     */
    private void buildTabChain()
    {
        // Order of the components
        List listComponents = new ArrayList();

        // Tab order is size, timezone, the three codes, then max seats and seats left; getField
        // gives null for any of these that the description hid.
        listComponents. add( getField(Field.SIZE));

        listComponents. add( getField(Field.TIMEZONE_ACTIVITY));
        listComponents. add( getField( Field.CODEX_ACTIVITY));
        listComponents. add( getField( Field.CODEY_ACTIVITY));
        listComponents. add( getField( Field.CODEZ_ACTIVITY));

        listComponents. add( getField( Field.MAXSEATS));
        listComponents. add( getField( Field.SEATSLEFT));

        setTabChain( listComponents);
    }

    private JLabel createLabel( Field field)
    {
        JLabel label = new JLabel();

        label.setHorizontalAlignment( SwingConstants. RIGHT);
        // Label text is what get returns for the field's label key, followed by what get returns
        // for "LabelFieldSep".
        label.setText( get( field.getLabel()) + get( "LabelFieldSep"));

        return label;
    }

    private JTextComponent createField( Field field, int maxWidth)
    {
        JTextComponent component = GuiUtil.createField( field, maxWidth, field.getMaxSize());

        component.getDocument(). addDocumentListener( this);

        // A second entry for the same Field replaces the first in fieldsByType, while both
        // documents stay in textDocuments.
        fieldsByType. put( field, component);

        textDocuments. put( component. getDocument(), field);

        // Lets the owning panel track this component too, when there is one.
        if( null != getMainPanel()) getMainPanel().registerField( component, field);

        return component;
    }

    private JPanel getPanelFields() throws RemoteException
    {
        JPanel panelFields = new JPanel();

        panelFields. setBorder( GuiUtil. getNewBorder( get( "PanelInformation")));

        int count = 0;

        DoubleArray tl = new DoubleArray();

        List l = new ArrayList();

        Element elements[] = panelDescription. getChildrenArray();
        for( int i = 0; i < elements. length; i ++ )
        {
            String fieldId = elements[i]. getString("id");
            String moduleRequired = elements[i]. getString("module");
            String visibleCond = elements[i]. getString( "visible");
            String enabledCond = elements[i]. getString( "enable");

            // On verifie que les modules sont OK
            boolean visible = true;
            // A non-empty module attribute hides the field when ConfigManager does not report that
            // module; an empty one means no module is needed.
            if( !"".equals( moduleRequired))
            {
                if( !ConfigManager. getInstance(). hasModule( moduleRequired))
                {
                    visible = false;
                }
            }
            // On verifie ke la permission est OK

            if( visible)
            {
                // The visibility rule is a literal true or false, or else a permission name; the
                // field is hidden when the permission exists and the user has neither global
                // access nor access within the current project, while a name Permission.get does
                // not resolve leaves it visible.
                if( visibleCond. equals("true"))
                {
                    visible = true;
                }
                else if( visibleCond. equals("false"))
                {
                    visible = false;
                }
                else
                {
                    Permission visiblePermission = Permission. get( visibleCond);

                    if( null != visiblePermission)
                    {
                        Permission [] visiblePermissions = new Permission[1];
                        visiblePermissions[0] = visiblePermission;

                        if( !getProxy(). hasGlobalAccess( visiblePermission) && !getProxy(). hasOneAccess( visiblePermissions, getClient(). getProject()))
                        {
                            visible = false;
                        }
                    }
                }
            }

            // On verifie qu'il a accès à la permission d'edition

            boolean editable = true;
            // The enable rule follows the same pattern and is worked out even for hidden fields,
            // but only visible ones store it.
            if( enabledCond. equals("true"))
            {
                editable = true;
            }
            else if( enabledCond. equals("false"))
            {
                editable = false;
            }
            else
            {
                Permission enabledPermission = Permission. get( enabledCond);

                if( null != enabledPermission)
                {
                    Permission [] enabledPermissions = new Permission[1];
                    enabledPermissions[0] = enabledPermission;

                    if( !getProxy(). hasGlobalAccess( enabledPermission) && !getProxy(). hasOneAccess( enabledPermissions, getClient(). getProject())) editable = false;
                }
            }

            // On ne fait l'ajout au panel que si le panel est visible
            if( visible)
            {
                // The description's size attribute is the maximum width passed to the field
                // factory.
                int maxWidth = elements[i]. getInt("size");

                // Row heights are 32 per field, with a 5 gap before every field after the first,
                // so three visible fields give rows 32, 5, 32, 5, 32.
                if( 0 != count)
                {
                    tl.add( 5.0);
                }
                else
                {
                    count = 1;
                }

                tl.add( 32.0);

                Field field = Field. getByName( fieldId);

                l. add( createLabel( field));

                final JTextComponent column = createField( field, maxWidth);
                enabledMap. set( column, editable ? 1 : 0);

                l. add( column);
            }
        }

        // Création des colonnes par groupe de 2 champs et 1 gap (preferred, 10, fill)
        double sol[][] = { { -2.0, 10.0, -1.0 }, tl. getValues() };
        panelFields. setLayout( new TableLayout( sol));

        int x = 0;
        int y = 0;

        for( Iterator i = l. iterator(); i. hasNext();)
        {
            Component c = ( Component) i. next();

            // The list alternates label and field: labels go to column 0, fields to column 2, and
            // y steps by 2 to skip the gap rows, so the second field's label lands at "0, 2" and
            // its text at "2, 2".
            panelFields. add( c, x + ", " + y);

            if( 0 == x)
            {
                x = 2;
            }
            else
            {
                x = 0;
                y += 2;
            }
        }

        return panelFields;
    }

    /**
     * Initialize the GUI
     */
    private void initialize()
    {
        try
        {
            LOG. debug( "Loading the courses info panel...");

            setLayout( new BorderLayout( 10, 10));
            setBorder( GuiUtil. getNewBorder());
            setPreferredSize( new Dimension( 600, 450));

            // Fields must be created before buildTabChain, which looks them up in fieldsByType.
            add( getPanelFields(), BorderLayout. CENTER);

            buildTabChain();

            makeConnections();

            LOG. debug( "Completed");
        }
        catch( Exception e )
        {
            // Any failure during building goes to handleException, leaving whatever was added so
            // far.
            handleException( e);
        }
    }

    public void select( ListCourseInfo courseInfo, List stdWindow, SelectionCourses selection )
    {
        // Set before any setText so the resulting document events are ignored; finally clears it
        // even when filling fails.
        editMode = true;
        try
        {
            // With no course info every field is emptied; otherwise values and italic flags come
            // from selection, not from courseInfo.
            if( 0 == courseInfo.size())
            {
                Iterator it = fieldsByType.values().iterator();
                while( it.hasNext())
                {
                    JTextComponent tf = ( JTextComponent) it.next();
                    tf.setText( null);
                }
            }
            else
            {
                SelectionCourses info = selection;
                updateField( getField( Field.TIMEZONE_ACTIVITY), info.isTimezoneItalic(), info.getTimezone());
                updateField( getField( Field.CODEX_ACTIVITY), info.isCodeXItalic(), info.getCodeX());
                updateField( getField( Field.CODEY_ACTIVITY), info.isCodeYItalic(), info.getCodeY());
                updateField( getField( Field.CODEZ_ACTIVITY), info.isCodeZItalic(), info.getCodeZ());
                updateField( getField( Field.SIZE), info.isSizeItalic(), Integer.toString( info.getSize()));

                updateField( getField( Field.MAXSEATS), info.isMaxSeatsItalic(), info.getMaxSeats());
                updateField( getField( Field.SEATSLEFT), info.isSeatsLeftItalic(), info.getSeatsLeft());

            }

            // Editing is allowed only when stdWindow is null or empty.
            boolean canModify = ( ( null == stdWindow) || ( stdWindow.isEmpty()));
            for( Iterator iterator = fieldsByType. entrySet(). iterator(); iterator. hasNext();)
            {
                Map.Entry entry = ( Map.Entry) iterator. next();

                JTextComponent column = ( JTextComponent) entry. getValue();

                // Without a selection, the enabled state of each field is left as it was.
                if( null != selection)
                {
                    // A field is enabled only when the selection grants edit access to it,
                    // canModify holds, and its description marked it editable (1).
                    boolean info = selection. isEditAccess( ( Field) entry. getKey()) && canModify && ( 1 == enabledMap. get( column));

                    enable( column, info);
                }
            }
        }
        finally
        {
            editMode = false;
        }
    }
    
    private void makeConnections()
    {}

    public void saveColumnsIfNecessary( ClientProperty property)
    {
        // Always throws, because this panel has no column list to save.
        throw new UnsupportedOperationException("There is no list in PanelCourseInfo");
    }

    public void select( Object selectedObject) {
    }

    public JComponent getField( Field field)
    {
        // Returns null when the description did not show the field.
        return ( JComponent) fieldsByType. get( field);
    }

    public Object getValue( Field field)
    {
        JComponent component = getField( field);
        // IntegerTextField is tested before the general text case, so its value comes back as an
        // Integer.
        if( component instanceof IntegerTextField)
        {
            return new Integer(( ( IntegerTextField) component). getIntegerValue());
        }
        else if( component instanceof JTextComponent)
        {
            return (( JTextComponent) component). getText();
        }
        else if( component instanceof AbstractButton)
        {
            return BooleanField. get(( (AbstractButton) component). isSelected());
        }
        else
        {
            // Also reached for a hidden field, since getField then returns null and no instanceof
            // test matches.
            throw new IllegalArgumentException( "Field not supported : "+field. getName());
        }
    }
}
