package com.zalmelin.coursetree;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.log.Category;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.CourseFolder;
import com.zalmelin.struct.CourseFolderNode;
import com.zalmelin.struct.Field;

import javax.swing.tree.TreeNode;

/**
 * Folder node.
 */
public final class NodeFolder extends Node2
{
	private static final Category LOG = Category.getInstance("com.zalmelin.tree.NodeList");
	private CourseFolderNode node;

	/**
	 * Root.
	 */
	public NodeFolder(ModelCourseTree model, TreeNode parent)
	{
		// The root has no folder node yet, so the first getChildCount() fetches the whole tree.
		super(model, parent);
	}

	/**
	 * Folders.
	 */
	public NodeFolder(NodeFolder parent, CourseFolderNode node)
	{
		super(parent.getModel(), parent);
		this.node = node;
	}

	/**
	 * Clear the node.
	 */
	public void clear()
	{
		// Dropping both makes the next getChildCount() rebuild the children; a root with no node
		// fetches the tree again.
		children = null;
		node = null;
	}

	/**
	 * @see javax.swing.tree.TreeNode#getChildCount()
	 */
	public int getChildCount()
	{
		// Children are built once, on first request, and cached until clear().
		if (null == children)
		{
			try
			{
				// No folder node yet: load the whole tree
				if (null == node)
				{
					// The tree is fetched through the remote proxy for the current transaction,
					// filtered by the model's filter.
					node = RMICache.getInstance().getProxy().getCoursesTree(TransactionManager.getInstance().getId(), getModel().getFilter());
				}

				int index = 0;

				// The array holds exactly the folders plus the courses, so every slot is filled
				// when loading succeeds.
				children = new Node2[node.getChildCount() + node.getCourseCount()];

				// 1) Childs
				for (int i = 0, cnt = node.getChildCount(); i < cnt; i++)
				{
					CourseFolderNode child = node.getChild(i);

					NodeFolder childNode = getModel().createFolderNode(this, child);

					children[index++] = childNode;
				}

				// 2) The course
				for (int i = 0, cnt = node.getCourseCount(); i < cnt; i++)
				{
					int oid = node.getCourseOid(i);

					Node2 courseNode = model.createNode(this, oid);

					courseNode.setParent(this);

					children[index++] = courseNode;
				}
			}
			catch (Exception ex)
			{
				// Load errors are logged, not thrown; the count is then whatever size() reports.
				LOG.error(ex);
			}
		}

		return size();
	}

	/**
	 * A folder has no course: return null.
	 */
	public Course getCourse()
	{
		return null;
	}

	/**
	 * Return the index of the child.
	 */
	public int getIndex(TreeNode child)
	{
		// get the number of children
		int childCount = getChildCount();

		// Children are matched by identity, not equals(); returns -1 when the node is not a child.
		for (int i = childCount - 1; i >= 0; i--)
		{
			TreeNode n = getChildAt(i);

			if (n == child)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Return the course node with such a course oid or null.
	 */
	public NodeCourse getCourseByOid(int oid)
	{
		// get the number of children
		int childCount = getChildCount();

		// Only course children are checked; folder children are skipped, not searched.
		for (int i = childCount - 1; i >= 0; i--)
		{
			TreeNode n = getChildAt(i);

			if (n instanceof NodeCourse)
			{
				NodeCourse nodeCourse = (NodeCourse) n;

				if (nodeCourse.getOid() == oid)
				{
					return nodeCourse;
				}
			}
		}

		return null;
	}

	/**
	 * Return the folder node with such a folder oid or null.
	 */
	public NodeFolder getFolderByOid(int oid)
	{
		// Get the number of children
		int childCount = getChildCount();

		for (int i = childCount - 1; i >= 0; i--)
		{
			TreeNode n = getChildAt(i);

			if (n instanceof NodeFolder)
			{
				NodeFolder nodeFolder = (NodeFolder) n;

				if (nodeFolder.getNode().getOid() == oid)
				{
					return nodeFolder;
				}
			}
		}

		return null;
	}

	/**
	 * Return the node folder.
	 */
	public CourseFolderNode getNode()
	{
		return node;
	}

	/**
	 * Return the course folder.
	 */
	public CourseFolder getFolder()
	{
		return getModel().getFolder(this);
	}

	/**
	 * Return false.
	 */
	public boolean isLeaf()
	{
		return false;
	}

	/**
	 * Set the node.
	 */
	public void setNode(CourseFolderNode node)
	{
		this.node = node;
	}

	public String toString()
	{
		// Only the root has no parent.
		if (null == getParent())
		{
			return "root";
		}

		Object name = getModel().getField(Field.NAME, this);

		return (null == name) ? "" : name.toString();
	}

	public void addOids(IntArray oids)
	{
		// getChildCount() is called first so that children is loaded before it is walked.
		if (0 != getChildCount())
		{
			int max = children.length;

			for (int i = 0; i < max; i++)
			{
				children[i].addOids(oids);
			}
		}
	}

	public int getOid()
	{
		// On the root this needs the tree to be loaded first; before that node is null.
		return node.getOid();
	}
}
