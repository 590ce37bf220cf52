/*
 * Swing panel that shows and edits the users and user folders selected in an admin tree, across
 * four tabs: information fields, a group checklist, permissions and default profiles. select
 * stores the folder and user oids and calls updateFields, which loads values from
 * ClientUsersManager with editMode raised so the listeners ignore its own writes. After that,
 * document, date, item and action events mark fields in modifiedFields and push the live value to
 * the main panel. updateDb turns that set into FieldModification objects and sends them for the
 * stored oids. Group clicks, permission changes and profile choices are written to the server as
 * soon as they happen.
 */
package com.zalmelin.panels.users;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.errors.PermissionException;
import com.zalmelin.fields.DateField;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.layouts.ParagraphLayout;
import com.zalmelin.layouts.TableLayout;
import com.zalmelin.list.checklist.CheckListRenderer;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.security.EncryptedPassword;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.GroupItalic;
import com.zalmelin.struct.selection.SelectionUsers;
import com.zalmelin.tree.admin.SelectionAdmin;
import com.zalmelin.widgets.ButtonDate;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.CompTitledPane;
import com.zalmelin.widgets.DefaultFonts;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

/**
 * The user data panel
 */
public final class PanelUserData extends PanelAde implements DocumentListener,
        PanelAdminData, PropertyChangeListener, ActionListener,
        ItemListener {
    private static final long serialVersionUID = 520L;
	private static final Category LOG = Category.getInstance( "com.zalmelin.panels.users.PanelUserData" );
	/**
	 * Fields edited since the last save; modify adds to it and updateDb drains it in its finally
	 * block. Because it is a set, editing the same field many times yields a single modification.
	 */
	private final Set modifiedFields = new HashSet();
	/**
	 * Folder oids first, then user oids, as built by select; passed unchanged to every server
	 * call.
	 */
	private int[] selection;
	/**
	 * Groups currently in the checklist, sorted; updateGroups reads their italic, changed and
	 * selected flags.
	 */
	private GroupItalic[] groups;
	private PanelChoosePermissions panelChoosePermissions;
	private JList listGroups;
	private JScrollPane scroll;
	private JTabbedPane tab;
	private PanelAdmin panelAdmin;
	/**
	 * Starts true so that events fired while components are built and first filled never reach
	 * modify; updateFields lowers it in its finally block.
	 */
	private boolean editMode = true; // Set to true to prevent documentUpdates
	/**
	 * Field to component, filled by createField and getCheckActive; the password has no entry, so
	 * updateDb handles Field.PASSWORD in its null-component branch.
	 */
	private final Map fieldsByType = new HashMap();
	/**
	 * Event source back to Field: the ButtonDate itself for dates, the Document for text fields,
	 * because a DocumentEvent only exposes its document.
	 */
	private final Map fieldBySource = new HashMap();
	private JCheckBox checkActive;
	private JPasswordField passwordConfirm;
	private JPasswordField passwordNew;
	private JButton buttonClearStartDate, buttonClearEndDate;
	private PanelProfiles panelProfiles;
	
	/**
	 * Constructor
	 * @param panelAdmin the main panel
	 */
	public PanelUserData( PanelAdmin panelAdmin ){
		this.panelAdmin = panelAdmin;
		initialize();
	}

	/**
	 * @return the main panel
	 */
	private PanelAdmin getMainPanel(){
		return panelAdmin;
	}

	/**
	 * Initialization
	 */
	private void initialize(){
		// getTab must run first because it creates the field components that buildTabChain looks
		// up in fieldsByType; any failure goes to handleException, so the constructor does not
		// throw.
		try{
			LOG.debug( "Loading the users data panel..." );
			setLayout( new BorderLayout( 10, 10 ) );
			setBorder( GuiUtil.getNewBorder() );
			this.add( getTab(), BorderLayout.CENTER );
			buildTabChain();
			makeConnections();
			LOG.debug( "Completed" );
		} catch( Exception e ){
			handleException( e );
		}
	}

	/**
	 * Buid the tab chain accross the various tabs
	 */
	private void buildTabChain(){
		// Focus order runs name, email, dates, both passwords, then the active box, which crosses
		// from the text fields into the dates panel.
		List list = new ArrayList();
		list.add( getField( Field.NAME ) );
		list.add( getField( Field.EMAIL ) );
		list.add( getField( Field.START_DATE ) );
		list.add( getField( Field.END_DATE ) );
		list.add( getPasswordNew() );
		list.add( getPasswordConfirm() );
		list.add( getCheckActive() );
		setTabChain( list );
	}

	/**
	 * Create the event connections
	 */
	private void makeConnections(){
		// Listeners are attached here, but until updateFields completes, editMode keeps every
		// handler inert.
		getButtonClearEndDate().addActionListener( this );
		getButtonClearStartDate().addActionListener( this );
		getPasswordNew().getDocument().addDocumentListener( this );
		getPasswordConfirm().getDocument().addDocumentListener( this );
		getPanelChoosePermissions().addActionListener( this );
		getCheckActive().addItemListener( this );
		getPanelProfiles().addItemListener( this );
	}

	/**
	 * @param field the field type
	 * @return the corresponding component field
	 */
	public JComponent getField( Field field ){
		// Returns null for a field with no registered component, such as the password.
		return (JComponent) fieldsByType.get( field );
	}

	/**
	 * @return the default field to give focus on
	 */
	public JTextComponent getDefaultField(){
		return (JTextComponent) getField( Field.NAME );
	}

	/**
	 * @return the button to clear the start date
	 */
	private JButton getButtonClearStartDate(){
		if( null == buttonClearStartDate ){
			buttonClearStartDate = new ButtonFixed();
			// Matched by actionPerformed to clear the start date.
			buttonClearStartDate.setActionCommand( "ACTION_CLEAR_START_DATE" );
			setIcon( buttonClearStartDate, "clear.gif" );
			setTip( buttonClearStartDate, "ClearStartDate" );
		}
		return buttonClearStartDate;
	}

	/**
	 * @return the button to clear the end date
	 */
	private JButton getButtonClearEndDate(){
		if( null == buttonClearEndDate ){
			buttonClearEndDate = new ButtonFixed();
			buttonClearEndDate.setActionCommand( "ACTION_CLEAR_END_DATE" );
			setIcon( buttonClearEndDate, "clear.gif" );
			setTip( buttonClearEndDate, "ClearEndDate" );
		}
		return buttonClearEndDate;
	}

	/**
	 * @return the tabbed pane
	 */
	private JTabbedPane getTab(){
		if( null == tab ){
			tab = new JTabbedPane();
			SubstanceLookAndFeel.setDecorationType( tab,
					DecorationAreaType.SECONDARY_TITLE_PANE );
			// Building the information tab is what creates and registers the name, email and date
			// fields.
			tab.add( get( "PanelInformation" ), getTabInfo() );
			tab.add( get( "PanelGroups" ), getTabGroups() );
			tab.add( get( "PanelPermissions" ), getTabPermissions() );
			tab.add( get( "type.DefaultProfiles" ), getTabProfiles() );
		}
		return tab;
	}

	/**
	 * @return the groups panel
	 */
	private JPanel getPanelGroups(){
		JPanel panel = new JPanel();
		panel.setBorder( GuiUtil.getNewBorder( get( "PanelGroups" ) ) );
		panel.setLayout( new BorderLayout( 5, 5 ) );
		panel.add( getScroll(), BorderLayout.CENTER );
		return panel;
	}

	/**
	 * @return the panel for permissions choice
	 */
	private PanelChoosePermissions getPanelChoosePermissions(){
		if( null == panelChoosePermissions ){
			panelChoosePermissions = new PanelChoosePermissions();
		}
		return panelChoosePermissions;
	}

	/**
	 * @return the permissions panel
	 */
	private JPanel getPanelPermissions(){
		JPanel panel = new JPanel();
		panel.setBorder( GuiUtil.getNewBorder( get( "PanelPermissions" ) ) );
		panel.setLayout( new BorderLayout( 5, 5 ) );
		// Same lazily created instance that makeConnections registers as an action source, so its
		// events reach actionPerformed.
		panel.add( getPanelChoosePermissions().getScroll(), BorderLayout.CENTER );
		panel.add( getPanelChoosePermissions().getLinks(), BorderLayout.SOUTH );
		return panel;
	}

	/**
	 * @return the profiles panel
	 */
	private PanelProfiles getPanelProfiles(){
		if( null == panelProfiles ){
			panelProfiles = new PanelProfiles();
		}
		return panelProfiles;
	}

	/**
	 * @return the active checkbox
	 */
	private JCheckBox getCheckActive(){
		if( null == checkActive ){
			checkActive = new JCheckBox();
			checkActive.setForeground( new JLabel().getForeground() );
			setLabel( checkActive, "CheckActiveUser" );
			// Registering the box lets updateFields and updateDb reach it through getField like
			// the other fields.
			fieldsByType.put( Field.ACTIVE, checkActive );
		}
		return checkActive;
	}

	/**
	 * @return the confirmation password field
	 */
	private JPasswordField getPasswordConfirm(){
		if( null == passwordConfirm ){
			passwordConfirm = new JPasswordField();
			passwordConfirm.setMinimumSize( new Dimension( 215, 32 ) );
			passwordConfirm.setPreferredSize( new Dimension( 215, 32 ) );
			passwordConfirm.setMaximumSize( new Dimension( 215, 32 ) );
		}
		return passwordConfirm;
	}

	/**
	 * @return the new password field
	 */
	private JPasswordField getPasswordNew(){
		if( null == passwordNew ){
			passwordNew = new JPasswordField();
			passwordNew.setMinimumSize( new Dimension( 215, 32 ) );
			passwordNew.setPreferredSize( new Dimension( 215, 32 ) );
			passwordNew.setMaximumSize( new Dimension( 215, 32 ) );
		}
		return passwordNew;
	}

	/**
	 * @return the main information tab
	 */
	private JPanel getTabInfo(){
		JPanel panel = new JPanel();
		SubstanceLookAndFeel.setDecorationType( panel,
				DecorationAreaType.GENERAL );
		panel.setBorder( BorderFactory.createEmptyBorder( 7, 12, 11, 11 ) );
		panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
		panel.add( getPanelFields() );
		panel.add( Box.createVerticalStrut( 5 ) );
		panel.add( getPanelDates() );
		panel.add( Box.createVerticalStrut( 5 ) );
		panel.add( getPanelPasswords() );
		return panel;
	}

	/**
	 * @return the tab for groups
	 */
	private JPanel getTabGroups(){
		JPanel panel = new JPanel();
		SubstanceLookAndFeel.setDecorationType( panel,
				DecorationAreaType.GENERAL );
		panel.setBorder( GuiUtil.getNewBorder() );
		panel.setLayout( new BorderLayout( 5, 5 ) );
		panel.add( getPanelGroups(), BorderLayout.CENTER );
		return panel;
	}

	/**
	 * @return the tab for permissions
	 */
	private JPanel getTabPermissions(){
		JPanel panel = new JPanel();
		SubstanceLookAndFeel.setDecorationType( panel,
				DecorationAreaType.GENERAL );
		panel.setBorder( GuiUtil.getNewBorder() );
		panel.setLayout( new BorderLayout( 5, 5 ) );
		panel.add( getPanelPermissions(), BorderLayout.CENTER );
		return panel;
	}

	/**
	 * @return the tab for profiles
	 */
	private JPanel getTabProfiles(){
		JPanel panel = new JPanel();
		SubstanceLookAndFeel.setDecorationType( panel,
				DecorationAreaType.GENERAL );
		panel.setBorder( GuiUtil.getNewBorder() );
		panel.setLayout( new BorderLayout( 5, 5 ) );
		panel.add( getPanelProfiles(), BorderLayout.CENTER );
		return panel;
	}

	/**
	 * @return the panel for fields (name, email)
	 */
	private CompTitledPane getPanelFields(){
		// The active checkbox is given to the titled pane as its title component rather than
		// placed among the fields.
		CompTitledPane pane = new CompTitledPane( getCheckActive() );
		JPanel contentPane = pane.getContentPane();
		contentPane.setLayout( new ParagraphLayout( 0, 0, 10, 5, 10, 5 ) );
		pane.setMaximumSize( new Dimension( Integer.MAX_VALUE, 110 ) );
		pane.setMinimumSize( new Dimension( 0, 110 ) );
		pane.setPreferredSize( new Dimension( 0, 110 ) );
		contentPane.add( createLabel( Field.NAME.getLabel(), 87 ),
				ParagraphLayout.NEW_PARAGRAPH );
		contentPane.add( createField( Field.NAME, 215 ) );
		contentPane.add( createLabel( Field.EMAIL.getLabel(), 87 ),
				ParagraphLayout.NEW_PARAGRAPH );
		contentPane.add( createField( Field.EMAIL, 215 ) );
		return pane;
	}

	/**
	 * @return the panel for password fields
	 */
	private JPanel getPanelPasswords(){
		// Columns and rows are listed in the two arrays; the constraints below use only columns 0
		// and 2 and rows 0, 2 and 4, so the 10.0 and 5.0 entries are the gaps between them.
		double[][] tableSize = new double[][] {
				{
						-2.0, 10.0, -2.0,
						-1.0 },
				{
						// Rows
						-2.0, 10.0, -2.0, 5.0,
						-2.0 } };
		JPanel panel = new JPanel();
		panel.setBorder( GuiUtil.getNewBorder( get( "LabelPassword" ) ) );
		panel.setLayout( new TableLayout( tableSize ) );
		// The hint spans columns 0 to 3 of the first row.
		panel.add( new JLabel( get( "LabelTypeTwice" ) ), "0, 0, 3, 0" );
		panel.add( createLabel( "LabelPasswordNew", 75 ), "0, 2" );
		panel.add( getPasswordNew(), "2, 2" );
		panel.add( createLabel( "LabelPasswordConfirmed", 75 ), "0, 4" );
		panel.add( getPasswordConfirm(), "2, 4" );
		return panel;
	}

	/**
	 * @return the panel for date fields
	 */
	private JPanel getPanelDates(){
		JPanel panel = new JPanel();
		panel.setBorder( GuiUtil.getNewBorder( get( "PanelUserDates" ) ) );
		panel.setLayout( new ParagraphLayout( 0, 0, 10, 5, 10, 5 ) );
		panel.setMaximumSize( new Dimension( Integer.MAX_VALUE, 110 ) );
		panel.setMinimumSize( new Dimension( 0, 110 ) );
		panel.setPreferredSize( new Dimension( 0, 110 ) );
		panel.add( createLabel( Field.START_DATE.getLabel(), 75 ),
				ParagraphLayout.NEW_PARAGRAPH );
		panel.add( createField( Field.START_DATE, 215 ) );
		panel.add( getButtonClearStartDate() );
		panel.add( createLabel( Field.END_DATE.getLabel(), 75 ),
				ParagraphLayout.NEW_PARAGRAPH );
		panel.add( createField( Field.END_DATE, 215 ) );
		panel.add( getButtonClearEndDate() );
		return panel;
	}

	/**
	 * Create a field for the given type
	 * @param field the field type
	 * @param width the width to render
	 * @return the created component
	 */
	private JComponent createField( Field field, int width ){
		// Date-typed fields become ButtonDate components keyed by themselves; every other type
		// becomes a text component keyed by its Document, matching what each listener receives as
		// its source.
		if( field.getType() == DateField.class ){
			ButtonDate date = new ButtonDate();
			date.setMinimumSize( new Dimension( width, 32 ) );
			date.setPreferredSize( new Dimension( width, 32 ) );
			date.setMaximumSize( new Dimension( width, 32 ) );
			date.addPropertyChangeListener( this );
			fieldsByType.put( field, date );
			fieldBySource.put( date, field );
			return date;
		} else{
			JTextComponent component = GuiUtil.createField( field, width,
					field.getMaxSize() );
			component.getDocument().addDocumentListener( this );
			fieldsByType.put( field, component );
			fieldBySource.put( component.getDocument(), field );
			return component;
		}
	}

	/**
	 * @return the groups list to select
	 */
	private JList getListGroups(){
		if( null == listGroups ){
			listGroups = new JList();
			listGroups.setCellRenderer( new CheckListRenderer() );
			listGroups.addMouseListener( new MouseAdapter() {
				public void mouseReleased( MouseEvent event ){
					// Ignored during a refresh and when updateFields disabled the list because the
					// selection cannot be modified.
					if( !editMode && listGroups.isEnabled() ){
						int index = listGroups.locationToIndex( event.getPoint() );
						// locationToIndex returns the nearest cell even for a click below the last
						// item, so the bounds check rejects clicks in empty space.
						if( index < 0 || !listGroups.getCellBounds( index, index )
								.contains( event.getPoint() ) ){
							return;
						}
						GroupItalic group = (GroupItalic) listGroups.getModel()
								.getElementAt( index );
						// Clearing italic lets updateGroups count this group; italic groups are
						// skipped there.
						group.setSelected( !group.isSelected() );
						group.setItalic( false );
						try{
							// Pending field edits are flushed before the group change is sent,
							// because updateGroups ends with updateFields, which reloads every
							// field.
							updateDb();
						} catch( Exception e ){
							handleException( e );
						}
						updateGroups();
					}
				}
			} );
		}
		return listGroups;
	}

	/**
	 * @return the scroll for groups attachment
	 */
	private JScrollPane getScroll(){
		if( null == scroll ){
			scroll = new JScrollPane( getListGroups() );
			scroll.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
			scroll.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
		}
		return scroll;
	}

	/**
	 * Create a label for the given key
	 * @param key the key
	 * @param width the width to render
	 * @return the created label
	 */
	private JLabel createLabel( String key, int width ){
		JLabel label = new JLabel();
		label.setMinimumSize( new Dimension( width, 16 ) );
		label.setPreferredSize( new Dimension( width, 16 ) );
		label.setMaximumSize( new Dimension( width, 16 ) );
		label.setHorizontalAlignment( JLabel.RIGHT );
		label.setText( get( key ) + get( "LabelFieldSep" ) );
		return label;
	}

	// Event listener

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed( ActionEvent event ){
		if( editMode ){
			return;
		}
		try{
			showWaitCursor();
			String actionCommand = event.getActionCommand();
			// Clearing writes a Date(-1) value into the date button and marks the field so the
			// next updateDb sends it.
			if( "ACTION_CLEAR_START_DATE" == actionCommand ){
				updateField( getField( Field.START_DATE ), false, new Date(-1));
				modify( Field.START_DATE );
			} else
				if( "ACTION_CLEAR_END_DATE" == actionCommand ){
					updateField( getField( Field.END_DATE ), false, new Date(-1) );
					modify( Field.END_DATE );
				} else
					if( "ACTION_CHANGE_PERMISSION" == actionCommand ){
						updatePermissions();
					}
		} catch( Throwable e ){
			handleException( e );
		} finally{
			showDefaultCursor();
		}
	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange( PropertyChangeEvent event ){
		if( editMode ){
			return;
		}
		try{
			showWaitCursor();
			// Only the date buttons register for property changes; an unmapped source is ignored.
			if( event.getPropertyName() == "DATE" ){
				Field field = (Field) fieldBySource.get( event.getSource() );
				if( null != field ){
					modify( field );
				}
			}
		} catch( Throwable e ){
			handleException( e );
		} finally{
			showDefaultCursor();
		}
	}

	/**
	 * No use for this event
	 */
	public void changedUpdate( DocumentEvent event ){
		// Not used.
	}

	/**
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	public void removeUpdate( DocumentEvent event ){
		// Deletions are treated exactly like insertions.
		insertUpdate( event );
	}

	/**
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	public void insertUpdate( DocumentEvent event ){
		if( editMode ){
			return;
		}
		try{
			Document document = event.getDocument();
			// The two password documents are not in fieldBySource, so an edit to either one marks
			// the single Field.PASSWORD entry.
			Field field = (Field) fieldBySource.get( document );
			if( null != field ){
				modify( field );
			} else
				if( getPasswordNew().getDocument() == document ||
						getPasswordConfirm().getDocument() == document ){
					modify( Field.PASSWORD );
				}
		} catch( Exception e ){
			handleException( e );
		}
	}

	/**
	 * Sets field as modified
	 * @param field the field to modify
	 */
	private void modify( Field field ){
		// For text fields the plain font replaces the styling set by updateFields; for dates the
		// italic flag is cleared. A checkbox is only recorded and is not forwarded to the main
		// panel.
		modifiedFields.add( field );
		JComponent component = getField( field );
		if( null != component ){
			if( component instanceof JTextComponent ){
				component.setFont( DefaultFonts.plainFont );
				getMainPanel().updateField( field,
						((JTextComponent) component).getText() );
			} else
				if( component instanceof ButtonDate ){
					((ButtonDate) component).setItalic( false );
					getMainPanel().updateField( field,
							((ButtonDate) component).getDate() );
				}
		}
	}

	// Others

	/**
	 * @return the selection list
	 */
	private int[] getSelection(){
		return selection;
	}

	/**
	 * Refreshes the fields from the current selection
	 */
	public void updateFields() throws RemoteException{
		// Raised so that setting values and list data below does not trigger modify; the finally
		// block lowers it even if a server call throws.
		editMode = true;
		try{
			SelectionUsers selection = ClientUsersManager.getInstance()
					.getSelectionUsers( getSelection() );
			int nb = selection.getNb();
			boolean canModify = selection.canModify();
			boolean canDelete = selection.canDelete();
			boolean hasFolderSelected = selection.hasFolderSelected();
			boolean hasRootCategorySelected = selection.hasRootCategorySelected();
			// Any value other than a case-insensitive "true", including a missing property, counts
			// as not delegated.
			boolean isPasswordDelegated = "true".equalsIgnoreCase( ConfigManager
					.getInstance().getProperty( ServerProperty.PASSWORD_DELEGATE ) );
			updateField( getField( Field.NAME ), selection.isNameItalic(),
					selection.getName() );
			updateField( getField( Field.EMAIL ), selection.isEmailItalic(),
					selection.getEmail() );
			updateField( getField( Field.ACTIVE ), selection.isActiveItalic(),
					selection.isActive() ? Boolean.TRUE : Boolean.FALSE );
			updateField( getField( Field.START_DATE ), selection
					.isStartDateItalic(), selection.getStartDate() );
			updateField( getField( Field.END_DATE ), selection
					.isEndDateItalic(), selection.getEndDate() );
			
			// Password boxes are emptied on every refresh, so a typed but unsaved password is lost
			// when the selection changes.
			updateField( getPasswordNew(), false, "" );
			updateField( getPasswordConfirm(), false, "" );
			
			// Permissions are editable only with modify rights and when neither the root nor a
			// root category is selected.
			getPanelChoosePermissions().select(
					getClient().getServer().getAllPermissions(),
					selection.getAllUsersOids(),
					canModify && !selection.isRootSelected() && !hasRootCategorySelected );
			getPanelProfiles().select( selection, canModify );
			
			groups = selection.getGroups();
			// Sorting uses GroupItalic's own ordering, so the checklist order is stable across
			// refreshes.
			Arrays.sort( groups );
			getListGroups().setListData( groups );
			getListGroups().setEnabled( canModify );
			// The name can only be edited when exactly one entry is selected.
			enable( getField( Field.NAME ),
					canModify && 1 == nb && !selection.isRootSelected() && !hasRootCategorySelected );
			enable( getField( Field.EMAIL ), canModify && !hasFolderSelected );
			enable( getField( Field.ACTIVE ), canModify &&
					!selection.isRootSelected() && !hasFolderSelected );
			enable( getField( Field.START_DATE ), !hasFolderSelected );
			enable( getField( Field.END_DATE ), !hasFolderSelected );
			// Example: only the root selected with delegation on gives true on the first clause;
			// two users without folders and with delegation on give false on both clauses.
			enable( getPasswordNew(), //
					(selection.isRootSelected() && 1 == nb) || //
							(!isPasswordDelegated && !hasFolderSelected) );
			enable( getPasswordConfirm(), //
					(selection.isRootSelected() && 1 == nb) || //
							(!isPasswordDelegated && !hasFolderSelected) );
			enable( getButtonClearStartDate(), !hasFolderSelected );
			enable( getButtonClearEndDate(), !hasFolderSelected );
			// Creating a group of users also requires no selected folder and no selected root
			// category.
			getMainPanel().updateButtons(//
					selection.canCreate,//
					selection.canCreate && !hasFolderSelected &&
							!selection.hasRootCategorySelected,//
					canDelete, "CreateUser", "CreateGroupUser", "DeleteUser",
					"CopyUser" );
			JTextComponent field = (JTextComponent) getField( Field.NAME );
			// Puts the caret after the loaded name so typing appends to it.
			field.setCaretPosition( field.getText().length() );
		} finally{
			editMode = false;
		}
	}

	/**
	 * Selects the given users and user folders, folders first
	 */
	public void select( SelectionAdmin selection ) throws RemoteException{
		// Example: folders [7] and users [3, 4] give selection [7, 3, 4].
		int[] folderOids = selection.getFolderUsers();
		int[] itemOids = selection.getUsers();
		this.selection = new int[itemOids.length + folderOids.length];
		for( int i = 0; i < folderOids.length; ++i ){
			this.selection[i] = folderOids[i];
		}
		for( int i = 0; i < itemOids.length; ++i ){
			this.selection[i + folderOids.length] = itemOids[i];
		}
		updateFields();
	}

	/**
	 * Saves the modified fields of the selected users
	 * @return true if modifications were sent
	 */
	public boolean updateDb() throws Exception{
		try{
			// With nothing modified, no server call is made and false is returned.
			if( modifiedFields.isEmpty() ){
				return false;
			}
			// Update database
			FieldModification[] modifications = new FieldModification[modifiedFields
					.size()];
			Iterator it = modifiedFields.iterator();
			int i = 0;
			while( it.hasNext() ){
				Field field = (Field) it.next();
				JComponent component = getField( field );
				if( null != component ){
					if( component instanceof JTextComponent ){
						modifications[i] = new FieldModification( field,
								((JTextComponent) component).getText() );
					} else
						if( component instanceof ButtonDate ){
							modifications[i] = new FieldModification( field,
									((ButtonDate) component).getDate() );
						} else
							if( component instanceof JCheckBox ){
								modifications[i] = new FieldModification(
										field, ((JCheckBox) component)
										.isSelected() );
							} else{
								LOG.debug( "Unknown component type : " +
										component.getClass().getName() );
							}
				} else
					if( Field.PASSWORD == field ){
						if( !Arrays.equals( getPasswordNew().getPassword(),
								getPasswordConfirm().getPassword() ) ){
							String title = get( "window.Password" );
							JOptionPane.showMessageDialog( getClient(), get( "MsgNewPasswordError" ),
									title, JOptionPane.WARNING_MESSAGE );
							// On mismatch the array loses its last slot and i is not advanced, so
							// the remaining fields still fit the shorter array and the password is
							// not sent.
							modifications = Arrays.copyOf( modifications, modifications.length - 1 );
							continue;
						}
						// The char array from the new password box is turned into an
						// EncryptedPassword before it goes into the modification.
						EncryptedPassword password = ClientUsersManager
								.getInstance().getPassword(
										getPasswordNew().getPassword() );
						modifications[i] = new FieldModification( field,
								password );
					} else
						if( Field.ACTIVE == field ){
							modifications[i] = new FieldModification( field,
									getCheckActive().isSelected() );
						}
				++i;
			}
			// The same modifications are applied to all stored oids, folders included.
			ClientUsersManager.getInstance().updateUsers( getSelection(),
					modifications, false );
			return true;
		} finally{
			// Runs on every path, so a failed send also discards the pending edits.
			modifiedFields.clear();
		}
	}

	/**
	 * Updates all permissions
	 * @throws RemoteException
	 * @throws SQLException
	 * @throws PermissionException
	 */
	private void updatePermissions() throws RemoteException, SQLException,
			PermissionException{
		// Pending edits in the permissions panel are committed first so that getAllPermissions
		// includes them.
		getPanelChoosePermissions().commitLastChanges();
		getClient().getServer().setAllPermissions( getId(),
				getPanelChoosePermissions().getAllPermissions() );
	}

	/**
	 * Update groups attachments
	 */
	private void updateGroups(){
		try{
			// Build lists of groups
			IntArray arrayAdd = new IntArray();
			IntArray arrayDelete = new IntArray();
			// Example: a non-italic, changed, selected group goes to arrayAdd; if it is unselected
			// it goes to arrayDelete; italic or unchanged groups are sent nowhere.
			for( int i = 0; i < groups.length; ++i ){
				GroupItalic group = groups[i];
				// No group if group is italic or group is not been modified
				if( !group.isItalic() ){
					if( group.isChanged() ){
						if( group.isSelected() ){
							arrayAdd.add( group.getOid() );
						} else{
							arrayDelete.add( group.getOid() );
						}
					}
				}
			}
			int[] entriesOid;
			if( !arrayAdd.isEmpty() ){
				entriesOid = arrayAdd.getValues();
				ClientUsersManager.getInstance().addUsers( entriesOid,
						getSelection() );
			}
			if( !arrayDelete.isEmpty() ){
				entriesOid = arrayDelete.getValues();
				ClientUsersManager.getInstance().removeUsers( entriesOid,
						getSelection() );
			}
			// Reloads the panel so the list reflects the server state after the add and remove
			// calls.
			updateFields();
		} catch( Throwable e ){
			handleException( e );
		}
	}

	/**
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged( ItemEvent event ){
		if( editMode ){
			return;
		}
		try{
			showWaitCursor();
			// Item events come from only the active checkbox or the profiles panel, as registered
			// in makeConnections.
			if( getCheckActive() == event.getSource() ){
				modify( Field.ACTIVE );
			} else
				if( event.getStateChange() == ItemEvent.SELECTED ){
					SelectionUsers selection = ClientUsersManager.getInstance()
							.getSelectionUsers( getSelection() );
					getPanelProfiles().commit( selection.getAllUsersOids(),
							event.getSource() );
				} else{
					// Any other state change, such as a deselection, is passed to the profiles
					// panel to remember the previous combo value.
					getPanelProfiles().saveLastComboSelection( event );
				}
		} catch( Throwable e ){
			handleException( e );
		} finally{
			showDefaultCursor();
		}
	}
}
