/*
 * Panel for a dialog that edits client properties for a chosen user and project. Construction
 * places a user combo and a project combo above general and expert tabs, fills the combos from the
 * server, selects the client's current project and user, then loads ClientProperties for that pair
 * and builds both tabs. When either combo changes, the user is asked whether to save first: yes
 * saves and reloads, no reloads without saving, and cancel restores the previous selection. The id
 * -5 marks the entry with no user or project, and it is also returned when a selection cannot be
 * read.
 */
package com.zalmelin.panels.properties;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.errors.AdeException;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.info.InfoProject;
import com.zalmelin.info.InfoUser;
import com.zalmelin.modules.Modules;
import com.zalmelin.panels.ProjectName;
import com.zalmelin.panels.UserName;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Project;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

public final class PropertiesEditor extends PanelAde implements ActionListener
{
	/**
	 * True while selectProject or selectUser change a combo selection themselves, so
	 * actionPerformed ignores the events those changes fire.
	 */
	private boolean editMode;
	private JTabbedPane tab;
	private PanelProperties panelGeneral;
	private PanelProperties panelExpert;
	private JComboBox comboUsers;
	private JComboBox comboProjects;
	private static final long serialVersionUID = 520L;
	/**
	 * User id that properties are currently loaded and saved for; -5 goes with the entry that has
	 * no user, together with the default name below.
	 */
	private int userId = -5;
	private String userName = "DEFAULT_ADE_USER";
	private int projectId = -5;

	/**
	 * initialize runs before the listeners are attached, so filling and selecting the combos
	 * during construction does not trigger selectionChanged.
	 */
	public PropertiesEditor()
	{
		initialize();
		makeConnections();
	}

	private Project getProject()
	{
		return getClient().getProject();
	}

	private JComboBox getComboUsers()
	{
		if (null == comboUsers)
		{
			comboUsers = new JComboBox();
		}
		return comboUsers;
	}

	private JComboBox getComboProjects()
	{
		if (null == comboProjects)
		{
			comboProjects = new JComboBox();
		}
		return comboProjects;
	}

	private PanelProperties getPanelExpert()
	{
		if (null == panelExpert)
		{
			panelExpert = new PanelProperties();
		}
		return panelExpert;
	}

	private PanelProperties getPanelGeneral()
	{
		if (null == panelGeneral)
		{
			panelGeneral = new PanelProperties();
		}
		return panelGeneral;
	}

	private JTabbedPane getTab()
	{
		if (null == tab)
		{
			tab = new JTabbedPane();
			SubstanceLookAndFeel.setDecorationType(tab, DecorationAreaType.SECONDARY_TITLE_PANE);
			JScrollPane scrollPanelGeneral = new JScrollPane(getPanelGeneral());
			JScrollPane scrollPanelExpert = new JScrollPane(getPanelExpert());
			scrollPanelGeneral.getVerticalScrollBar().setUnitIncrement(15);
			scrollPanelExpert.getVerticalScrollBar().setUnitIncrement(15);
			tab.add(get("TabGeneral"), scrollPanelGeneral);
			tab.add(get("TabExpert"), scrollPanelExpert);
		}
		return tab;
	}

