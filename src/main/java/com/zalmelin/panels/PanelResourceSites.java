package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.fields.BooleanField;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.info.InfoSite;
import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.struct.CategoryProfileManager;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.PanelProfile;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.TabProfile;
import com.zalmelin.struct.selection.SelectionEntities;
import com.zalmelin.struct.selection.SelectionEntitiesCountersMoving;
import com.zalmelin.struct.selection.SelectionEntitiesSites;
import com.zalmelin.triggers.TriggerAction;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.CompTitledPane;
import com.zalmelin.widgets.DefaultFonts;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.IntegerTextField;
import com.zalmelin.widgets.Test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

/**
 * Panel pour l'affichage des sites associes a une ressource. L'utilisateur peut
 * ajouter de nouveaux sites ou en supprimer a partir de cet ecran.
 */
public final class PanelResourceSites extends PanelAde implements ActionListener, ListSelectionListener, KeyListener, ItemListener, DocumentListener {

	/**
	 * Version
	 */
	private static final long serialVersionUID = 520L;

	private static final Category LOG = Category.getInstance(PanelResourceSites.class.getName());

	/**
	 * Controler
	 */
	private final PanelResource panelResource;
	
	private ListEntityInfo selection;
	private SelectionEntities infoSelection;
	private SelectionEntitiesSites[] sites;
	private SelectionEntitiesCountersMoving[] countersMoving;
	
	private final Map enableStates = new HashMap();

	/**
	 * Le mode d'edition, par defaut il est en vrai
	 */
	private boolean editMode = true;

	/**
	 * Contient la table des sites et les boutons
	 */
	private javax.swing.JPanel panelSites;

	/**
	 * Table d'affichage des sites
	 */
	private MyTable sitesTable;

	/**
	 * Bouton de creation d'un site
	 */
	private javax.swing.JButton buttonCreate;

	/**
	 * Bouton de suppression d'un site
	 */
	private javax.swing.JButton buttonDelete;

	/**
	 * CheckBox Reachable dans la liste des sites
	 */
	private javax.swing.JCheckBox checkVirtualSite;

	/**
	 * Zone de saisie du maximum de connexion par jour
	 */
	private IntegerTextField maxDay;

	/**
	 * Zone de saisie du maximum de connexion par semaine
	 */
	private IntegerTextField maxWeek;

	/**
	 * Zone de saisie du maximum de connexion par mois
	 */
	private IntegerTextField maxMonth;

	/**
	 * Zone de saisie du maximum de connexion par annee
	 */
	private IntegerTextField maxYear;

	/**
	 * Label indiquant la zone de saisie pour le maximum de reservation par jour
	 */
	private javax.swing.JLabel labelMaxDay;

	/**
	 * Label indiquant la zone de saisie pour le maximum de reservation par
	 * semaine
	 */
	private javax.swing.JLabel labelMaxWeek;

	/**
	 * Label indiquant la zone de saisie pour le maximum de reservation par mois
	 */
	private javax.swing.JLabel labelMaxMonth;

	/**
	 * Label indiquant la zone de saisie pour le maximum de reservation par
	 * annee
	 */
	private javax.swing.JLabel labelMaxYear;

	/**
	 * Permet d'utiliser les compteurs
	 */
	private javax.swing.JCheckBox checkCountersMoving;

	/**
	 *
	 * @param panelResource la reference du panneau parant.
	 */
	public PanelResourceSites(PanelResource panelResource) {
		super();

		this.panelResource = panelResource;

		initialize();
	}

