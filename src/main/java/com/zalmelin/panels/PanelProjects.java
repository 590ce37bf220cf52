/*
 * Swing panel that lists the projects a server reports, lets the user pick one, and runs create,
 * copy, rename, delete, unload, rights, permissions, import, export and backup-restore actions on
 * the selection. Each button sets an action command that actionPerformed dispatches to a private
 * method. Most of those methods change data on the server, usually inside a TransactionManager
 * transaction, then call update, which refetches the project array and reselects rows by id. The
 * _projects array and selectProjectIds are the shared state: table rows index into the first, and
 * the second carries which ids to reselect across reloads. updateButtons recomputes which actions
 * are enabled from the per-project flags of the current selection.
 */
package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.errors.AdeException;
import com.zalmelin.errors.AdeFileNotFound;
import com.zalmelin.errors.InvalidFile;
import com.zalmelin.errors.PermissionException;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.info.InfoProject;
import com.zalmelin.info.InfoProjectBackup;
import com.zalmelin.layouts.ParagraphLayout;
import com.zalmelin.layouts.SpringUtilities;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.server.BackupManager;
import com.zalmelin.server.Permission;
import com.zalmelin.server.Server;
import com.zalmelin.struct.FieldWidth;
import com.zalmelin.struct.Project;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.FocusManageable;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel displaying the list of existing projects. It allows the user to
 * choose, create, copy, delete, import and export projects.
 */