	private JPanel getPanelCombo()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		// Without the rights module the user combo is left out of the layout, although it is still
		// created, filled and listened to.
		if (ConfigManager.getInstance().hasModule(Modules.RIGHTS))
		{
			panel.add(new JLabel(get("MsgChooseUser") + get("LabelFieldSep")));
			panel.add(Box.createHorizontalStrut(5));
			panel.add(getComboUsers());
			panel.add(Box.createHorizontalStrut(10));
		}
		else
		{
			userId = -1;
		}
		panel.add(new JLabel(get("tip.Project") + get("LabelFieldSep")));
		panel.add(Box.createHorizontalStrut(5));
		panel.add(getComboProjects());
		panel.add(Box.createHorizontalGlue());
		return panel;
	}

	private void makeConnections()
	{
		getComboProjects().addActionListener(this);
		getComboUsers().addActionListener(this);
	}

	private void initialize()
	{
		setBorder(GuiUtil.getNewBorder());
		setLayout(new BorderLayout(10, 10));
		setPreferredSize(new Dimension(550, 450));
		add(getPanelCombo(), BorderLayout.NORTH);
		add(getTab(), BorderLayout.CENTER);
		try
		{
			// The order is required: combos need models before items can be selected, and the
			// selections set userId, userName and projectId, which updateEditors then uses to
			// load.
			updateCombos();
			selectCurrentProject();
			selectCurrentUser();
			updateEditors();
		}
		catch (Throwable exception)
		{
			handleException(exception);
		}
	}

	private void updateCombos() throws RemoteException, SQLException, AdeException
	{
		getComboProjects().setModel(getProjectsListModel());
		getComboUsers().setModel(getUsersListModel());
	}

	/**
	 * A null selection or an unreadable item throws, and the catch turns that into -5.
	 */
	private int getSelectedUserId()
	{
		try
		{
			int id = ((UserName) getComboUsers().getSelectedItem()).getUserId();
			return id;
		}
		catch (Throwable t)
		{
			return -5;
		}
	}

	private String getSelectedUserName()
	{
		try
		{
			// For the entry built with a null user, getUser() is null, so the call throws and the
			// default name is returned.
			String name = ((UserName) getComboUsers().getSelectedItem()).getUser().getName();
			return name;
		}
		catch (Throwable t)
		{
			return "DEFAULT_ADE_USER";
		}
	}

	private int getSelectedProjectId()
	{
		try
		{
			int id = ((ProjectName) getComboProjects().getSelectedItem()).getId();
			return id;
		}
		catch (Throwable t)
		{
			return -5;
		}
	}

	private void updateEditors() throws RemoteException
	{
		// Stored values for this connection, user name and project id must be loaded before the
		// panels read them to build their widgets.
		ClientProperties.getInstance().load(getId(), userName, projectId);
		getPanelGeneral().load(false);
		getPanelExpert().load(true);
	}

	private ComboBoxModel getProjectsListModel() throws RemoteException, SQLException, AdeException
	{
		List projectNameList = new ArrayList();
		InfoProject[] projects = getClient().getServer().getProjectInfo(getId(), true, false);
		for (int i = 0; i < projects.length; i++)
		{
			projectNameList.add(new ProjectName(projects[i]));
		}
		// A ProjectName wrapping null is appended last as the no-project entry; selectProject(-5)
		// searches for it.
		projectNameList.add(new ProjectName(null));
		ProjectName[] projectNames = new ProjectName[projectNameList.size()];
		projectNameList.toArray(projectNames);
		return new DefaultComboBoxModel(projectNames);
	}

	public ComboBoxModel getUsersListModel() throws RemoteException
	{
		// Root-group connections list every user plus a trailing no-user entry; other connections
		// list only their own user.
		boolean rootGroup = getClient().getConnectionInfo().isRootGroup();
		List userNameList = new ArrayList();
		InfoUser[] users = ClientUsersManager.getInstance().getAllUsers(Field.NAME, true);
		for (int i = 0; i < users.length; i++)
		{
			if (rootGroup)
			{
				userNameList.add(new UserName(users[i]));
			}
			else
			{
				if (getId().getUserId() == users[i].getUserId())
				{
					userNameList.add(new UserName(users[i]));
				}
			}
		}
		if (rootGroup)
		{
			userNameList.add(new UserName(null));
		}
		UserName[] userNames = new UserName[userNameList.size()];
		userNameList.toArray(userNames);
		return new DefaultComboBoxModel(userNames);
	}

	/**
	 * Both panels first copy their edited values into ClientProperties, which then saves them
	 * under the current user and project ids.
	 */
	public void save() throws RemoteException, SQLException
	{
		getPanelExpert().save();
		getPanelGeneral().save();
		ClientProperties.getInstance().save(getId(), userId, userName, projectId);
	}

	public void doModal(Frame frame) throws Exception
	{
		// Properties are saved only when showDialog returns true.
		if (new CustomDialog().showDialog(frame, this, false, true, get("window.Properties")))
		{
			save();
		}
	}

	private void selectCurrentProject() throws RemoteException
	{
		if (null == getProject())
		{
			selectProject(-5);
		}
		else
		{
			selectProject(getProject().getId());
		}
	}

	private void selectCurrentUser()
	{
		selectUser(getId().getUserId());
	}

	/**
	 * projectId is updated even if no entry matches, and in that case the combo keeps its old
	 * selection. The loop does not stop at a match, so the last matching entry ends up selected.
	 */
	private void selectProject(int id)
	{
		editMode = true;
		try
		{
			projectId = id;
			if (id == -5)
			{
				for (int i = 0; i < getComboProjects().getItemCount(); i++)
				{
					ProjectName name = (ProjectName) getComboProjects().getItemAt(i);
					if (null == name.getProject())
					{
						getComboProjects().setSelectedIndex(i);
					}
				}
			}
			else
			{
				for (int i = 0; i < getComboProjects().getItemCount(); i++)
				{
					ProjectName name = (ProjectName) getComboProjects().getItemAt(i);
					if (name.getId() == id)
					{
						getComboProjects().setSelectedIndex(i);
					}
				}
			}
		}
		finally
		{
			editMode = false;
		}
	}

	/**
	 * Unlike selectProject, this stops at the first match and also updates userName. With -5 it
	 * selects the no-user entry and resets the name to the default.
	 */
	private void selectUser(int id)
	{
		editMode = true;
		try
		{
			userId = id;
			if (id == -5)
			{
				for (int i = 0; i < getComboUsers().getItemCount(); i++)
				{
					UserName name = (UserName) getComboUsers().getItemAt(i);
					if (null == name.getUser())
					{
						getComboUsers().setSelectedIndex(i);
						userName = "DEFAULT_ADE_USER";
						return;
					}
				}
			}
			else
			{
				for (int i = 0; i < getComboUsers().getItemCount(); i++)
				{
					UserName name = (UserName) getComboUsers().getItemAt(i);
					if (name.getUserId() == id)
					{
						getComboUsers().setSelectedIndex(i);
						if (null != name.getUser())
						{
							userName = name.getUser().getName();
						}
						return;
					}
				}
			}
		}
		finally
		{
			editMode = false;
		}
	}

	private void selectionChanged() throws RemoteException, SQLException
	{
		int sup = getSelectedUserId();
		String sunm = getSelectedUserName();
		int psId = getSelectedProjectId();
		// The prompt appears only when the combos differ from the stored ids, so reselecting the
		// same items does nothing.
		if ((sup != userId) || (psId != projectId))
		{
			String txt = get("MsgSaveModifications");
			String title = get("TitleSaveModifications");
			String[] buttons = new String[] { get("MsgYes"), get("MsgNo"), get("MsgCancel") };
			int answer = ask(3, txt, title, buttons);

			if (JOptionPane.YES_OPTION == answer)
			{
				// save runs while the fields still hold the old ids, so the edits are stored for
				// the previous user and project before the fields switch.
				save();
				userId = sup;
				userName = sunm;
				projectId = psId;
				updateEditors();
			}
			else
			{
				if (JOptionPane.NO_OPTION == answer)
				{
					userId = sup;
					userName = sunm;
					projectId = psId;
					updateEditors();
				}
				else
				{
					// Cancel puts the combos back to the stored ids; editMode inside these calls
					// keeps the resulting events from coming back here.
					selectUser(userId);
					selectProject(projectId);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent actionEvent)
	{
		// Skips events fired while selectProject or selectUser are changing the combos.
		if (editMode)
		{
			return;
		}
		try
		{
			showWaitCursor();
			selectionChanged();
		}
		catch (Throwable throwable)
		{
			handleException(throwable);
		}
		finally
		{
			showDefaultCursor();
		}
	}
}