	/**
	 * position must be 0 to 3 and within countersMoving. With no counters loaded the font is
	 * always plain.
	 */
	private Font fontType(int position) {
		Font font = DefaultFonts.plainFont; 

		if (countersMoving != null)
			if (countersMoving[position].isItalic())
				font = DefaultFonts.italicFont;
			else
				font = DefaultFonts.plainFont;

		return font;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// The wait cursor is restored in finally, even when an action fails.
			showWaitCursor();
			String action = e.getActionCommand();

			if ("ACTION_REMOVE_SITE" == action)
				removeSites();
			else if ("ACTION_CREATE_SITE" == action)
				addSites();
			else if ("ACTION_MODIFY_VIRTUALSITE" == action) {
				// Checking the box adds site id 0 and unchecking removes it, each in its own
				// transaction.
				if (checkVirtualSite.isSelected())
					addSites(Arrays.asList(new Integer[]{0}));
				else
					removeSites(Arrays.asList(new Integer[]{0}));
			}
		} catch (final Throwable t) {
			handleException(t);
		} finally {
			showDefaultCursor();
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged()
	 */
	public void valueChanged(ListSelectionEvent event) {

		// Selection events fired while select() repopulates the table are ignored. select() calls
		// updateButtons itself once the new state is in place.
		if (editMode)
			return;

		try {
			showWaitCursor();
			updateButtons();
		} catch (Throwable t) {
			handleException(t);
		} finally {
			showDefaultCursor();
		}
	}

	private void removeSites() throws Exception {
		getMainPanel().updateDb();

		// The button state also guards the Delete key path, so keyboard removal obeys the same
		// access and selection rules as the button. The database is updated first, whether or not
		// anything is removed.
		if (!getButtonDelete().isEnabled())
			return;

		int[] selectedRows = getTableSites().getSelectedRows();

		if (null != selectedRows) {
			String title = get("MsgDeleting");
			String msg = get("MsgSureRemoveSite");
			// The confirmation dialog is shown only when the client property asks for it.
			// Otherwise the || short-circuits and removal proceeds at once.
			if (!ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_REMOVE_SITE) || getMainPanel().ask(3, msg, title)) {
				List siteIds = new ArrayList();

				for (int selectedRow : selectedRows)
					siteIds.add(sites[selectedRow].getId());

				// Site id 0 is the entry the Reachable checkbox adds and removes. When a reachable
				// selection loses all of its real sites, 0 is removed with them so the flag does
				// not outlive the sites. For example, 2 sites with both rows selected gives [id1,
				// id2, 0].
				if (infoSelection.isVirtual() && infoSelection.getSites().length == siteIds.size())
					siteIds.add(0);

				removeSites(siteIds);
			}
		}
	}

	/**
	 * Begin, modify, end, then trigger. Any exception cancels the transaction and is rethrown to
	 * the caller's handler. The interface is refreshed only when everything succeeded.
	 */
	private void removeSites(List siteIds) throws Exception {
		// Begins Transaction
		TransactionManager.getInstance().beginTransaction(selection.getList());

		try {
			selection.getList().removeSites(siteIds);
			TransactionManager.getInstance().endTransaction();
			TriggerAction.triggerAction(getProxy(), (byte) 10, true, selection.getListLockable());
		} catch (Exception e) {
			TransactionManager.getInstance().cancelTransaction();
			throw e;
		}

		// Update the global interface
		getMainPanel().updateControls();
	}

