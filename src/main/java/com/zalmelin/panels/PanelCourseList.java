package com.zalmelin.panels;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.collections.IntSet;
import com.zalmelin.collections.MyHashTable;
import com.zalmelin.engine.EngineOptions;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.InfoEx;
import com.zalmelin.info.Info;
import com.zalmelin.layouts.TableLayout;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.CourseFolder;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.Lockable;
import com.zalmelin.struct.links.Link;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Panel for choosing the courses to include in the partial planning
 */
public final class PanelCourseList extends PanelCommon implements MouseListener, ItemListener, ActionListener,
	KeyListener
{
	/* serialVersionUID */
	private static final long serialVersionUID = 520L;

	/* Constantes */
	private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelCourseList"); // NOI18N

	/* Engine */
	private final PanelEngine panelEngine;

	/* Boutons */
	private JButton buttonAdd;
	private JButton buttonRemove;
	private JButton buttonClear;
	
	/* Choix de la liste */
	private JList list;
	
	/* Autre panel */
	private PanelAddCourses panelAddCourses;
	
	/* Checkboxes */
	private JCheckBox checkPartial;
	private JCheckBox checkRemoveVirtual;
	
	/* Combos */
	private JComboBox comboFirstWeek;
	private JComboBox comboLastWeek;

	/**
	 * Constructeur.
	 * @param p le panel de calcul de l'emploi du temps
	 */
	public PanelCourseList(PanelEngine p)
	{ this.panelEngine = p; initialize(); }
	private PanelEngine getPanelEngine() { return this.panelEngine; }
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event)
	{	
		try
		{
			// The finally block restores the cursor even when an action fails.
			showWaitCursor();
			String command = event.getActionCommand();
			// Identity comparison works because the buttons are given these same string literals,
			// which Java interns; a command string built at runtime would match none of the
			// branches.
			if ("ACTION_ADD_COURSE" == command) // Ajout de cours
				add();
			else if ("ACTION_REMOVE_COURSE" == command) // Suppression de cours
				remove();
			else if ("ACTION_CLEAR_LIST" == command) // Effacer la liste
				clear();
		} 
		catch (Exception e)
			{ handleException(e); } 
		finally
			{ showDefaultCursor(); }
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent event)
	{	
		try
		{
			showWaitCursor();
			Object o = event.getSource();
			// Each combo corrects the other so the first week stays at or before the last. The
			// correction fires an item event on the other combo, which finds the rule already met
			// and stops there.
			if (getComboFirstWeek() == o)
				verifyLastWeek();
			else if (getComboLastWeek() == o)
				verifyFirstWeek();
			// Runs on every item event, the partial checkbox included; a combo change fires both a
			// deselect and a select event, so the options are committed twice.
			commitChanges();
		} 
		catch (Exception e)
			{ handleException(e); }
		finally
			{ showDefaultCursor(); }
	}

	/* (non-Javadoc)
	 * @see com.zalmelin.panels.PanelCommon#activate(boolean)
	 */
	protected void activate(boolean activation)
	{
		if (activation) 
			fullUpdate();
	}
	
	/**
	 * Mise à jour des options du moteur.
	 */
	private void commitChanges()
	{
		// Valeurs
		boolean partial = getCheckPartial().isSelected();
		boolean virtual = getCheckRemoveVirtual().isSelected();
		// An empty combo yields -1 here, and that value is stored as is.
		int first = getComboFirstWeek().getSelectedIndex();
		int last = getComboLastWeek().getSelectedIndex();
		
		// Mise à jour
		EngineOptions engineOptions = getPanelEngine().getOptions();
		engineOptions.setPartial(partial);
		engineOptions.setRemoveVirtual(virtual);
		engineOptions.setFirstWeek(first);
		engineOptions.setLastWeek(last);
		
		// Mise à jour de la configuration
		getPanelEngine().updateConfiguration();
	}
	
	/**
	 * Ajout de cours choisis dans une boîte de dialogue à cette liste.
	 * @throws RemoteException e
	 */
	private void add() throws RemoteException
	{
		CustomDialog dialog = new CustomDialog();
		PanelAddCourses panel = getPanelAddCourses();
		// The dialog panel is created once and reused, so it is refreshed before each showing.
		panel.updateList(true);
		if (!dialog.showDialog(this, panel, false, true, get("window.AddCourse"))) // NOI18N
			return;
		// Null means nothing was chosen; a cancelled dialog has already returned above.
		int[] oids = panel.getSelectedOids();
		if (null != oids)
			addObjects(oids); // Ajout de ces nouvelles entrées
	}
	
	/**
	 * Ajouter les objets de ce tableau d'oids à la liste partielle.
	 * @param oids les oids correspondant aux objets à ajouter
	 * @throws RemoteException e
	 */
	private void addObjects(int[] oids) throws RemoteException
	{		
		// Fusion des oids existantes et des nouvelles
		EngineOptions opt = getPanelEngine().getOptions();
		IntSet identifiants = new IntSet();
		identifiants.add(opt.getPartialOids()); // Existant
		identifiants.add(oids); // A ajouter
		int[] retour = identifiants.getKeys();
		opt.setPartialOids(retour);
		
		// Mise à jour de la liste
		updateList(true);
		
		// Cocher la checkbox si elle n'est pas cochée
		if (!getCheckPartial().isSelected())
			getCheckPartial().setSelected(true);
		
		// Mise à jour de la semaine de début, de fin, et mise à jour de la config globale
		commitChanges();
	}
	
	/* (non-Javadoc)
	 * @see com.zalmelin.panels.PanelCommon#fullUpdate()
	 */
	public void fullUpdate() 
	{
		// Synchronisation de la liste avec celle du moteur
		try 
		{
			updateList(false);

			// Options
			EngineOptions options = getPanelEngine().getOptions();
			// The options are read before any widget is touched, because setSelected and
			// setSelectedIndex below fire itemStateChanged, which calls commitChanges and writes
			// the widgets' current state back into the options.
			boolean partial = options.isPartial();
			boolean removeVirtual = options.isRemoveVirtual();
			int first = options.getFirstWeek();
			int last = options.getLastWeek();
			
			// Choix des semaines
			RMICache cache = RMICache.getInstance();
			String [] weeks = cache.getWeekNames();
			Object [] array = new Object [weeks.length];
			for (int i = 0; i < weeks.length; i++)
				array [i] = new WeekItem(i, weeks [i]);
			// Each combo gets its own model over the shared array, since a DefaultComboBoxModel
			// holds the selection; one shared model would force both combos onto the same week.
			getComboFirstWeek().setModel(new DefaultComboBoxModel(array));
			getComboLastWeek().setModel(new DefaultComboBoxModel(array));
			
			// Mettre à jour les sélections de l'interface
			getCheckPartial().setSelected(partial);
			getCheckRemoveVirtual().setSelected(removeVirtual);
			getComboFirstWeek().setSelectedIndex(first);
			// A stored last week of -1 shows as the final week; with no weeks at all this gives -1
			// and clears the selection. An index out of range makes setSelectedIndex throw, and
			// that failure is only logged, never shown to the user.
			getComboLastWeek().setSelectedIndex(-1 == last ? array.length - 1 : last);
		}
		catch (Exception e)
			{ LOG.error(e); }
	}
	
	/**
	 * Obtenir le bouton utilisé pour ajouter des cours à la liste.
	 * @return le bouton d'ajout
	 */
	private JButton getButtonAdd()
	{
		if (null == buttonAdd)
		{
			buttonAdd = new ButtonFixed();
			buttonAdd.setActionCommand("ACTION_ADD_COURSE");
			setIcon(buttonAdd, "add.gif");
			setTip(buttonAdd, "addCourseToPartial");
		}
		return buttonAdd;
	}
	
	/**
	 * Obtenir le bouton utilisé pour supprimer des cours de la liste.
	 * @return le bouton de suppression
	 */
	private JButton getButtonRemove()
	{
		if (null == buttonRemove)
		{
			buttonRemove = new ButtonFixed();
			buttonRemove.setActionCommand("ACTION_REMOVE_COURSE");
			setIcon(buttonRemove, "remove.gif");
			setTip(buttonRemove, "removeCourseFromPartial");
		}
		return buttonRemove;
	}
	
	/**
	 * Obtenir le bouton servant à effacer toute la liste.
	 * @return le bouton effaceur
	 */
	private JButton getButtonClear()
	{
		if (null == buttonClear)
		{
			buttonClear = new ButtonFixed();
			buttonClear.setActionCommand("ACTION_CLEAR_LIST");
			setIcon(buttonClear, "clear.gif");
			setTip(buttonClear, "clearPartialList");
		}
		return buttonClear;
	}
	
	/**
	 * Obtenir la checkbox indiquant si l'algo est lancé en mode partiel.
	 * @return la checkbox indiquant le mode partiel
	 */
	private JCheckBox getCheckPartial()
	{
		if (null == checkPartial)
		{
			checkPartial = new JCheckBox();
			setLabel(checkPartial, "CheckPartial");
		}
		return checkPartial;
	}
	
	/**
	 * Obtenir la checkbox indiquant que les cours virtuels doivent être supprimés.
	 * @return la checkbox indiquant la suppression des cours virtuels
	 */
	private JCheckBox getCheckRemoveVirtual()
	{
		if (null == checkRemoveVirtual)
		{
			checkRemoveVirtual = new JCheckBox();
			checkRemoveVirtual.setAlignmentX(Component.CENTER_ALIGNMENT);
			// The height cap of 25 stops the box layout from stretching the checkbox vertically.
			checkRemoveVirtual.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
			setLabel(checkRemoveVirtual, "CheckRemoveVirtual");
		}
		return checkRemoveVirtual;
	}
	
	/**
	 * Obtenir le combo utilisé pour indiquer la première semaine des cours à planifier.
	 * @return le combo indiquant la première semaine
	 */
	private JComboBox getComboFirstWeek()
	{
		if (null == comboFirstWeek)
		{
			RMICache cache = RMICache.getInstance();
			String [] weeks = cache.getWeekNames();
			Object [] array = new Object [weeks.length];
			for (int i = 0; i < weeks.length; i++)
				array [i] = new WeekItem(i, weeks [i]);
			comboFirstWeek = new JComboBox(array);
		}
		return comboFirstWeek;
	}

	/**
	 * Obtenir le combo utilisé pour indiquer la dernière semaine des cours à planifier.
	 * @return le combo indiquant la dernière semaine
	 */
	private JComboBox getComboLastWeek()
	{
		if (null == comboLastWeek)
		{
			RMICache cache = RMICache.getInstance();
			String [] weeks = cache.getWeekNames();
			Object [] array = new Object [weeks.length];
			for (int i = 0; i < weeks.length; i++)
				array [i] = new WeekItem(i, weeks [i]);
			comboLastWeek = new JComboBox(array);
		}
		return comboLastWeek;
	}
	
	/**
	 * Obtenir le label associé au combo servant à indiquer la première semaine des cours.
	 * @return le label associé à ce combo
	 */
	private JLabel getLabelFirstWeek()
	{
		JLabel label = new JLabel(get("LabelFirstWeek") + get("LabelFieldSep")); // NOI18N
		label.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		return label;
	}
	
	/**
	 * Obtenir le label associé au combo servant à indiquer la dernière semaine des cours.
	 * @return le label associé à ce combo
	 */
	private JLabel getLabelLastWeek()
	{
		JLabel label = new JLabel(get("LabelLastWeek") + get("LabelFieldSep")); // NOI18N
		label.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		return label;
	}
	
	/* (non-Javadoc)
	 * Obtenir la liste où sont affichés les cours partiels
	 * @see #list
	 * @return la liste des cours "partiels"
	 */
	private JList getList()
	{
		if (null == list)
		{
			list = new JList();
			list.addMouseListener(this);
			list.addKeyListener(this);
		}
		return list;
	}
	
	/**
	 * Panneau regroupant les boutons d'opération sur la liste.
	 * @return le panneau avec les boutons de commande
	 */
	private JPanel getPanelButtons()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		Box h = Box.createHorizontalBox();
		h.add(Box.createHorizontalGlue());
		h.add(getButtonAdd());
		h.add(Box.createHorizontalStrut(5));
		h.add(getButtonRemove());
		h.add(Box.createHorizontalStrut(5));
		h.add(getButtonClear());
		panel.add(h);
		
		// Ajout du panel des options sous les boutons
		JPanel tmp = getPanelControls();
		panel.add(tmp);
		return panel;
	}
	
	/**
	 * Obtenir le panel des options : mode partiel, première et dernière semaine.
	 * @return le panel des options de la planification
	 */
	private JPanel getPanelControls()
	{
		JPanel aux = new JPanel();
		aux.setBorder(GuiUtil.getNewBorder(get("PanelOptions"))); // NOI18N
		// Rows 1 and 3 (10 and 5) and column 1 (5) are gaps; the widgets sit in rows 0, 2 and 4
		// and in columns 0 and 2.
		double[][] size = { { -2, 5, -2 }, { 15, 10, 25, 5, 25, -1 } };
		aux.setLayout(new TableLayout(size));
		aux.add(getCheckPartial(), "0, 0"); // Ligne 1
		aux.add(getLabelFirstWeek(), "0, 2"); // Ligne 3
		aux.add(getComboFirstWeek(), "2, 2"); 
		aux.add(getLabelLastWeek(), "0, 4"); // Ligne 5
		aux.add(getComboLastWeek(), "2, 4"); 
		return aux;
	}
	
	/**
	 * Initialisation interne.
	 */
	private void initialize()
	{
		try
		{
			LOG.debug("Loading the courses data panel..."); // NOI18N
			
			// Paramétrage du panel
			setPreferredSize(new Dimension(320, 400));
			setLayout(new BorderLayout(10, 10));
			setBorder(GuiUtil.getNewBorder());
			
			// Liste et boutons
			add(new JScrollPane(getList()), BorderLayout.CENTER);
			add(getPanelButtons(), BorderLayout.SOUTH);
			
			// Listeners are attached only after the widgets exist with their initial selection, so
			// building the panel commits nothing to the engine options.
			makeConnections();
			LOG.debug("Completed."); // NOI18N
		}
		catch (Exception e)
			{ handleException(e); }
	}
	
	/* (non-Javadoc)
	 * Mise en place des auditeurs sur les composants.
	 * @see #getCheckPartial()
	 * @see #getButtonAdd()
	 * @see #getButtonRemove()
	 * @see #getButtonClear()
	 * @see #getComboFirstWeek()
	 * @see #getComboLastWeek()
	 */
	private void makeConnections()
	{
		getCheckPartial().addItemListener(this);
		getButtonAdd().addActionListener(this);
		getButtonRemove().addActionListener(this);
		getButtonClear().addActionListener(this);
		getComboFirstWeek().addItemListener(this);
		getComboLastWeek().addItemListener(this);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent event)
	{
		try
		{
			// getSelectedValue is null when nothing is selected, and showObject ignores null.
			if (event.getClickCount() >= 2 && SwingUtilities.isLeftMouseButton(event)) 
				showObject(getList().getSelectedValue());
		}
	    catch (Exception e)
	    	{ handleException(e); }
	}
	
	public void mouseMoved(MouseEvent e) { }
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) { }
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) { }
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) { }
	
	public void mouseDragged(MouseEvent e) { }
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) { }
	
	private void clear() throws RemoteException
	{
		// Clearing stores an empty array, not null; updateList then empties the list and disables
		// remove and clear.
		EngineOptions options = getPanelEngine().getOptions();
		options.setPartialOids(new int [] {});
		commitChanges();
		updateList(true);
	}
	
	/**
	 * Suppression des cours sélectionnés.
	 * @throws RemoteException e 
	 */
	private void remove() throws RemoteException	
	{
		// Faut-il demander confirmation ?
		String title = get("TitleSureRemovePartial");
		ClientProperties client = ClientProperties.getInstance();
		boolean ask = client.getBoolean(ClientProperty.CONFIRM_REMOVE_PARTIAL);
		if (ask && !ask(3, get("MsgSureRemovePartial"), title)) // NOI18N
			return;

		// Ensemble des oids existantes
		TreeSet set = new TreeSet();
		int [] existings = getPanelEngine().getOptions().getPartialOids();
		int count0 = null != existings ? existings.length : 0;
		for (int i = 0; i < count0; i++) // Y recopie toutes les oids
			set.add(new Integer(existings [i]));
		
		// Réduit cet ensemble
		Object [] values = getList().getSelectedValues();
		int count1 = values.length;
		for (int i = 0; i < count1; i++)
		{
			// The list holds only InfoEx entries built by updateList, so this cast matches. With
			// nothing selected, the oids are rewritten unchanged.
			InfoEx info = (InfoEx) values [i];
			int oid = info.getOid();
			set.remove(new Integer(oid));
		}
		
		// Recopie dans un tableau d'entiers et mise à jour de la liste d'oids partielles
		IntArray ia = new IntArray();
		for (Iterator iterator = set.iterator(); iterator.hasNext();)
			ia.add(((Integer) iterator.next()).intValue());
		
		// Grand final : nettoyage des entrées de la liste
		getPanelEngine().getOptions().setPartialOids(ia.getValues());
		commitChanges();
		updateList(true);
	}
	
	/**
	 * Ouvre un onglet pour afficher cet objet.
	 * @param objet l'objet qui sera "affichable"
	 * @throws RemoteException e
	 */
	private void showObject(Object objet) throws RemoteException
	{	
		if (null != objet)
		{
			InfoEx info = (InfoEx) objet;
			int oid = info.getOid();
			// Only one oid is requested, so the first element is that object. Tests run in order
			// and the first matching type wins, Entity last; an event opens its course rather than
			// itself.
			Lockable l = RMICache.getInstance().getProject().getObjects(new int [] { oid })[0];
			if (l instanceof Course) // Panel des cours
				showWindow("PANEL_COURSES", l);
			else if (l instanceof EtEvent) // Panel des cours
			{
				EtEvent etEvent = (EtEvent) l;
				showWindow("PANEL_COURSES", etEvent.getCourse());
			}
			else if (l instanceof CourseFolder) // Panel des cours
				showWindow("PANEL_COURSES", l);
			else if (l instanceof Link)
				showWindow("PANEL_COURSES", l, 64);
			else if (l instanceof Entity) // Panel des ressources
				showWindow("PANEL_RESOURCES", l);
		}
	}

	/**
	 * Mise à jour du contenu de la liste.
	 * @param valide <code>true</code> si la sélection courante ne doit pas être conservée
	 * @throws RemoteException
	 */
	private void updateList(boolean valide) throws RemoteException
	{
		// Liste d'identifiants
		EngineOptions options = getPanelEngine().getOptions();
		int [] identifiants = options.getPartialOids();
		// A null or empty list skips the remote call and leaves the stored oids untouched.
		if (null != identifiants && 0 != identifiants.length)
		{
			// Récuperation des informations des objets
			Info [] informations = getProxy().getInfo(identifiants);
			
			// Associations entre types d'entité et leurs noms
			MyHashTable table = new MyHashTable();
			table.put(1, get("type.AStudent")); // NOI18N
			table.put(3, get("type.AClassroom")); // NOI18N
			table.put(2, get("type.ATeacher")); // NOI18N
			table.put(4, get("type.AResource")); // NOI18N
			table.put(10, get("type.ALink")); // NOI18N
			table.put(5, get("type.ACategory5")); // NOI18N
			table.put(6, get("type.ACategory6")); // NOI18N
			table.put(7, get("type.ACategory7")); // NOI18N
			table.put(8, get("type.ACategory8")); // NOI18N
			table.put(10, get("type.ALink")); // NOI18N
			table.put(9, get("type.ACourse")); // NOI18N
			table.put(14, get("type.AFolder")); // NOI18N
			table.put(11, get("type.AEvent")); // NOI18N
			
			// Mise à jour de la liste + ajustement de la table d'oids correspondante
			IntArray keys = new IntArray();
			Vector data = new Vector(informations.length);
			final String LUNCH = "LUNCH "; // NOI18N
			for (int i = 0; i < informations.length; i++)
			{
				Info info = informations [i];
				String shortName = info.getShortName();
				if (null != shortName)
				{
					// The prefix includes the space: "LUNCH " alone becomes the lunch label,
					// "LUNCH 12" becomes the label followed by " 12", and a plain "LUNCH" is left
					// as it is.
					if (shortName.startsWith(LUNCH))
					{
						if (shortName.length() == LUNCH.length())
							shortName = get("LabelLunchEvent"); // NOI18N
						else
							shortName = get("LabelLunchEvent") + " " + shortName.substring(LUNCH.length()); // NOI18N
					}
					// A type code missing from the table yields null, and the concatenation below
					// then shows "(null)".
					String name = (String) table.get(info.getEntityType());
					String identifying = shortName + " (" + name + ")"; // NOI18N
					InfoEx infoEx = new InfoEx(info, identifying);
					data.add(infoEx);
					// Only objects with a short name are collected here, and these oids replace
					// the stored list below, so an object without a short name is dropped from the
					// options, not just hidden.
					keys.add(info.getOid());
				}
				else // objet sans nom court : retiré de la liste, la sélection n'est pas conservée
					valide = true;
			}
			// InfoEx must be comparable for this sort. The keys array keeps the order of the info
			// array, not the sorted display order.
			Collections.sort(data);
			
			// Conservation de la sélection
			int [] selections = null;
			// Selection is kept by position, not by object, so it is only restored when the caller
			// asks for it and no entry was dropped; after an add or remove the sorted rows shift
			// and old indices would point at other courses.
			if (!valide)
				selections = getList().getSelectedIndices();
			getList().setListData(data);
			if (null != selections)
				getList().setSelectedIndices(selections);
			getPanelEngine().getOptions().setPartialOids(keys.getValues());
			getPanelEngine().updateConfiguration();
		}
		else
			getList().setListData(new Object [] {});

		// Enfin, mise à jour des boutons
		updateButtons();
	}
	
	/**
	 * Mise à jour du statut des boutons de ce panel.
	 */
	private void updateButtons()
	{
		EngineOptions options = getPanelEngine().getOptions();
		int [] identifiants = options.getPartialOids();
		boolean empty = null == identifiants || 0 == identifiants.length;
		FiltersManager manager = FiltersManager.getInstance();
		boolean editable = manager.isSelectedConfEditable(getId(), getProject(), 0);
		enable(getButtonAdd(), editable);
		// Remove and clear need at least one stored oid; add only needs an editable configuration.
		enable(getButtonRemove(), editable && !empty);
		enable(getButtonClear(), editable && !empty);
		enable(getCheckPartial(), editable);
		enable(getComboFirstWeek(), editable);
		enable(getComboLastWeek(), editable);
	}
	
	/**
	 * Mise à jour de la semaine de début relativement à celle de fin choisie.
	 */
	private void verifyFirstWeek()
	{
		int limitInf = getComboFirstWeek().getSelectedIndex();
		int limitSup = getComboLastWeek().getSelectedIndex();
		// Example: first week 5, last week picked as 3, so first moves down to 3. If the last
		// combo has no selection (-1), the first one is cleared too.
		if (limitSup < limitInf)
			getComboFirstWeek().setSelectedIndex(limitSup);
	}
	
	/**
	 * Mise à jour de la semaine de fin relativement à celle de début choisie.
	 */
	private void verifyLastWeek()
	{
		int limitInf = getComboFirstWeek().getSelectedIndex();
		// Example: first week picked as 4 while last is 2, so last moves up to 4.
		if (getComboLastWeek().getSelectedIndex() < limitInf)
			getComboLastWeek().setSelectedIndex(limitInf);
	}
	
	/**
	 * Obtenir le panel contenant la liste des objets par défaut pour l'ajout de cours. 
	 * @return le panel servant à ajouter des cours à la liste partielle
	 */
	private PanelAddCourses getPanelAddCourses()
	{
		if (null == panelAddCourses)
			panelAddCourses = new PanelAddCourses(ClientProperty.COLUMNS_COURSES_LINKS);
		return panelAddCourses;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) { }

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e)
	{
		// Delete on the focused list removes its selected entries, with the same confirmation as
		// the remove button.
		if (KeyEvent.VK_DELETE == e.getKeyCode())
		{
			try
			{ 
				showWaitCursor();
				remove(); 
			}
			catch (Exception exception)
				{ handleException(exception); }
			finally
				{ showDefaultCursor(); }
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) { }

	/* (non-Javadoc)
	 * @see com.zalmelin.panels.PanelCommon#select(java.lang.Object, int)
	 */
	public void select(Object target, int operation) { }
}
