/*
 * Builds a single user-facing sentence that describes a Throwable. The constructor stores the
 * error and the owning client, and getMessage passes the error to getError. getError picks its
 * text by the error's type, looks up localized strings through the shared Context, and may build
 * an HTML link from an object id. It then puts the error's own message into that text, either at a
 * "%s" placeholder or at the end. normalizeMessage finishes the result: it trims the text, adds a
 * final period and upper-cases the first letter.
 */
package com.zalmelin.gui;

import com.zalmelin.client.Client;
import com.zalmelin.errors.AccesException;
import com.zalmelin.errors.AdeEngineMacroException;
import com.zalmelin.errors.AdeEngineNoCompetenceException;
import com.zalmelin.errors.AdeError;
import com.zalmelin.errors.InvalidContinuity;
import com.zalmelin.errors.InvalidFilePermission;
import com.zalmelin.errors.InvalidLogin;
import com.zalmelin.errors.InvalidQuantity;
import com.zalmelin.errors.PermissionException;
import com.zalmelin.log.Category;
import com.zalmelin.misc.Util;
import com.zalmelin.server.Permission;
import com.zalmelin.widgets.Context;

import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.sql.SQLException;

public final class ErrorParser
{
	/**
	 * Logger.
	 */
	private static final Category LOG = Category.getInstance("com.zalmelin.gui.ErrorParser");
	/**
	 * Actual error.
	 */
	private final Throwable error;
	/**
	 * Parent client.
	 */
	private final Client client;


	/**
	 * Generate one error parser.
	 *
	 * @param client Client
	 * @param error  Error
	 */
	public ErrorParser(final Client client,
					   final Throwable error)
	{
		// getMessage needs a non-null error, because getError calls error.getMessage() before
		// anything else.
		this.error = error;
		// client may be null; only the permission branch reads it, and it checks for null first.
		this.client = client;
	}

	/**
	 * Return the client.
	 *
	 * @return client
	 */
	private Client getClient()
	{
		return client;
	}

	/**
	 * Return the message corresponding to the given key.
	 *
	 * @param key Key
	 * @return Message
	 */
	private String get(final String key)
	{
		return Context.getContext().get(key);
	}

	/**
	 * Return the message describing the error.
	 *
	 * @return String
	 */
	public String getMessage()
	{
		return getError(error);
	}