	/**
	 * Ajout d'un nouveau site a ceux deja presents.
	 *
	 * @throws Exception exception eventuelle
	 */
	private void addSites() throws Exception {
		// There is nothing to attach sites to without a non-empty selection, so no dialog is
		// shown.
		if (null == selection || 0 == selection.size())
			return;

		getMainPanel().updateDb();

		final InfoSite[] listAllSites = getProxy().getAllSitesPopup(infoSelection.getSites());

		final JList listGUI = new JList(listAllSites);
		final JPanel panel = new JPanel();

		panel.setLayout(new BorderLayout());
		panel.setBorder(GuiUtil.getNewBorder());
		panel.setPreferredSize(new Dimension(450, 350));
		panel.add(new JScrollPane(listGUI), BorderLayout.CENTER);

		final CustomDialog dialog = new CustomDialog();

		listGUI.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a left double click with at least one entry selected sets the dialog state.
				// A double click on an empty selection does nothing.
				if (e.getClickCount() >= 2 && SwingUtilities.isLeftMouseButton(e))
					if (listGUI.getSelectedIndices().length > 0)
						dialog.setState(true);
			}
		});

		final boolean accepted = dialog.showDialog(this, panel, false, true, get("MsgChooseSite"));

		if (accepted) {
			int[] selectedIndices = listGUI.getSelectedIndices();

			// Accepting the dialog with nothing selected changes nothing.
			if (0 != selectedIndices.length) {
				List siteIds = new ArrayList();

				for (int i = 0; i < selectedIndices.length; i++)
					siteIds.add(listAllSites[selectedIndices[i]].getId());

				// Adding sites that bring the total above one forces the selection to reachable by
				// adding id 0 in the same transaction. For example, 1 existing site plus 1 chosen
				// gives 2 > 1, so the list becomes [chosen, 0]. An already reachable selection
				// gets no second 0.
				if (!infoSelection.isVirtual() && infoSelection.getSites().length + siteIds.size() > 1)
					siteIds.add(0);

				addSites(siteIds);
			}
		}
	}

	/**
	 * Same transaction sequence as removeSites(List). The controls are refreshed only on success.
	 */
	private void addSites(List siteIds) throws Exception {
		// Begins Transaction
		TransactionManager.getInstance().beginTransaction(selection.getList());

		try {
			selection.getList().addSites(siteIds);
			TransactionManager.getInstance().endTransaction();
			TriggerAction.triggerAction(getProxy(), (byte) 10, true, selection.getListLockable());
		} catch (Exception e) {
			TransactionManager.getInstance().cancelTransaction();
			throw e;
		}

		// Update the global interface
		getMainPanel().updateControls();
	}

	/**
	 * Met a jour l'interface pour gerer l'accessibilite des boutons
	 *
	 * @throws Exception exception eventuelle
	 */
	private void updateButtons() throws Exception {
		final boolean editAccess = (null != infoSelection) ? infoSelection.isEditAccess() : false;
		final boolean siteDeleted = (0 != getTableSites().getSelectedRowCount());
		// The enable state is stored as the text "true" or "false". A panel that was never built
		// or is hidden has no entry, and Boolean.valueOf(null) gives false, so the buttons stay
		// disabled.
		final boolean enabledPanel = Boolean.valueOf((String) enableStates.get(getPanelSites())).booleanValue();

		enable(getButtonCreate(), editAccess && enabledPanel);
		enable(getButtonDelete(), editAccess && siteDeleted && enabledPanel);
		// The Reachable checkbox can be changed only when exactly one site is shown.
		enable(getCheckVirtualSite(), editAccess && enabledPanel && getTableSites().getRowCount() == 1);

		// This applies only to a single entity that is not a group, where the row count fixes the
		// flag. With 0 rows the flag is cleared, and with more than 1 row it is forced on. Exactly
		// 1 row is the only case the user decides, which matches the checkbox being enabled only
		// then.
		if (infoSelection != null)
			if (!infoSelection.isThereAGroup && infoSelection.list.size() <= 1) {
				getCheckVirtualSite().setVisible(ConfigManager.getInstance().hasModule(Modules.REACHABLESITE));

				if (getTableSites().getRowCount() == 0) {
					getCheckVirtualSite().setSelected(false);

					// This writes to the database from inside a button refresh, and it also runs
					// during select(). The change goes through the same transaction path as a user
					// action.
					if (infoSelection.isVirtual())
						removeSites(Arrays.asList(new Integer[]{0}));
				} else if (getTableSites().getRowCount() > 1) {
					getCheckVirtualSite().setSelected(true);

					if (!infoSelection.isVirtual())
						addSites(Arrays.asList(new Integer[]{0}));
				}
			} else
				getCheckVirtualSite().setVisible(false);
	}

	/**
	 * Panneau contenant les boutons.
	 *
	 * @param title le titre du panneau
	 * @return panneau le panneau des boutons
	 */
	private JPanel getPanelButtons(String title) {
		JPanel panel = new JPanel();
		panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.X_AXIS));
		panel.add(getLabel(title));
		panel.add(getCheckVirtualSite());
		panel.add(javax.swing.Box.createHorizontalGlue());
		panel.add(getButtonCreate());
		panel.add(javax.swing.Box.createHorizontalStrut(10));
		panel.add(getButtonDelete());

		return panel;
	}

	private JButton getButtonCreate() {
		if (null == buttonCreate) {
			buttonCreate = new ButtonFixed();
			buttonCreate.setActionCommand("ACTION_CREATE_SITE");
			setIcon(buttonCreate, "add.gif");
			setTip(buttonCreate, "AddSite");
		}

		return buttonCreate;
	}

	private JButton getButtonDelete() {
		if (null == buttonDelete) {
			buttonDelete = new ButtonFixed();
			buttonDelete.setActionCommand("ACTION_REMOVE_SITE");
			setIcon(buttonDelete, "remove.gif");
			setTip(buttonDelete, "RemoveSite");
		}

		return buttonDelete;
	}

	private JCheckBox getCheckVirtualSite() {
		if (null == checkVirtualSite) {
			checkVirtualSite = new JCheckBox();
			checkVirtualSite.setActionCommand("ACTION_MODIFY_VIRTUALSITE");
			checkVirtualSite.setText(get("LabelReachable"));
			setTip(checkVirtualSite, "Reachable");
		}
		return checkVirtualSite;
	}

	private JLabel getLabel(String title) {
		JLabel labelTitle = new JLabel();
		labelTitle.setAlignmentY((float) 0.0);
		labelTitle.setText(title);
		
		return labelTitle;
	}
	
	/**
	 * Panneau contenant la table pour afficher les sites entoures du titre et
	 * des boutons
	 *
	 * @param title titre du panneau
	 */
	private void buildPanelSites(String title) {
		panelSites = new JPanel();
		panelSites.setBorder(GuiUtil.getNewBorder());
		panelSites.setLayout(new BorderLayout(5, 5));
		panelSites.setPreferredSize(new Dimension(180, 400));

		panelSites.add(getPanelButtons(title), BorderLayout.NORTH);
		panelSites.add(getTableSites().getScroll(), BorderLayout.CENTER);
	}
	
	private JPanel getPanelSites() {
		return panelSites;
	}
	
	/**
	 * Cette methode est utilise pour obtenir une reference sur le panneau
	 * parent.
	 *
	 * @return le panneau affichant la fenetre complete.
	 */
	private PanelResource getMainPanel() {
		return panelResource;
	}

	/**
	 * Reccuperation de la reference de la table d'affichage des sites
	 *
	 * @return la table d'affichage
	 */
	private MyTable getTableSites() {
		if (sitesTable == null) {
			sitesTable = new MyTable(new ModelSites("column.Name"));
			// The key listener lets the Delete key remove the selected sites through keyPressed.
			sitesTable.enableColumnSorter();
			sitesTable.addKeyListener(this);
		}

		return sitesTable;
	}

	/**
	 * Reccuperation de la reference du modele de la table d'affichage des sites
	 *
	 * @return le modele des sites
	 */
	private ModelSites getModelSites() {
		return (ModelSites) getTableSites().getModel();
	}

	/**
	 * Panneau affichant toutes les informations indiquant les limites
	 *
	 * @return le panneau permettant de haler les informations sur l'utilisation
	 * des compteurs
	 */
	private CompTitledPane getPanelCountersMoving() {
		CompTitledPane component = new CompTitledPane(getCheckCountersMoving());
		component.setPreferredSize(new Dimension(180, 160));
		// The height is fixed at 160 while the width is unbounded, so the vertical BoxLayout
		// stretches the panel only sideways.
		component.setMaximumSize(new Dimension(Integer.MAX_VALUE, 160));
		component.setMinimumSize(new Dimension(180, 160));

		JPanel contentPane = component.getContentPane();
		// With a null layout, each field and label positions itself through setBounds in its
		// getter. Rows start 30 px apart at y 5, 35, 65 and 95. Each label sits 2 px lower, so its
		// 17 px height lines up with the 22 px field.
		contentPane.setLayout(null);
		contentPane.add(getTheMaxDayValue());
		contentPane.add(getTheMaxWeekValue());
		contentPane.add(getTheMaxMonthValue());
		contentPane.add(getTheMaxYearValue());

		contentPane.add(getLabelMaxDay());
		contentPane.add(getLabelMaxWeek());
		contentPane.add(getLabelMaxMonth());
		contentPane.add(getLabelMaxYear());

		return component;
	}

	/**
	 * Reccuperation de la reference de la valeur de saisie du maximum de
	 * connexion par jour
	 *
	 * @return le textFiel avec le reglage du maximum de connexion par jour
	 */
	private IntegerTextField getTheMaxDayValue() {
		if (null == maxDay) {
			maxDay = new IntegerTextField(0, Integer.MAX_VALUE, 0);
			maxDay.setBounds(95, 5, 55, 22);
		}

		return maxDay;
	}

	/**
	 * Reccuperation de la reference de la valeur de saisie du maximum de
	 * connexion par mois
	 *
	 * @return le textFiel avec le reglage du maximum de connexion par mois
	 */
	private IntegerTextField getTheMaxMonthValue() {
		if (null == maxMonth) {
			maxMonth = new IntegerTextField(0, Integer.MAX_VALUE, 0);
			maxMonth.setBounds(95, 65, 55, 22);
		}

		return maxMonth;
	}

	/**
	 * Reccuperation de la reference de la valeur de saisie du maximum de
	 * connexion par semaine
	 *
	 * @return le textFiel avec le reglage du maximum de connexion par semaine
	 */
	private IntegerTextField getTheMaxWeekValue() {
		if (null == maxWeek) {
			maxWeek = new IntegerTextField(0, Integer.MAX_VALUE, 0);
			maxWeek.setBounds(95, 35, 55, 22);
		}

		return maxWeek;
	}

	/**
	 * Reccuperation de la reference de la valeur de saisie du maximum de
	 * connexion par annee
	 *
	 * @return le textFiel avec le reglage du maximum de connexion par annee
	 */
	private IntegerTextField getTheMaxYearValue() {
		if (null == maxYear) {
			maxYear = new IntegerTextField(0, Integer.MAX_VALUE, 0);
			maxYear.setBounds(95, 95, 55, 22);
		}

		return maxYear;
	}

	/**
	 * Reccuperation de la reference de la valeur affichage de saisie du maximum
	 * de connexion par jour
	 *
	 * @return le label indiquant la zone de saisie
	 */
	private JLabel getLabelMaxDay() {
		if (labelMaxDay == null) {
			labelMaxDay = new JLabel();
			labelMaxDay.setBounds(5, 7, 85, 17);
			labelMaxDay.setHorizontalAlignment(JLabel.RIGHT);
			labelMaxDay.setText(get("LabelMaxPerDay") + get("LabelFieldSep"));
		}

		return labelMaxDay;
	}

	/**
	 * Reccuperation de la reference de la valeur affichage de saisie du maximum
	 * de connexion par mois
	 *
	 * @return le label indiquant la zone de saisie
	 */
	private JLabel getLabelMaxMonth() {
		if (labelMaxMonth == null) {
			labelMaxMonth = new JLabel();
			labelMaxMonth.setBounds(5, 67, 85, 17);
			labelMaxMonth.setHorizontalAlignment(JLabel.RIGHT);
			labelMaxMonth.setText(get("LabelMaxPerMonth") + get("LabelFieldSep"));
		}

		return labelMaxMonth;
	}

	/**
	 * Reccuperation de la reference de la valeur affichage de saisie du maximum
	 * de connexion par semaine
	 *
	 * @return le label indiquant la zone de saisie
	 */
	private JLabel getLabelMaxWeek() {
		if (labelMaxWeek == null) {
			labelMaxWeek = new JLabel();
			labelMaxWeek.setBounds(5, 37, 85, 17);
			labelMaxWeek.setHorizontalAlignment(JLabel.RIGHT);
			labelMaxWeek.setText(get("LabelMaxPerWeek") + get("LabelFieldSep"));
		}

		return labelMaxWeek;
	}

	/**
	 * Reccuperation de la reference de la valeur affichage de saisie du maximum
	 * de connexion par annee
	 *
	 * @return le label indiquant la zone de saisie
	 */
	private JLabel getLabelMaxYear() {
		if (labelMaxYear == null) {
			labelMaxYear = new JLabel();
			labelMaxYear.setBounds(5, 97, 85, 17);
			labelMaxYear.setHorizontalAlignment(JLabel.RIGHT);
			labelMaxYear.setText(get("LabelMaxPerYear") + get("LabelFieldSep"));
		}

		return labelMaxYear;
	}

	/**
	 * Reccuperation de la reference de la case a cocher pour indiquer qu'il y a
	 * des compteurs utilises
	 *
	 * @return la checkbox pour le reglage des compteurs
	 */
	private JCheckBox getCheckCountersMoving() {
		if (null == checkCountersMoving) {
			checkCountersMoving = new JCheckBox();
			checkCountersMoving.addItemListener(this);
			// The foreground is copied from a plain JLabel so the checkbox title looks like
			// ordinary label text.
			checkCountersMoving.setForeground(new JLabel().getForeground());
			checkCountersMoving.setText(get("LabelUseCountersMoving"));

			// The checkbox is registered with the parent under USE_COUNTERSMOVING.
			getMainPanel().registerField(checkCountersMoving, Field.USE_COUNTERSMOVING);
		}

		return checkCountersMoving;
	}

	/**
	 * Reccuperation du maximum saisie dans la zone du maximum de connexion par
	 * jour
	 *
	 * @return le maximum par jour saisie dans le dialog
	 */
	public int getMaxPerDay() {
		// An empty or unparsable text gives 0, and so does a number beyond int range. For example,
		// "12a" and "3000000000" both give 0.
		String value = getTheMaxDayValue().getText();
		if ((null == value) || (0 == value.length()))
			return 0;

		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			// Nothing to do !
		}

		return 0;
	}

	/**
	 * Reccuperation du maximum saisie dans la zone du maximum de connexion par
	 * mois
	 *
	 * @return le maximum par mois saisie dans le dialog
	 */
	public int getMaxPerMonth() {
		// Same rule as getMaxPerDay: empty, unparsable or out of range text gives 0.
		String value = getTheMaxMonthValue().getText();
		if ((null == value) || (0 == value.length()))
			return 0;

		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			// Nothing to do !
		}

		return 0;
	}

	/**
	 * Reccuperation du maximum saisie dans la zone du maximum de connexion par
	 * semaine
	 *
	 * @return le maximum par semaine saisie dans le dialog
	 */
	public int getMaxPerWeek() {
		// Same rule as getMaxPerDay: empty, unparsable or out of range text gives 0.
		String value = getTheMaxWeekValue().getText();
		if ((null == value) || (0 == value.length()))
			return 0;

		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			// Nothing to do !
		}

		return 0;
	}

	/**
	 * Reccuperation du maximum saisie dans la zone du maximum de connexion par
	 * an
	 *
	 * @return le maximum par an saisie dans le dialog
	 */
	public int getMaxPerYear() {
		// Same rule as getMaxPerDay: empty, unparsable or out of range text gives 0.
		String value = getTheMaxYearValue().getText();
		if ((null == value) || (0 == value.length()))
			return 0;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			// Nothing to do !
		}

		return 0;
	}

	/**
	 * Cette methode sert a initialiser la fenetre.
	 */
	private void initialize() {
		try {
			LOG.debug("Retrieve the entities sites panel configuration...");
			final TabProfile config = getTabProfile();

			LOG.debug("Loading the entities sites panel...");
			setLayout(new BorderLayout(10, 10));
			getSubPanels(config);

			makeConnections();
			LOG.debug("Completed.");			
		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * @param profile panneau de configuration pour la creation des panneaux
	 */
	private void getSubPanels(TabProfile profile) {
		final JPanel panelGlobal = new JPanel();
		panelGlobal.setLayout(new javax.swing.BoxLayout(panelGlobal, javax.swing.BoxLayout.Y_AXIS));
		final Project project = getMainPanel().getProject();

		boolean enabledTab = profile.isEnable(getId(), project);

		final Iterator i = profile.iterPanels();

		while (i.hasNext()) {
			final PanelProfile pp = (PanelProfile) i.next();

			if (!pp.isVisible(getId(), project)) {
				continue;
			}

			// A panel is enabled only if both its tab and the panel itself are enabled for this
			// project. Invisible panels were skipped above and get no enable state.
			final boolean enabledPanel = enabledTab && pp.isEnable(getId(), project);
			final String label = pp.getLabel();
			JPanel panel = null;

			if ("SITES".equalsIgnoreCase(pp.getId())) {
				buildPanelSites(label);
				panel = getPanelSites();
			} else if ("COUNTERSMOVING".equalsIgnoreCase(pp.getId())
					&& !ConfigManager.getInstance().getBooleanProperty(ServerProperty.SKIP_COUNTERS_MOVING)) {
				panel = getPanelCountersMoving();
			}

			if (null != panel) {
				final boolean editable = enabledTab && pp.isEnable(getId(), getMainPanel().getProject());
				panel.setEnabled(editable);
				// The enable state is kept as a string and read back with Boolean.valueOf in
				// select and updateButtons.
				enableStates.put(panel, String.valueOf(editable));
				panelGlobal.add(panel);
				panelGlobal.add(javax.swing.Box.createVerticalStrut(5));
			}
		}

		// The whole content is added only when the SITES panel was built. Without it the counters
		// panel is not shown either.
		if (null != getPanelSites()) {
			add(panelGlobal, BorderLayout.CENTER);
		}		
	}

	/**
	 * Tous les listener doivent etre positionner ici !
	 */
	private void makeConnections() {
		getButtonCreate().addActionListener(this);
		getButtonDelete().addActionListener(this);
		// Listeners are attached once at construction, even to counter fields whose panel may not
		// be shown.
		getCheckVirtualSite().addActionListener(this);

		getTableSites().getSelectionModel().addListSelectionListener(this);

		getTheMaxDayValue().getDocument().addDocumentListener(this);
		getTheMaxWeekValue().getDocument().addDocumentListener(this);
		getTheMaxMonthValue().getDocument().addDocumentListener(this);
		getTheMaxYearValue().getDocument().addDocumentListener(this);
	}

	/**
	 * Selection d'une nouvelle liste d'entites. La liste des sites et les
	 * compteurs sont reactualises a partir des informations de la selection.
	 *
	 * @param selection la liste d'elements
	 * @param infoSelection les informations de la selection
	 */
	public void select(ListEntityInfo selection, SelectionEntities infoSelection) {
		// While editMode is true, the selection, item and document listeners return early, so
		// programmatic updates of the table, checkbox and fields are not taken as user edits. It
		// is reset in finally, so a failed select does not leave the listeners muted.
		editMode = true;

		try {
			this.selection = selection;
			this.infoSelection = infoSelection; 
			this.sites = (null != this.infoSelection) ? this.infoSelection.getSites() : null;
			// The checkbox field is used directly. It is non-null only because initialize created
			// it through makeConnections.
			this.checkVirtualSite.setSelected((null != this.infoSelection) ? this.infoSelection.isVirtual : false);
			
			boolean read = (null != this.infoSelection) ? this.infoSelection.isEditAccess() : false;

			// Met a jour la liste des sites

			getTableSites().clearSelection();
			// Selections without edit access get a grey table background.
			getTableSites().setBackground(read ? Color.white : new Color(235, 235, 235));
			getModelSites().update(sites);
			getTableSites().refresh();

			final boolean enabledPanel = Boolean.valueOf((String) enableStates.get(getPanelSites())).booleanValue();
			// The table follows the stored enable state of the sites panel.
			getTableSites().setEnabled(enabledPanel);

			// Met a jours les boutons
			updateButtons();

			// Update the max reservations
			updateCounter();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			editMode = false;
		}
	}

	private void updateCounter() {
		if (!ConfigManager.getInstance().getBooleanProperty(ServerProperty.SKIP_COUNTERS_MOVING)) {
			boolean enabled = true;

			if (null == infoSelection) {
				getTheMaxDayValue().setText("0");
				getTheMaxWeekValue().setText("0");
				getTheMaxMonthValue().setText("0");
				getTheMaxYearValue().setText("0");
				getCheckCountersMoving().setSelected(false);
				getCheckCountersMoving().setFont(DefaultFonts.plainDialogFont);
				
				enabled = false;
			} else {
				countersMoving = infoSelection.getCountersMoving();

				// Fewer than four counters cannot fill day, week, month and year. The fields show
				// 0 with no tooltip and stay disabled.
				if (countersMoving == null || countersMoving.length < 4) {
					LOG.error("Impossible to retrieve the counters");
					getTheMaxDayValue().setText("0");
					getTheMaxWeekValue().setText("0");
					getTheMaxMonthValue().setText("0");
					getTheMaxYearValue().setText("0");
					getTheMaxDayValue().setToolTipText(null);
					getTheMaxWeekValue().setToolTipText(null);
					getTheMaxMonthValue().setToolTipText(null);
					getTheMaxYearValue().setToolTipText(null);

					enabled = false;
				} else {

					// Index 0 to 3 map to day, week, month and year. The same order is used by
					// fontType and the updateMax methods.
					getTheMaxDayValue().setFont(fontType(0));
					getTheMaxDayValue().setText(Integer.toString(countersMoving[0].getMaxValue()));
	
					getTheMaxWeekValue().setFont(fontType(1));
					getTheMaxWeekValue().setText(Integer.toString(countersMoving[1].getMaxValue()));
	
					getTheMaxMonthValue().setFont(fontType(2));
					getTheMaxMonthValue().setText(Integer.toString(countersMoving[2].getMaxValue()));
	
					getTheMaxYearValue().setFont(fontType(3));
					getTheMaxYearValue().setText(Integer.toString(countersMoving[3].getMaxValue()));
	
					// Tooltips
					final String text = get("LabelMinimum") + get("LabelFieldSep");
					// The tooltip shows each counter's current value. The updateMax methods turn
					// the field red when the typed maximum is below it.
					getTheMaxDayValue().setToolTipText(text + countersMoving[0].getCurrentValue());
					getTheMaxWeekValue().setToolTipText(text + countersMoving[1].getCurrentValue());
					getTheMaxMonthValue().setToolTipText(text + countersMoving[2].getCurrentValue());
					getTheMaxYearValue().setToolTipText(text + countersMoving[3].getCurrentValue());
				}
				
				getCheckCountersMoving().setSelected(infoSelection.isUseCountersMoving());
				getCheckCountersMoving().setFont((infoSelection.isUseCountersMovingItalic()) ? DefaultFonts.italicDialogFont
						: DefaultFonts.plainDialogFont);
			}
						
			// Apply the colors
			getTheMaxDayValue().setForeground(Color.black);
			getTheMaxWeekValue().setForeground(Color.black);
			getTheMaxMonthValue().setForeground(Color.black);
			getTheMaxYearValue().setForeground(Color.black);

			enabled = enabled & (null != infoSelection) ? infoSelection.isEditAccess() : false;

			enable(getTheMaxDayValue(), enabled && getTheMaxDayValue().getParent().isEnabled());
			enable(getTheMaxWeekValue(), enabled && getTheMaxDayValue().getParent().isEnabled());
			enable(getTheMaxMonthValue(), enabled && getTheMaxDayValue().getParent().isEnabled());
			enable(getTheMaxYearValue(), enabled && getTheMaxDayValue().getParent().isEnabled());
			enable(getCheckCountersMoving(), enabled && getTheMaxDayValue().getParent().isEnabled());

			// Reset the position caret
			getTheMaxDayValue().setCaretPosition(0);
			getTheMaxWeekValue().setCaretPosition(0);
			getTheMaxMonthValue().setCaretPosition(0);
			getTheMaxYearValue().setCaretPosition(0);
		}
	}

	/**
	 * Invoked when a key has been pressed.
	 *
	 * @param e e
	 */
	public void keyPressed(KeyEvent e) {
		// The Delete key on the sites table follows the same path as the delete button.
		if (getTableSites() == e.getSource()) {
			// Suppression d'un site !
			if (KeyEvent.VK_DELETE == e.getKeyCode())
				try {
					showWaitCursor();
					removeSites();
				} catch (Exception ex) {
					handleException(ex);
				} finally {
					showDefaultCursor();
				}
		}
	}

	/**
	 * Invoked when a key has been typed.
	 *
	 * @param e e
	 */
	public void keyTyped(KeyEvent e) {
		// NOTHING TO DO
	}

	/**
	 * Invoked when a key has been released.
	 *
	 * @param e e
	 */
	public void keyReleased(KeyEvent e) {
		// NOTHING TO DO
	}

	/**
	 * Ecoute la case a cocher d'utilisation des compteurs.
	 *
	 * @param e ItemEvent
	 */
	public void itemStateChanged(ItemEvent e) {
		if (editMode)
			return;

		try {
			showWaitCursor();
			// Only the counters checkbox triggers an update. Other item sources are ignored.
			if (getCheckCountersMoving() == e.getSource())
				updateUseCounters();
		} catch (Exception ex) {
			handleException(ex);
		} finally {
			showDefaultCursor();
		}
	}

	private void updateUseCounters() throws RemoteException {
		boolean useCountersMoving = getCheckCountersMoving().isSelected();
		// A manual toggle drops the italic font that updateCounter may have applied.
		getCheckCountersMoving().setFont(DefaultFonts.plainDialogFont);
		getMainPanel().updateField(Field.USE_COUNTERSMOVING,
				BooleanField.get(useCountersMoving));
		getMainPanel().updateControls();
	}

	private void updateMaxDayValue() {
		// Any user edit drops the italic font set from the counter data.
		getTheMaxDayValue().setFont(DefaultFonts.plainFont);

		// Counters are fetched again on each edit. This needs a selection with at least four
		// counters. Otherwise the exception reaches the handler in insertUpdate.
		countersMoving = infoSelection.getCountersMoving();
		int limit = countersMoving[0].getCurrentValue();

		// For example, a current value of 7 and a typed maximum of 5 gives red. A maximum of 7 or
		// more gives black.
		if (getMaxPerDay() < limit)
			getTheMaxDayValue().setForeground(Color.red);
		else
			getTheMaxDayValue().setForeground(Color.black);

		getMainPanel().updateField(Field.COUNTERMOVING_DAY, getTheMaxDayValue());
	}

	private void updateMaxMonthValue() {
		getTheMaxMonthValue().setFont(DefaultFonts.plainFont);

		countersMoving = infoSelection.getCountersMoving();
		int limit = countersMoving[2].getCurrentValue();

		if (getMaxPerMonth() < limit)
			getTheMaxMonthValue().setForeground(Color.red);
		else
			getTheMaxMonthValue().setForeground(Color.black);

		getMainPanel().updateField(Field.COUNTERMOVING_MONTH, Integer.valueOf(getMaxPerMonth()));
	}

	private void updateMaxWeekValue() {
		getTheMaxWeekValue().setFont(DefaultFonts.plainFont);

		countersMoving = infoSelection.getCountersMoving();
		int limit = countersMoving[1].getCurrentValue();

		if (getMaxPerWeek() < limit)
			getTheMaxWeekValue().setForeground(Color.red);
		else
			getTheMaxWeekValue().setForeground(Color.black);

		getMainPanel().updateField(Field.COUNTERMOVING_WEEK, Integer.valueOf(getMaxPerWeek()));
	}

	private void updateMaxYearValue() {
		getTheMaxYearValue().setFont(DefaultFonts.plainFont);

		countersMoving = infoSelection.getCountersMoving();
		int limit = countersMoving[3].getCurrentValue();

		if (getMaxPerYear() < limit)
			getTheMaxYearValue().setForeground(Color.red);
		else
			getTheMaxYearValue().setForeground(Color.black);

		getMainPanel().updateField(Field.COUNTERMOVING_YEAR, Integer.valueOf(getMaxPerYear()));
	}

	private TabProfile getTabProfile() {
		// The layout comes from the TAB_SITES profile for the parent's categories.
		return (new CategoryProfileManager()).getTabProfile(getMainPanel().getCategoryIds(), "TAB_SITES");
	}

	/**
	 * S'occupe de mettre a jours les sous-paneaux en fonction de la
	 * configuration originale.
	 */
	public void updateSubPanels() {
		try {
			// Enleve tous les anciens panels
			removeAll();
			getSubPanels(getTabProfile());
		} catch (Exception ex) {
			handleException(ex);
		}
	}

	/**
	 * Gives notification that an attribute or set of attributes changed.
	 *
	 * @param e DocumentEvent
	 */
	public void changedUpdate(DocumentEvent e) {
		// NOTHING TO DO
	}

	/**
	 * Met a jour le compteur correspondant avec la valeur saisie par
	 * l'utilisateur
	 *
	 * @param e DocumentEvent
	 */
	public void insertUpdate(DocumentEvent e) {
		// Ignored during select(). Otherwise the setText calls in updateCounter would fire remove
		// and insert events and push the loaded values back as edits.
		if (editMode)
			return;

		try {
			Document doc = e.getDocument();
			if (doc == getTheMaxDayValue().getDocument())
				updateMaxDayValue();
			else if (doc == getTheMaxWeekValue().getDocument())
				updateMaxWeekValue();
			else if (doc == getTheMaxMonthValue().getDocument())
				updateMaxMonthValue();
			else if (doc == getTheMaxYearValue().getDocument())
				updateMaxYearValue();
		} catch (Exception ex) {
			handleException(ex);
		}
	}

	/**
	 * Met a jour le compteur correspondant avec la valeur saisie par
	 * l'utilisateur
	 *
	 * @param e DocumentEvent
	 */
	public void removeUpdate(DocumentEvent e) {
		// Deleting characters is handled like typing, so clearing a field also updates the
		// counter. The emptied field reads as 0.
		insertUpdate(e);
	}

	/**
	 * Appelle pour le test du composant.
	 *
	 * @param args arguments de l'application
	 */
	public static void main(String[] args) {
		Test.showTestFrame(new PanelResourceSites(null));
	}
}
