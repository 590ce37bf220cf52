/*
 * Invisible root of the users tree, whose child list is built lazily on first access from the
 * client's users tree. The three special entries come first if requested, then a managers group
 * made of the workflow users of the given entities and dynamic lists, then the sorted groups, and,
 * when users are shown, the sorted users. clear drops the list, so the next access rebuilds it
 * with new node objects.
 */
package com.zalmelin.tree.users;

import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.info.InfoGroup;
import com.zalmelin.info.InfoUser;
import com.zalmelin.log.Category;
import com.zalmelin.server.UsersTree;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.struct.configurations.ConfigurationsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreeNode;

/** Racine de liste de groupes et d'utilisateurs */
public final class RootGroups implements TreeNode
{
	// Logger	
	private static final Category LOG = Category.getInstance("com.zalmelin.panels.users.RootGroups");
	
	private final boolean showUsers;
	private final boolean showAllUsersEntry;


	/** Le modele */
	private final ModelUsers model;
	/** les enfants, groupes ou utilisateurs */
	private List children;
	private List entities;
	private List dynamicLists;
	private ConfigurationsManager configManager;

	/** Ctor */
	public RootGroups(	ModelUsers model, boolean showUsers, boolean showAllUsersEntry, List entities,
	                    List dynamicLists, ConfigurationsManager configManager)
	{
		this.showUsers = showUsers;
		this.showAllUsersEntry = showAllUsersEntry;
		this.entities = entities;
		this.dynamicLists = dynamicLists;
		this.model = model;
		children = null;
		this.configManager = configManager;
	}


	/** Les groupes et utilisateurs enfant */
	private List getChildren()
	{
		// The list is assigned before any loading starts, so if loading throws, the partly filled
		// list is kept and is not rebuilt until clear.
		if (null == children)
			try
			{
				children = new ArrayList();
				final UsersTree tree = ClientUsersManager.getInstance().getUsersTree();


				// Un plus pour les Utilisateurs
				if (showAllUsersEntry)
				{
					// When present, these three always sit at indices 0, 1 and 2.
					children.add(new NodeAllUsers(getModel(), this));
					children.add(new NodeOwner(getModel(), this));
					children.add(new NodeOwnerGroups(getModel(), this));
				}

				// dynamicLists and configManager are used without a null check, so they must be
				// set whenever entities is.
				if(null != entities)
				{
					ArrayList temp = new ArrayList();
					for(Iterator i = entities.iterator(); i.hasNext(); )
					{
						// Users are merged without duplicates through List.contains, keeping
						// first-seen order: entities giving [u1, u2] and [u2, u3] yield [u1, u2,
						// u3].
						Entity e = (Entity) i.next();
						InfoUser[] tab = e.getWorkflowUsers();
						for(int j=0; j<tab.length; j++)
							if(!temp.contains(tab[j]))
								temp.add(tab[j]);
					}

					for(Iterator i = dynamicLists.iterator(); i.hasNext(); )
					{
						Configuration conf = (Configuration) i.next();
						InfoUser[] tab = configManager.getWorkflowUsers(conf);
						for(int j=0; j<tab.length; j++)
							if(!temp.contains(tab[j]))
								temp.add(tab[j]);
					}
					
					InfoUser[] tempArray = new InfoUser[temp.size()];
					temp.toArray(tempArray);
					
					// -2 is the value NodeGroup.toString tests to show the managers label, so the
					// name given here is not what the tree displays.
					InfoGroup manager = new InfoGroup(-2, "Gestionnaires", tempArray);
					NodeGroup manager2 = getModel().createGroupNode(this, manager, tempArray);
					children.add(manager2);
				}				

				// With users shown, each group gets its users as children and every user is also
				// listed at top level after the groups. Otherwise groups get null users and become
				// leaves.
				final boolean showUsers = this.showUsers;
				if (showUsers)
				{
					final InfoGroup[] groups = tree.getGroups();
					Arrays.sort(groups);
					for (int i = 0; i < groups.length; i++)
					{
						final NodeGroup group = getModel().createGroupNode(this, groups[i], groups[i].getUsers());
						children.add(group);
					}

					final InfoUser[] users = tree.getUsers();
					Arrays.sort(users);
					for (int i = 0; i < users.length; i++)
					{
						final NodeUser user = getModel().createUserNode(this, users[i]);
						children.add(user);
					}
				}
				else
				{
					final InfoGroup[] groups = tree.getGroups();
					Arrays.sort(groups);
					for (int i = 0; i < groups.length; i++)
					{
						final NodeGroup group = getModel().createGroupNode(this, groups[i], (InfoUser[]) null);
						children.add(group);
					}
				}
			}
			catch (Throwable t)
			{
				// Errors are only logged, and callers get whatever children were added before the
				// failure.
				LOG.error(t);
			}
		return children;
	}

	/** Le modele supportant l'arbre */
	private ModelUsers getModel()
	{
		return model;
	}

	/** {@inheritDoc} */
	public Enumeration children()
	{
		return Collections.enumeration(getChildren());
	}

	/** {@inheritDoc} */
	public TreeNode getChildAt(int childIndex)
	{
		return (TreeNode) getChildren().get(childIndex);
	}

	/** {@inheritDoc} */
	public int getChildCount()
	{
		return getChildren().size();
	}

	/** {@inheritDoc} */
	public int getIndex(TreeNode node)
	{
		// indexOf compares with equals, which the node classes here do not override, so it matches
		// by identity.
		return getChildren().indexOf(node);
	}

	/** {@inheritDoc} */
	public boolean getAllowsChildren()
	{
		return true;
	}

	/** {@inheritDoc} */
	public TreeNode getParent()
	{
		return null;
	}

	/** {@inheritDoc} */
	public boolean isLeaf()
	{
		return false;
	}

	public void clear()
	{
	    children = null;
	}

    /** Ajoute un groupe, a la dernière place */
    public void addChild(NodeGroup child)
    {
        // Triggers the lazy build first if needed, so the group is placed after all the built
        // children.
        getChildren().add(child);
    }
}