	/**
	 * Decode the given error.
	 *
	 * @param error Error
	 * @return String
	 */
	private final String getError(final Throwable error)
	{
		// message holds the error's own text; some branches below replace it with an HTML link,
		// and the shared tail inserts it into msg.
		String message = error.getMessage();
		String msg;
		// The first instanceof test that matches chooses the text, so the order of these branches
		// decides which type wins for an error that matches several.
		if (error instanceof InvalidLogin)
		{
			msg = Context.getContext().get("MsgInvalidLogin");
		}
		else if (error instanceof PermissionException || error instanceof InvalidFilePermission)
		{
			PermissionException permissionException;
			if (error instanceof PermissionException)
			{
				permissionException = (PermissionException) error;
			}
			else
			{
				// An InvalidFilePermission wraps a PermissionException, so both cases continue
				// with the same kind of object.
				permissionException = ((InvalidFilePermission) error).getPermissionException();
			}
			String resource = permissionException.getMessage();
			String projectName = null;
			// The project name is used only in the project-permission texts; if getName fails,
			// projectName stays null.
			if (null != getClient() && null != getClient().getProject())
			{
				try
				{
					projectName = getClient().getProject().getName();
				}
				catch (final RemoteException rex)
				{
					LOG.error(error);
				}
			}
			get(permissionException.getMsg());
			// A null permission list means a single required permission; otherwise the message
			// lists the alternatives.
			if (null == permissionException.getPermissionsIds())
			{
				Permission permission = permissionException.getPermissionId();
				String permissionLabel = permission.getLabel();
				// A label starting with "$" is a key: for example, "$Foo" is looked up as "Foo" in
				// the Context.
				if (permissionLabel.startsWith("$"))
				{
					permissionLabel = get(permissionLabel.substring(1));
				}
				// Global permissions produce text without a project, project permissions add the
				// project name, and any other permission falls through to the unknown-permission
				// texts, which print the Permission object itself.
				if (Util.paramContained(permission, Permission.getGlobalPermissions()))
				{
					if (null == resource)
					{
						msg = get("haveNotPermission") + " '" + permissionLabel + '\'';
					}
					else
					{
						msg = get("haveNotPermission") + " '" + permissionLabel + "' " + get("forAccessingObject") +
									" '" + resource + '\'';
					}
				}
				else if (Util.paramContained(permission, Permission.getProjectPermissions()))
				{
					if (null == resource)
					{
						msg = get("haveNotPermission") + " '" + permissionLabel + "' " + get("onProject") + " '" + projectName + '\'';
					}
					else
					{
						msg = get("haveNotPermission") + " '" + permissionLabel + "' " + get("onProject") + " '" + projectName +
									"' " + get("forAccessingObject") + " '" + resource + '\'';
					}
				}
				else if (null == resource)
				{
					msg = get("unknownPermission") + " (" + permission + ") ";
				}
				else
				{
					msg = get("unknownPermissionRequired") + " (" + permission + ") " + get("forAccessingObject") +
							  " '" + resource + '\'';
				}
			}
			else
			{
				Permission[] tabPerm = permissionException.getPermissionsIds();
				StringBuffer buffer = new StringBuffer();
				buffer.append(": ");
				for (int i = 0; i < tabPerm.length; i++)
				{
					String permissionLabel = tabPerm[i].getLabel();
					if (permissionLabel.startsWith("$"))
					{
						permissionLabel = get(permissionLabel.substring(1));
					}
					buffer.append(permissionLabel);
					buffer.append((i > 0) ? "," : "");

				}
				msg = get("haveNotOneOfPermission") + " " + buffer.toString();
			}
		}
		else if (error instanceof AccesException)
		{
			AccesException accesError = (AccesException) error;
			int oid = accesError.getOid();
			String _1name = accesError.getName();
			String locker = accesError.getLocker();
			String _1msg = get(accesError.getMsg());
			// An oid of -1 means there is no object id. With an id and a name, the name becomes a
			// blue link whose href is the oid; with only a non-blank name, the name is quoted;
			// otherwise the generic object text is used.
			if ((-1 != oid) && (null != _1name))
			{
				msg = "<a href=" + oid + "><font color=blue>" + _1name + "</font></a> " + _1msg;
			}
			else if (null != _1name && 0 != _1name.trim().length())
			{
				msg = " '" + _1name + "' " + _1msg;
			}
			else
			{
				msg = get("MsgTheObject") + " '" + _1name + "' " + _1msg;
			}
			if (null != locker)
			{
				msg += ' ' + get("MsgByWho") + ' ' + locker;
			}
			// These branches return early and skip the placeholder step at the end, so the error's
			// own message is never added.
			return normalizeMessage(msg);
		}
		else if (error instanceof AdeEngineMacroException)
		{
			AdeEngineMacroException macroError = (AdeEngineMacroException) error;
			int oid = macroError.getOid();
			String _1name = macroError.getName();
			String _1msg = get(macroError.getMsg());
			if ((-1 != oid) && (null != _1name))
			{
				msg = "<a href=" + oid + "><font color=blue>" + _1name + "</font></a> " + _1msg;
			}
			else if (null != _1name && 0 != _1name.trim().length())
			{
				msg = " '" + _1name + "' " + _1msg;
			}
			else
			{
				msg = get("MsgTheObject") + " '" + _1name + "' " + _1msg;
			}
			return normalizeMessage(msg);
		}
		else if (error instanceof AdeEngineNoCompetenceException)
		{
			AdeEngineNoCompetenceException noCompetenceError = (AdeEngineNoCompetenceException) error;
			String _1name = noCompetenceError.getName();
			String _1msg = get(noCompetenceError.getMsg());
			msg = " '" + _1name + "' " + _1msg;
			return normalizeMessage(msg);
		}
		else if (error instanceof InvalidContinuity)
		{
			InvalidContinuity ice = (InvalidContinuity) error;
			int oid = ice.getOid();
			String obj = ice.getMessage();
			msg = get(ice.getMsg());
			if ((-1 != oid) && (null != obj))
			{
				// message is replaced by a link to the object, so the shared tail inserts the link
				// instead of the plain text.
				message = "<a href=" + oid + "><font color=blue>" + obj + "</font></a> ";
			}
		}
		else if (error instanceof InvalidQuantity)
		{
			InvalidQuantity iqe = (InvalidQuantity) error;
			int oid = iqe.getOid();
			String obj = iqe.getMessage();
			msg = get(iqe.getMsg());
			if ((-1 != oid) && (null != obj))
			{
				message = "<a href=" + oid + "><font color=blue>" + obj + "</font></a> ";
			}
		}
		else if (error instanceof RemoteException)
		{
			msg = get("MsgRMIError");
		}
		else if (error instanceof ConnectException)
		{
			msg = get("MsgNetworkError");
		}
		else if (error instanceof SQLException)
		{
			msg = get("MsgSQLError");
		}
		else if (error instanceof AdeError)
		{
			msg = get(((AdeError) error).getMsg());
		}
		else
		{
			// For an unrecognised type the text starts empty, so the result is only the error's
			// own message, if there is one.
			msg = "";
		}

		String message2 = msg.trim();
		if (null != message)
		{
			// "%s" marks where message goes. For example, msg "Value %s is wrong:" with message
			// "X" ends with ":", so the trailing colon is dropped, giving "Value X is wrong",
			// which is then normalized to "Value X is wrong.".
			int location = message2.indexOf("%s");
			if (-1 != location)
			{
				if (message2.endsWith(":"))
				{
					message2 = message2.substring(0, location) + message + message2.substring(location + 2, message2.length() - 1);
				}
				else
				{
					message2 = message2.substring(0, location) + message + message2.substring(location + 2);
				}
			}
			else if (message2.endsWith(":"))
			{
				// Without a placeholder, text ending in a colon gets a plain space before message;
				// other text gets the LabelFieldSep string from the Context.
				message2 += ' ' + message;
			}
			else
			{
				message2 += get("LabelFieldSep") + message;
			}
		}
		return normalizeMessage(message2);
	}

	/**
	 * Normalize the given String.
	 *
	 * @param message Message
	 * @return String
	 */
	private final static String normalizeMessage(final String message)
	{
		// Text that is empty after trimming is returned as is, with no period added.
		String result = message.trim();
		if (0 != result.length())
		{
			if (!result.endsWith("."))
			{
				result += '.';
			}
			// For example, "access denied" becomes "Access denied.".
			char c = result.charAt(0);
			if (!Character.isUpperCase(c))
			{
				result = Character.toUpperCase(c) + result.substring(1);
			}
		}
		return result;
	}
}