public final class PanelProjects extends PanelCommon implements ListSelectionListener, ActionListener,
		FocusManageable, KeyListener {
	private static final long serialVersionUID = 520;

	/**
	 * Logger used by the export and import code and by the column-saving step.
	 */
	private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelProjects");

	/**
	 * Info projects to be displayed
	 */
	private InfoProject[] _projects;
	/**
	 * Static, so every instance of the panel shares the last file picked for import, and likewise
	 * for export; null means no file has been chosen yet, and the home property or a drive root is
	 * used instead.
	 */
	private static String lastImportPath;
	private static String lastExportPath;

	/**
	 * Selected project ids
	 */
	private int[] selectProjectIds = {};

	/**
	 * The table and its model are created lazily by getTable and getModel and are kept for the
	 * panel's lifetime.
	 */
	private MyTable table;
	private ModelProjects aModel;
	private JButton buttonExpert;

	private JButton buttonCopyProject;
	private JButton buttonDeleteProject;
	private JButton buttonNewProject;
	private JButton buttonRenameProject;
	private JButton buttonSecurity;
	private JButton buttonPermissions;
	private JButton buttonReload;
	private JButton buttonImportXmlFile;
	private JButton buttonExportXmlFile;
	private JButton buttonBackupManager;
	/**
	 * Dialog used by doModal; updateButtons enables its OK button only when exactly one project is
	 * selected, so doModal can only confirm a single choice.
	 */
	private final CustomDialog dialog = new CustomDialog();
	/**
	 * Created lazily by getPanelBackups on the first backup request and reused after that.
	 */
	private PanelBackups panelBackups;

	/**
	 * PanelProjects constructor
	 */
	public PanelProjects() {
		// initialize builds the whole UI and does the first data load inside the constructor.
		super();
		initialize();
	}

	/**
	 * Calls the method associated to every createButton.
	 *
	 * @param e the action event associated to every createButton push
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The wait cursor is shown during every action, and the finally block restores the
			// default cursor even when the action throws.
			showWaitCursor();

			// Commands are compared with ==, which matches here because each button's command is
			// one of these same string literals, and Java interns string literals.
			final String ac = e.getActionCommand();

			if ("ACTION_EDIT_COLUMNS" == ac) {
				setExpertMode();
			} else if ("ACTION_DELETE_PROJECT" == ac) {
				delete();
			} else if ("ACTION_IMPORT_XML_FILE" == ac) {
				importXmlFile();
			} else if ("ACTION_EXPORT_XML_FILE" == ac) {
				exportFile();
			} else if ("ACTION_CREATE_PROJECT" == ac) {
				create();
			} else if ("ACTION_BACKUP_MANAGER" == ac) {
				openBackups();
			} else if ("ACTION_COPY_PROJECT" == ac) {
				copy();
			} else if ("ACTION_RENAME_PROJECT" == ac) {
				rename();
			} else if ("ACTION_PROJECT_RIGHTS" == ac) {
				changeRights();
			} else if ("ACTION_PROJECT_PERMISSIONS" == ac) {
				changePermissions();
			} else if ("ACTION_UNLOAD_PROJECT" == ac) {
				unload();
			}
		} catch (final Throwable t) {
			// Any failure from a dispatched action is passed to the shared handler, so actions can
			// throw without closing the panel.
			handleException(t);
		} finally {
			showDefaultCursor();
		}
	}

	/**
	 * Edit the permissions of the selected project
	 */
	private void changePermissions() throws RemoteException, SQLException, PermissionException {
		final InfoProject[] infoProjects = getSelectedInfo();

		// Permissions can only be edited one project at a time; with zero or several projects
		// selected, nothing happens.
		if (1 == infoProjects.length) {
			final InfoProject infoProject = infoProjects[0];

			final String title = get("window.PermissionAdministrationProject") + get("LabelFieldSep") + infoProject.getName();

			final PanelPermissions panel = new PanelPermissions(infoProject.getProject());
			// panel.save runs only when the dialog is confirmed; cancelling leaves the permissions
			// as they were.
			if (new CustomDialog().showDialog(this, panel, false, true, title, get("MsgOk"), get("MsgCancel"))) {
				panel.save();
			}
		}
	}

	/**
	 * Rights for a selection of projects
	 */
	private void changeRights() throws RemoteException, SQLException, AdeException {
		final Project[] projects = getSelectedProjects();

		// The security dialog accepts several projects, so an empty selection is the only case
		// that is skipped.
		if (0 == projects.length){
			return;
		}

		final PanelSecurity panel = new PanelSecurity("LabelProfileDescriptionProject");
		panel.selectMulti(projects);

		// Nothing is written unless the user confirms and actually changed the profile or the
		// owner. Each change is applied only if it was modified, so a dialog that changes only the
		// owner keeps every project's profile as it was.
		if (showRightsDialog(panel) && (panel.isProfileModified() || panel.isOwnerModified())) {
			// OK clicked
			final int profileId = panel.getProfile();
			final int ownerId = panel.getOwnerId();

			// All selected projects change in a single transaction. A failure on any project
			// cancels the whole batch and reports the error, and the list is still refreshed
			// afterwards.
			TransactionManager.getInstance().beginTransaction();

			try {
				for (int i=0 ; i<projects.length ; i++){
					if (panel.isProfileModified()){
						projects[i].setProfile(getId(), profileId);
					}
					if (panel.isOwnerModified()){
						projects[i].setOwner(getId(), ownerId);
					}
				}

				TransactionManager.getInstance().endTransaction();
			} catch (final Throwable t) {
				TransactionManager.getInstance().cancelTransaction();
				doError(t);
			}
			update(true);
		}
	}

	/**
	 * Copy a project
	 */
	private void copy() throws RemoteException, SQLException, AdeException {
		final InfoProject[] infoProjects = getSelectedInfo();

		if (1 == infoProjects.length) {
			final InfoProject infoProject = infoProjects[0];

			// The copy runs only after the user confirms the question naming the source project.
			if (ask(JOptionPane.QUESTION_MESSAGE, get("MsgCopy") + " '" + infoProject.getName() + "' ?", get("MsgCopying"))) {

				TransactionManager.getInstance().beginTransaction();

				try {
					final int newId = getServer().copyProject(getId(), infoProject.getId());
					// The new project's id replaces the remembered selection, so the refresh in
					// update selects the copy instead of the original.
					selectProjectIds = new int[1];
					selectProjectIds[0] = newId;

					TransactionManager.getInstance().endTransaction();
				} catch (final Throwable t) {
					TransactionManager.getInstance().cancelTransaction();
					doError(t);
				}
				// The list is refreshed even when the copy failed and the transaction was
				// cancelled.
				update(true);
			}
		}
	}

	/**
	 * Create a new project with a name asked to the user
	 *
	 * @exception Exception
	 */
	private void create() throws Exception {
		// A null name means the user cancelled the input, and then nothing is created.
		final String projectName = input(get("MsgAskProjectName"), get("MsgNewProject"), get("MsgNewProjectName"));
		if (null != projectName) {
			// The project is created with the client JVM's default locale. Its returned id becomes
			// the selection to restore after the refresh.
			final int projectId = getServer().createProject(getId(), projectName, Locale.getDefault());
			selectProjectIds = new int[1];
			selectProjectIds[0] = projectId;

			update(true);
		}
	}

	/**
	 * Delete the selected projects, after confirmation if required.
	 *
	 * @throws AdeException
	 * @throws SQLException
	 * @throws RemoteException
	 */
	private void delete() throws RemoteException, SQLException, AdeException {
		// The Delete key also reaches this method through keyPressed, so this check keeps the key
		// from deleting when the selection's flags have disabled the button.
		if (!getButtonDeleteProject().isEnabled()) {
			return;
		}
		final InfoProject[] infoProjects = getSelectedInfo();

		if (0 != infoProjects.length) {
			String msg;

			if (1 == infoProjects.length) {
				msg = get("MsgDelete") + " '" + infoProjects[0].getName() + "' ?";
			} else {
				msg = get("MsgDeleteProjects");
			}

			// Confirmation is skipped when the CONFIRM_DELETE_PROJECT client property is false.
			// With one project the prompt names it; with several a generic message is shown.
			if (!ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_DELETE_PROJECT)
					|| ask(JOptionPane.QUESTION_MESSAGE, msg, get("MsgDeleteProject"))) {

				// Every deletion runs in one transaction. If one project fails, the transaction is
				// cancelled, so the projects processed before it in this loop are cancelled with
				// it.
				TransactionManager.getInstance().beginTransaction();

				try {
					for (int i=0 ; i<infoProjects.length ; i++) {
						getServer().deleteProject(getId(), infoProjects[i].getId());
					}

					TransactionManager.getInstance().endTransaction();
				} catch (final Throwable t) {
					TransactionManager.getInstance().cancelTransaction();
					doError(t);
				}
				// The remembered ids and the table selection are cleared before reloading, so
				// setListData does not try to reselect deleted rows.
				selectProjectIds = new int[0];
				getTable().clearSelection();
				// update(false) is passed here, while the other actions pass true.
				update(false);
			}
		}
	}

	/**
	 * Export a project on a file
	 *
	 * @throws IOException
	 * @throws AdeException
	 * @throws RemoteException
	 */
	private void exportFile() throws RemoteException, AdeException, IOException {
		final InfoProject[] infoProjects = getSelectedInfo();

		// Export works on exactly one selected project.
		if (1 == infoProjects.length) {
			final InfoProject infoProject = infoProjects[0];

			String lastPath;
			// default one
			final String homePath = ClientProperties.getInstance().get(ClientProperty.HOME);

			// The starting folder is the last exported file if there is one, then the HOME client
			// property, then the root of the C: drive.
			if (null == lastExportPath) {
				if (null == homePath || 0 == homePath.length()) {
					lastPath = "C:" + File.separator;
				} else {
					LOG.debug(homePath);
					lastPath = homePath;
				}
			} else {
				lastPath = lastExportPath;
			}

			// The current security manager is saved before it is cleared, and the finally block
			// puts it back even if the chooser or the export throws.
			final SecurityManager sm = System.getSecurityManager();
			try {
				// The security manager is lifted while the file chooser is used
				System.setSecurityManager(null);

				final JFileChooser chooser = new JFileChooser(lastPath);
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setFileFilter(new XmlFileFilter());
				chooser.setMultiSelectionEnabled(false);

				// suggest a default file name for the project
				final String name = infoProject.getName();

				try {
					// The suggested file is the project name plus .xml in the chooser's current
					// folder. Some project names may not form a valid file name, so failures here
					// are only logged and the chooser opens without a suggestion.
					chooser.setSelectedFile(new File(chooser.getCurrentDirectory().getAbsolutePath(), name + ".xml"));
				} catch (final Throwable t) {
					LOG.error("Invalid filename : " + name + ".xml");
				}

				final int returnVal = chooser.showSaveDialog(this);
				// Process the results
				if (JFileChooser.APPROVE_OPTION == returnVal) {
					final File file = chooser.getSelectedFile();
					// The chosen file's own path is remembered, before any .xml suffix is added.
					lastExportPath = file.getAbsolutePath();

					// Verify extension
					String filename = file.getPath();
					// The test ignores case. For example, "plan" becomes "plan.xml", while
					// "Plan.XML" is kept as it is.
					if (!filename.toLowerCase().endsWith(".xml")) {
						filename += ".xml";
					}

					// Warn for overwriting
					final File fileName = new File(filename);

					// The overwrite prompt checks the final name after the suffix is added, not
					// the raw choice, so typing "plan" still warns when "plan.xml" exists.
					if (!fileName.exists() || ask(JOptionPane.QUESTION_MESSAGE, get("MsgSureOverwriteFile"), get("TitleExportXMLFile"))) {
						_exportFile(infoProject, filename);
					}
				}
			} catch (final AdeException e) {
				// Application errors from the export are logged and shown in a dialog rather than
				// passed on. Other exceptions still go up to actionPerformed.
				LOG.error(e);
				showError(null != e.getMessage() ? e.getMessage() : e.toString(), get("TitleExportXMLFile"));
			} finally {
				System.setSecurityManager(sm);
			}
		}
	}

	/**
	 * Writes one project to filename. A server running locally writes the file itself; otherwise
	 * the server returns gzip-compressed bytes, which are decompressed here. Any failure other
	 * than an IOException is turned into InvalidFile with the truncated-file message, and a
	 * missing target becomes AdeFileNotFound.
	 */
	private void _exportFile(InfoProject infoProject, String filename) throws AdeFileNotFound, IOException {
		try {
			if (getClient().isServerLocal()) {
				getServer().exportProjectLocal(getId(), infoProject.getId(), filename);
			} else {
				final byte[] unzipedBuffer = getServer().exportProjectRemote(getId(), infoProject.getId());

				// Unzip the exported project
				final BufferedInputStream fromFile = new BufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(
						unzipedBuffer)));

				// Unzip and check CRC
				final Checksum checksum = new CRC32();
				final File out = new File(filename);
				int size = 0;
				// A CRC32 is kept over every byte written. Its value is only logged at debug level
				// and is not compared against anything.
				final OutputStream os = new CheckedOutputStream(new BufferedOutputStream(new FileOutputStream(out)), checksum);

				try {
					int b;
					// Copies one byte at a time and counts them in size. The BufferedInputStream
					// and BufferedOutputStream keep this from turning into one read or write on
					// the underlying streams per byte.
					while (-1 != (b = fromFile.read())) {
						size++;
						os.write(b);
					}
				} finally {
					// The output is flushed and closed before any check, so out.length() below
					// reflects everything written. Input still reported as available after the
					// loop is treated as truncation.
					os.flush();
					os.close();
					if (0 != fromFile.available()) {
						throw new InvalidFile(get("MsgFileTruncated"));
					}
				}
				// Checks that the file on disk is exactly as long as the number of bytes copied.
				// For example, 1200 bytes read but a 1024-byte file raises InvalidFile.
				if (size != out.length()) {
					throw new InvalidFile(get("MsgFileTruncated"));
				}
				LOG.debug("Checksum : " + checksum.getValue());
			}

			// The list is reloaded after a successful export, in both the local and the remote
			// case.
			update(true);
		} catch (final FileNotFoundException fnfe) {
			LOG.debug("File not found : " + filename);
			throw new AdeFileNotFound(filename);
		} catch (final IOException ioe) {
			LOG.error("Error while writing the file to the disk : " + ioe);
			throw ioe;
		} catch (final Throwable g) {
			LOG.error("Error while writing the file to the disk : " + g);
			throw new InvalidFile(get("MsgFileTruncated"));
		}
	}

	@Override
	public void fullUpdate() {
	}

	/**
	 * Returns the copy project button
	 */
	private JButton getButtonCopyProject() {
		// Each button getter creates its button once and returns the same instance afterwards. The
		// panel builders and makeConnections therefore share the same buttons, no matter which is
		// called first.
		if (null == buttonCopyProject) {
			buttonCopyProject = new ButtonFixed();
			buttonCopyProject.setActionCommand("ACTION_COPY_PROJECT");
			buttonCopyProject.setAlignmentY(0.5f);
			setIcon(buttonCopyProject, "duplicate.gif");
		}
		return buttonCopyProject;
	}

	/**
	 * Returns the delete project button
	 */
	private JButton getButtonDeleteProject() {
		if (null == buttonDeleteProject) {
			buttonDeleteProject = new ButtonFixed();
			buttonDeleteProject.setActionCommand("ACTION_DELETE_PROJECT");
			buttonDeleteProject.setAlignmentY(0.5f);
			setIcon(buttonDeleteProject, "delete.gif");
		}
		return buttonDeleteProject;
	}

	/**
	 * @return the Expert button
	 */
	private JButton getButtonExpert() {
		if (null == buttonExpert) {
			buttonExpert = new JButton();
			buttonExpert.setActionCommand("ACTION_EDIT_COLUMNS");
			buttonExpert.setBorderPainted(false);
			setTip(buttonExpert, "Expert");
			setIcon(buttonExpert, "columns.gif");
		}
		return buttonExpert;
	}

	/**
	 * Returns the export xml file button
	 */
	private JButton getButtonExportXmlFile() {
		if (null == buttonExportXmlFile) {
			buttonExportXmlFile = new ButtonFixed();
			buttonExportXmlFile.setActionCommand("ACTION_EXPORT_XML_FILE");
			buttonExportXmlFile.setAlignmentY(0.5f);
			setIcon(buttonExportXmlFile, "export.gif");
		}
		return buttonExportXmlFile;
	}

	/**
	 * Returns the import xml file button
	 */
	private JButton getButtonImportXmlFile() {
		if (null == buttonImportXmlFile) {
			buttonImportXmlFile = new ButtonFixed();
			buttonImportXmlFile.setActionCommand("ACTION_IMPORT_XML_FILE");
			buttonImportXmlFile.setAlignmentY(0.5f);
			setIcon(buttonImportXmlFile, "import.gif");
		}
		return buttonImportXmlFile;
	}

	/**
	 * Returns the create new project button
	 */
	private JButton getButtonNewProject() {
		if (null == buttonNewProject) {
			buttonNewProject = new ButtonFixed();
			buttonNewProject.setActionCommand("ACTION_CREATE_PROJECT");
			buttonNewProject.setAlignmentY(0.5f);
			setIcon(buttonNewProject, "new.gif");
		}
		return buttonNewProject;
	}

	private JButton getButtonReloadProject() {
		if (null == buttonReload) {
			buttonReload = new ButtonFixed();
			buttonReload.setActionCommand("ACTION_UNLOAD_PROJECT");
			buttonReload.setAlignmentY(0.5f);
			setIcon(buttonReload, "refresh.gif");
		}
		return buttonReload;
	}

	private JButton getButtonRenameProject() {
		if (null == buttonRenameProject) {
			buttonRenameProject = new ButtonFixed();
			buttonRenameProject.setActionCommand("ACTION_RENAME_PROJECT");
			buttonRenameProject.setAlignmentY(0.5f);
			setIcon(buttonRenameProject, "rename.gif");
		}
		return buttonRenameProject;
	}

	/**
	 * Returns the project rights button
	 */
	private JButton getButtonSecurity() {
		if (null == buttonSecurity) {
			buttonSecurity = new ButtonFixed();
			buttonSecurity.setActionCommand("ACTION_PROJECT_RIGHTS");
			buttonSecurity.setAlignmentY(0.5f);
			setIcon(buttonSecurity, "key.gif");
		}
		return buttonSecurity;
	}

	private JButton getButtonPermissions() {
		if (null == buttonPermissions) {
			buttonPermissions = new ButtonFixed();
			buttonPermissions.setActionCommand("ACTION_PROJECT_PERMISSIONS");
			buttonPermissions.setAlignmentY(0.5f);
			setIcon(buttonPermissions, "permissions.gif");
		}
		return buttonPermissions;
	}

	/**
	 * Get the model containing the datas to be displayed
	 */
	private ModelProjects getModel() {
		// Built from whatever _projects holds at first use. During initialize that can still be
		// null, because the loader thread may not have finished; setListData supplies the loaded
		// array later.
		if (null == aModel) {
			aModel = new ModelProjects(_projects);
		}
		return aModel;
	}

	/**
	 * @return a jPanel containing the buttons used to create and copy projects
	 */
	private JPanel getPanelCreate() {
		final JPanel panel = new JPanel();
		// Each group uses ParagraphLayout, where NEW_PARAGRAPH starts a row holding a button and
		// its label.
		panel.setLayout(new ParagraphLayout(0, 0, 10, 2, 2, 2));

		panel.setBorder(GuiUtil.getNewBorder(get("PanelCreateProject")));

		panel.add(getButtonNewProject(), ParagraphLayout.NEW_PARAGRAPH);
		panel.add(new JLabel(get("ButtonNewProject")));
		panel.add(getButtonCopyProject(), ParagraphLayout.NEW_PARAGRAPH);
		panel.add(new JLabel(get("ButtonCopyProject")));

		return panel;
	}

	private JPanel getPanelEdit() {
		final JPanel panel = new JPanel();
		panel.setLayout(new ParagraphLayout(0, 0, 10, 2, 2, 2));

		panel.setBorder(GuiUtil.getNewBorder(get("PanelEditProject")));

		panel.add(getButtonDeleteProject(), ParagraphLayout.NEW_PARAGRAPH);
		panel.add(new JLabel(get("ButtonDeleteProject")));
		panel.add(getButtonRenameProject(), ParagraphLayout.NEW_PARAGRAPH);
		panel.add(new JLabel(get("ButtonRenameProject")));
		// The rights and permissions rows are shown only when the RIGHTS module is configured.
		// makeConnections and updateButtons still create and update those buttons either way.
		if (ConfigManager.getInstance().hasModule(Modules.RIGHTS)) {
			panel.add(getButtonSecurity(), ParagraphLayout.NEW_PARAGRAPH);
			panel.add(new JLabel(get("ButtonSecurity")));
			panel.add(getButtonPermissions(), ParagraphLayout.NEW_PARAGRAPH);
			panel.add(new JLabel(get("ButtonPermissions")));
		}
		// The reload row is hidden only when USEDATABASE is exactly "false". updateButtons uses a
		// different test on the same property and treats the database as enabled only when it
		// equals "true".
		if (!ConfigManager.getInstance().getProperty(ServerProperty.USEDATABASE).equals("false")) {
			panel.add(getButtonReloadProject(), ParagraphLayout.NEW_PARAGRAPH);
			panel.add(new JLabel(get("ButtonReloadProject")));
		}
		return panel;
	}

	private JPanel getPanelImportExport() {
		final JPanel panel = new JPanel();
		panel.setLayout(new ParagraphLayout(0, 0, 10, 2, 2, 2));
		panel.setBorder(GuiUtil.getNewBorder(get("PanelImportExport")));
		panel.add(getButtonImportXmlFile(), ParagraphLayout.NEW_PARAGRAPH);
		panel.add(new JLabel(get("ButtonLoadFile")));
		panel.add(getButtonExportXmlFile(), ParagraphLayout.NEW_PARAGRAPH);
		panel.add(new JLabel(get("ButtonSaveXmlFile")));
		// The backup-manager row appears only when the BACKUP_MANAGER module is configured.
		if (ConfigManager.getInstance().hasModule(Modules.BACKUP_MANAGER)) {

		panel.add(getButtonBackupManager(), ParagraphLayout.NEW_PARAGRAPH);
		panel.add(new JLabel(get("ButtonBackupManager")));
		}
		return panel;
	}

	private JButton getButtonBackupManager() {
		if (null == buttonBackupManager) {
			buttonBackupManager = new ButtonFixed();
			buttonBackupManager.setActionCommand("ACTION_BACKUP_MANAGER");
			buttonBackupManager.setAlignmentY(0.5f);
			setIcon(buttonBackupManager, "backup.gif");
		}
		return buttonBackupManager;
	}

	/**
	 * @return the jPanel that will be in the right part of the projects panel
	 */
	private JPanel getPanelRight() {
		final JPanel panel = new JPanel();
		panel.setLayout(new SpringLayout());

		panel.add(getPanelCreate());
		panel.add(getPanelImportExport());
		panel.add(getPanelEdit());

		// Lays the create, import/export and edit groups out as one column of three rows with
		// 3-pixel gaps.
		SpringUtilities.makeCompactGrid(panel, 3, 1, 0, 0, 3, 3);

		return panel;
	}

	/**
	 * @return the selected projects' ids
	 */
	private int[] getSelectedIds() {
		// Each selected row index is treated as an index into _projects, so this relies on table
		// rows and array entries being in the same order.
		final int[] selectedIndices = getSelectedIndices();
		final int[] selectedIds = new int[selectedIndices.length];
		for (int i = 0; i < selectedIndices.length; i++) {
			selectedIds[i] = _projects[selectedIndices[i]].getId();
		}
		return selectedIds;
	}

	/**
	 * @return the selected projects' indices
	 */
	private int[] getSelectedIndices() {
		return getTable().getSelectedRows();
	}

	/**
	 * Returns an empty array when nothing is selected. Callers use the length to decide whether an
	 * action applies to zero, one or several projects.
	 */
	private InfoProject[] getSelectedInfo() {
		final int[] indices = getSelectedIndices();
		final InfoProject[] res = new InfoProject[indices.length];
		for (int i = 0; i < indices.length; i++) {
			res[i] = _projects[indices[i]];
		}
		return res;
	}

	/**
	 * @return the selected Projects (not InfoProjects)
	 */
	private Project[] getSelectedProjects() {
		final int[] indices = getSelectedIndices();
		final Project[] res = new Project[indices.length];
		for (int i = 0; i < indices.length; i++) {
			res[i] = _projects[indices[i]].getProject();
		}
		return res;
	}

	private Server getServer() {
		// Returns null when no client is attached. loadProjectsInfo checks for this; the other
		// callers call the server directly.
		return null == getClient() ? null : getClient().getServer();
	}

	/**
	 * @return this panel mytable which contains the projects
	 */
	private MyTable getTable() {
		if (null == table) {
			// The model is given a reference back to the table. Saved column widths from
			// COLUMNS_PROJECTS decide which columns are shown, and the panel listens for keys so
			// the Delete key works.
			table = new MyTable(getModel());
			table.setShowHorizontalLines(false);
			getModel().setList(table);
			// The column-editor button sits in the scroll pane's upper-right corner, and the
			// vertical scrollbar is always shown so that corner is always present.
			table.getScroll().setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, getButtonExpert());
			table.getScroll().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			final FieldWidth[] widths = new FieldsManager().getFieldWidths(ClientProperty.COLUMNS_PROJECTS);
			getModel().showColumns(widths);
			table.enableDefaultDoubleClick();
			table.enableColumnSorter();
			table.addKeyListener(this);
		}

		return table;
	}

	/**
	 * Import a ADE XML file
	 *
	 * @throws AdeFileNotFound
	 */
	private void importXmlFile() throws Exception {
		importFile(true);
	}

	/**
	 * Load a project from a file and refresh the list to show it.
	 *
	 * @throws AdeFileNotFound
	 */
	private void importFile(boolean xml) throws Exception {
		// default one
		final String homePath = ClientProperties.getInstance().get(ClientProperty.HOME);
		final String lastPath;

		// Picks the starting folder with the same fallback order export uses, but from the
		// separately remembered import path.
		if (null == lastImportPath) {
			if (null == homePath || 0 == homePath.length()) {
				lastPath = "C:" + File.separator;
			}else {
				LOG.debug(homePath);
				lastPath = homePath;
			}
		}else {
			lastPath = lastImportPath;
		}

		final SecurityManager sm = System.getSecurityManager();
		try {
			// The security manager is lifted while the file chooser is used
			System.setSecurityManager(null);

			final JFileChooser chooser = new JFileChooser(lastPath);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			final AdeXmlFileFilter xmlAdeFilters = new AdeXmlFileFilter();
			final XmlFileFilter xmlFilter = new XmlFileFilter();
			final AdeFileFilter adeFilter = new AdeFileFilter();

			// The accept-all filter is removed, so only the ADE and XML filters can be chosen.
			if (null != chooser.getAcceptAllFileFilter()) {
				chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			}

			// The flag only changes the order in which the two single filters are listed. In both
			// branches the combined ADE/XML filter is the one active when the chooser opens.
			if (xml) {
				chooser.addChoosableFileFilter(adeFilter);
				chooser.addChoosableFileFilter(xmlFilter);
				chooser.setFileFilter(xmlAdeFilters);
			} else {
				chooser.addChoosableFileFilter(xmlFilter);
				chooser.addChoosableFileFilter(adeFilter);
				chooser.setFileFilter(xmlAdeFilters);
			}

			final int returnVal = chooser.showOpenDialog(this);
			// Process the results
			if (JFileChooser.APPROVE_OPTION == returnVal) {
				final File file = chooser.getSelectedFile();
				lastImportPath = file.getAbsolutePath();
				try {
					// A local server reads the file from its own path. A remote one gets the file
					// compressed with gzip in memory and sent as bytes with its name, and either
					// way the returned id becomes the selection to restore.
					if (getClient().isServerLocal()) {
						final int id = getServer().importFileLocal(getId(), file.getPath());
						selectProjectIds = new int[1];
						selectProjectIds[0] = id;
					} else {
						// Read and compress the file
						final ByteArrayOutputStream out = new ByteArrayOutputStream();
						BufferedInputStream fromFile = null;
						try {
							fromFile = new BufferedInputStream(new FileInputStream(file.getAbsoluteFile()));
							BufferedOutputStream toBuffer = null;
							try {
								toBuffer = new BufferedOutputStream(new GZIPOutputStream(out));
								int b;
								while (-1 != (b = fromFile.read())) {
									toBuffer.write(b);
								}
								// toBuffer is closed in the finally block before out.toByteArray
								// is read. Closing the GZIPOutputStream writes the gzip trailer,
								// so the bytes sent are a complete gzip stream.
								toBuffer.flush();
							} finally {
								if (null != toBuffer) {
									toBuffer.close();
								}
							}
						} finally {
							if (null != fromFile) {
								fromFile.close();
							}
						}
						final int id = getServer().importFileRemote(getId(), file.getName(), out.toByteArray());
						selectProjectIds = new int[1];
						selectProjectIds[0] = id;
					}
					update(true);
				} catch (final FileNotFoundException fnfe) {
					LOG.debug("File not found : " + file.getPath());
					throw new AdeFileNotFound(file.getPath());
				}
			}
		} finally {
			System.setSecurityManager(sm);
		}
	}

	private void loadProjectsInfo() {
		try {
			if (null != getServer()) {
				// Runs on the loader thread started by initialize. The refresh flag is true, and
				// errors go to the shared handler, leaving _projects as it was.
				_projects = getServer().getProjectInfo(getId(), true, false);
			}
		} catch (final Exception e) {
			handleException(e);
		}
	}

	/**
	 * Initialize the panel and its components
	 */
	private void initialize() {
		try {
			// The project list is fetched on a separate thread while the components are built, and
			// join waits for it before the data is put into the model.
			final Thread thread = new Thread("ADE PanelProjects.getListData") {
				@Override
				public void run() {
					loadProjectsInfo();
				}
			};
			thread.start();

			this.setPreferredSize(new Dimension(500, 500));
			this.setLayout(new BorderLayout(10, 0));

			this.setBorder(GuiUtil.getNewBorder());

			this.add(getTable().getScroll(), BorderLayout.CENTER);
			this.add(getPanelRight(), BorderLayout.EAST);

			// sets the selected indices to the last one
			final int lastSelectedProjectId = ClientProperties.getInstance().getInt(ClientProperty.LAST_PROJECT);
			selectProjectIds = new int[1];
			selectProjectIds[0] = lastSelectedProjectId;

			try {
				// An interrupted join is ignored, and setListData runs with whatever _projects
				// holds at that point.
				thread.join();
			} catch (final Exception ex) {
				// ignored
			}

			setListData();
			updateButtons();
			// Listeners are registered only after the initial selection and button states are set,
			// so restoring the selection in setListData does not trigger valueChanged during
			// construction.
			makeConnections();

		} catch (final Throwable t) {
			handleException(t);
		}
	}

	private void makeConnections() {
		getButtonDeleteProject().addActionListener(this);
		getButtonNewProject().addActionListener(this);
		getButtonCopyProject().addActionListener(this);
		getButtonRenameProject().addActionListener(this);
		getButtonReloadProject().addActionListener(this);
		getButtonSecurity().addActionListener(this);
		getButtonPermissions().addActionListener(this);
		getButtonImportXmlFile().addActionListener(this);
		getButtonExportXmlFile().addActionListener(this);
		getButtonBackupManager().addActionListener(this);
		getButtonExpert().addActionListener(this);

		getTable().getSelectionModel().addListSelectionListener(this);
	}

	private void rename() throws RemoteException, SQLException, AdeException {
		final Project[] projects = getSelectedProjects();

		if (1 == projects.length) {
			final Project project = projects[0];

			// The input box starts with the current name. Cancelling returns null, which leaves
			// the project untouched.
			final String newName = (String) JOptionPane.showInputDialog(this, get("MsgAskProjectName"), get("MsgRenameProject"),
					JOptionPane.PLAIN_MESSAGE, null, null, project.getName());

			if (null != newName) {

				// The rename runs in its own transaction. On failure it is cancelled and the error
				// is shown, and the list is refreshed either way.
				TransactionManager.getInstance().beginTransaction();

				try {
					project.setName(getId(), newName);
					TransactionManager.getInstance().endTransaction();
				} catch (final Throwable t) {
					TransactionManager.getInstance().cancelTransaction();
					doError(t);
				}
				update(true);
			}
		}
	}

	private void setExpertMode() throws RemoteException, SQLException {
		// The table's model is cast to ModelColumns for the column editor, which stores its choice
		// under COLUMNS_PROJECTS, the same key getTable reads widths from.
		PanelColumns.setExpertMode(this, (ModelColumns) getTable().getModel(), new FieldsManager().getProjectFields(),
				ClientProperty.COLUMNS_PROJECTS);
	}

	/**
	 * Set the new data and restore the selection of the projects to select
	 */
	private void setListData() {
		// Loads the current array into the model, then reselects rows whose ids are in
		// selectProjectIds.
		getModel().update(_projects);

		if (getTable().getRowCount() > 0) {
			try {
				if (selectProjectIds.length > 0) {
					// Marking the selection as adjusting makes valueChanged ignore the
					// intermediate events from clearing and adding rows. Only the final event,
					// after the flag is reset, updates selectProjectIds and the buttons.
					getTable().getSelectionModel().setValueIsAdjusting(true);
					getTable().clearSelection();

					// The project may have disappeared
					for (int i=0 ; i<selectProjectIds.length ; i++) {
						final int id = selectProjectIds[i];
						// Find index
						for (int k = 0; k < _projects.length; k++){
							if (_projects[k].getId() == id) {
								getTable().addRowSelectionInterval(k, k);
							}
						}
					}

					getTable().getSelectionModel().setValueIsAdjusting(false);
					getTable().showLastSelected();
				}
			} catch (final Throwable t) {
				// If restoring the selection throws, the first row is selected instead.
				getTable().setRowSelectionInterval(0, 0);
			}
		}
	}

	private void unload() throws RemoteException, SQLException, AdeException {
		final Project[] projects = getSelectedProjects();
		// Unloads every selected project in turn, without a transaction, then reloads the list.
		for (int i=0 ; i<projects.length ; i++) {
			projects[i].unloadProject(getId());
		}
		update(true);
	}

	/**
	 * Update the projects view : Read the data from the server and set the list's data
	 */
	private void update(boolean refresh) throws RemoteException, SQLException, AdeException {
		// Throws if there is no server, since getServer's result is used without a null check.
		_projects = getServer().getProjectInfo(getId(), refresh, false);
		setListData();
		getTable().refresh();
	}

	/**
	 * Update the buttons states regarding to the list selection
	 */
	private void updateButtons() throws RemoteException {
		final InfoProject[] projects = getSelectedInfo();
		final int size = projects.length;

		// With a selection, each flag starts true and is ANDed across all selected projects, so
		// one project without a right disables that action for the whole selection. For example,
		// with two projects where only one canDelete, delete ends up false.
		boolean access, wide, reload, delete, permissions, mergeCopy, create;
		final boolean databaseEnabled;
		if (0 == projects.length) {
			access = false;
			wide = false;
			reload = false;
			delete = false;
			permissions = false;
			// With nothing selected, create, import and backup depend only on the user's global
			// create-project permission, and the other actions stay disabled.
			mergeCopy = getProxy().hasGlobalAccess(Permission.GLOBAL_CREATE_PROJECT);
			create = false;
			databaseEnabled = true;
		} else {
			access = true;
			wide = true;
			reload = true;
			delete = true;
			permissions = true;
			mergeCopy = true;
			create = true;

			for (int i=0 ; i<projects.length ; i++) {
				access &= projects[i].hasAccess();
				wide &= projects[i].wideAccess();

				reload &= projects[i].canReload();
				delete &= projects[i].canDelete();
				permissions &= projects[i].canChangePermissions();
				mergeCopy &= projects[i].canCreate();
				create &= projects[i].canCreate();
			}

			// Only checked when something is selected. With an empty selection it stays true, but
			// Copy is disabled anyway because size is 0.
			databaseEnabled = ConfigManager.getInstance().getProperty(ServerProperty.USEDATABASE).equals("true");
		}

		enable(getButtonNewProject(), mergeCopy);
		// Copy requires exactly one selected project with wide access and create rights, and a
		// database setting of exactly "true".
		enable(getButtonCopyProject(), wide && mergeCopy && databaseEnabled && (1 == size));
		enable(getButtonImportXmlFile(), mergeCopy);
		enable(getButtonExportXmlFile(), create && (1 == size));
		enable(getButtonBackupManager(), mergeCopy);
		enable(getButtonDeleteProject(), access && delete);

		enable(getButtonRenameProject(), access && 1 == size);
		enable(getButtonSecurity(), wide);
		enable(getButtonPermissions(), permissions && 1 == size);
		enable(getButtonReloadProject(), reload);

		// Keeps the chooser dialog's OK button in step with a single selection, which doModal
		// relies on.
		dialog.enableButtonOk(1 == projects.length);
	}

	/**
	 * Selection changed so we need update the GUI.
	 *
	 * @param ev the ListSelectionEvent associated to the selection change
	 */
	@Override
	public void valueChanged(ListSelectionEvent ev) {
		// Events fired while the selection is still changing are ignored, so the saving below runs
		// once per settled change.
		if (ev.getValueIsAdjusting()) {
			return;
		}

		try {
			// Save column sizes
			savePreferencies();
			selectProjectIds = getSelectedIds();
			updateButtons();
		} catch (final Exception e) {
			handleException(e);
		}
	}

	/**
	 * saves Columns in preferencies
	 */
	public void savePreferencies() {
		try {
			// Failures while saving column settings are only logged, never shown to the user.
			getTable().saveColumnsIfNecessary(ClientProperty.COLUMNS_PROJECTS);
		} catch (final Throwable e) {
			LOG.error(e);
		}
	}

	@Override
	public JComponent getDefaultComponent() {
		return null;
	}

	/**
	 * View the backup files list and import the chosen backup
	 */
	private void openBackups() throws RemoteException {
		// The backup list is reloaded each time the dialog opens, even though the panel itself is
		// created only once.
		getPanelBackups().fullUpdate();
		final String title = get("TitleBackupsManager");

		if (new CustomDialog().showFixedDialog(this, getPanelBackups(), title)) {
			final InfoProjectBackup selected = getPanelBackups().getSelected();
			try {
				try {
					// A local import from the backup's path and name. Its id becomes the selection
					// to restore, and errors are handled here so the refresh in the finally block
					// still runs.
					final int id = getServer().importFileLocal(getId(), selected.getPath(), selected.getName());
					selectProjectIds = new int[1];
					selectProjectIds[0] = id;
				} catch (final Throwable t) {
					handleException(t);
				}
			} finally {
				try {
					update(true);
				} catch (final Throwable t) {
					handleException(t);
				}
			}
		}
	}

	/**
	 * Returns the panel backup Lazy loading
	 *
	 * @throws RemoteException
	 */
	private PanelBackups getPanelBackups() throws RemoteException {
		if (null == panelBackups) {
			// The first call needs a server. The backup manager obtained then is kept with the
			// panel for later openings.
			final BackupManager bm = getServer().getBackupManager();
			panelBackups = new PanelBackups(getId(), bm);
		}
		return panelBackups;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		try {
			// Only the Delete key does something here. delete itself checks that the Delete button
			// is enabled.
			if (KeyEvent.VK_DELETE == e.getKeyCode()) {
				delete();
			}
		} catch (final Throwable t) {
			handleException(t);
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// empty
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// empty
	}

	/**
	 * Shows this panel in a modal dialog to choose a project.
	 *
	 * @return the id of the chosen project, or -1 if none was chosen
	 * @throws Exception
	 */
	public int doModal() throws Exception {
		// -1 is returned when the dialog is cancelled or when the selection does not hold exactly
		// one project. Column settings are saved only when the dialog is confirmed.
		if (dialog.showDialog(getClient(), this, false, true, get("MsgChooseProject"))) {
			savePreferencies();

			final InfoProject[] infoProjects = getSelectedInfo();
			if (1 == infoProjects.length) {
				return infoProjects[0].getId();
			}
		}

		return -1;
	}

	@Override
	protected void activate(boolean active) {
	}

	@Override
	public void select(Object object, int inputID) {
	}
}
