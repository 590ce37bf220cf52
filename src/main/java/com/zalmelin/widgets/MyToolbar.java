package com.zalmelin.widgets;

import com.zalmelin.client.Client;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.img.ImageUtil;
import com.zalmelin.log.Category;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Project;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.jdom.Element;

/**
 * The MyToolbar class is a simple JToolBar that contains the client's buttons. Which buttons are
 * available depends on the ClientToolbar configuration file, the installed modules and the user's permissions.
 */
public final class MyToolbar extends JToolBar {

	private static final long serialVersionUID = 520L; //$NON-NLS-1$
	
	private static final Category LOG = Category.getInstance("com.zalmelin.client.MyToolbar"); //$NON-NLS-1$
	
	/**
	 * Kept for the permission checks in load, which use its id.
	 */
	private Client client = null;
	
	private Client getClient() {
		return this.client;
	}
	
	/**
	 * Builds a JToolbar.
	 */
	public MyToolbar(Client client, Project project) {
		super();
		
		this.client = client;
		
		// The toolbar can be dragged off only when visual effects are enabled.
		if(!VisualEffects.getInstance().isVisualEffects())
			setFloatable(false);
		
		// The client is the ActionListener of every button, and each button's action command is
		// its configured name.
		load(client, project);
	}
	
	/**
	 * To return the keyStroke, you have to describe it in one of the following forms: ctrl-W, alt-W or F1 to F12<br>
	 * This method supports the function keys, and other keys combined with the ctrl or alt key.<br>
	 * If any error happen, the method will return null, otherwise it will return a new KeyStroke.<br>
	 * @return KeyStroke
	 */
	public static KeyStroke getKeyStroke(String keyboardName) {	
		
		// Null or empty input gives null. "F1" to "F12" are matched case-insensitively and take no
		// modifier; any other text starting with f or F gives null.
		if(null == keyboardName || 0 == keyboardName.length())
			return null;
		
		// Any exception during the lookup is swallowed and the method returns null.
		try {				
			if(keyboardName.startsWith("f") || keyboardName.startsWith("F")) { //$NON-NLS-1$ //$NON-NLS-2$
				if(keyboardName.equalsIgnoreCase("f1")) { //$NON-NLS-1$
					return KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
				}
				else if(keyboardName.equalsIgnoreCase("f2")) { //$NON-NLS-1$
					return KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
				}
				else if(keyboardName.equalsIgnoreCase("f3")) { //$NON-NLS-1$
					return KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
				}
				else if(keyboardName.equalsIgnoreCase("f4")) { //$NON-NLS-1$
					return KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0);
				}
				else if(keyboardName.equalsIgnoreCase("f5")) { //$NON-NLS-1$
					return KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
				}
				else if(keyboardName.equalsIgnoreCase("f6")) { //$NON-NLS-1$
					return KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0);
				}
				else if(keyboardName.equalsIgnoreCase("f7")) { //$NON-NLS-1$
					return KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0);
				}
				else if(keyboardName.equalsIgnoreCase("f8")) { //$NON-NLS-1$
					return KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0);
				}
				else if(keyboardName.equalsIgnoreCase("f9")) { //$NON-NLS-1$
					return KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0);
				}
				else if(keyboardName.equalsIgnoreCase("f10")) { //$NON-NLS-1$
					return KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0);
				}
				else if(keyboardName.equalsIgnoreCase("f11")) { //$NON-NLS-1$
					return KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0);
				}
				else if(keyboardName.equalsIgnoreCase("f12")) { //$NON-NLS-1$
					return KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0);
				}
				else {
					return null;
				}
			}
			else {
				// The last character is the key and the rest must be exactly "ctrl-" or "alt-" in
				// lower case. Other prefixes fall through to null. The char is widened to an int
				// key code, so uppercase letters and digits match their VK_ codes, e.g. 'W' is 87
				// = VK_W.
				char currentKey = keyboardName.charAt(keyboardName.length() - 1);
				String mask = keyboardName.substring(0, keyboardName.length() - 1);

				if(mask.equals("ctrl-")) { //$NON-NLS-1$
					return KeyStroke.getKeyStroke(currentKey, InputEvent.CTRL_MASK);
				}
				else if(mask.equals("alt-")) { //$NON-NLS-1$
					return KeyStroke.getKeyStroke(currentKey, InputEvent.ALT_MASK);
				}
			}
		}
		catch(Throwable ignore)
		{}
		
		return null;
	}
	
	/**
	 * Returns the component from the Toolbar, identified by its name.<br>
	 * If no component have been found, this method will return null.<br>
	 * @param componentName The name we are looking for in the toolbar.
	 * @see Component#getName()
	 * @return Component
	 */
	public Component getComponentByName(String componentName) {		
		
		// Returns the first match in toolbar order. Components without a name are skipped, and a
		// null componentName never matches.
		Component[] components = getComponents();
		
		if(null != components)
			for(int i = 0; i < components.length; i++)
				if(null != components[i].getName() && components[i].getName().equals(componentName))
					return components[i];
		
		return null;
	}
	
	/**
	 * Rebuilds the buttons from the "ClientToolbar" configuration file, in document order. The
	 * separator of an element is processed whether or not that element's button was added.
	 */
	private void load(ActionListener listener, Project project) {		

		boolean previousIsSeparator = false;
		
		Element rootElement = ConfigManager.getInstance().readXmlFile("ClientToolbar"); //$NON-NLS-1$
		List listButtons = rootElement.getChildren("button"); //$NON-NLS-1$
		
		for(Iterator it = listButtons.iterator(); it.hasNext();) {
			
			Element element = (Element)it.next();
			
			// Both attributes are required on every button element, because length() is called on
			// them. An empty value means no restriction.
			String correspondingModule = element.getAttributeValue("module"); //$NON-NLS-1$
			String correspondingPermission = element.getAttributeValue("permission"); //$NON-NLS-1$
			
			boolean isPermitted = false, isAcceptedModule = false;
			
			// Modules are comma-separated. The button is accepted if any one listed module is
			// installed.
			if(0 != correspondingModule.length()) {
				
				StringTokenizer st = new StringTokenizer(correspondingModule, ","); //$NON-NLS-1$
				while(st.hasMoreTokens())
					if(ConfigManager.getInstance().hasModule(st.nextToken().trim()))
						isAcceptedModule = true;
			}
			else
				isAcceptedModule = true;
				
			// Permissions are comma-separated, and any one granted permission is enough. Without a
			// project, the permission check is skipped and the button is allowed.
			if(0 != correspondingPermission.length() && null != project) {
				
				StringTokenizer st = new StringTokenizer(correspondingPermission, ","); //$NON-NLS-1$
				
				while(st.hasMoreTokens()) {
					Permission permission = Permission.get((st.nextToken()).trim());
					// A failure while checking one permission is printed, counts as not granted,
					// and the loop goes on to the next token.
					try {
						if(null != permission && project.hasAccess(getClient().getId(), permission)) {
							isPermitted = true;
						}
					}
					catch(Throwable t) {
						t.printStackTrace();
					}
				}
			}
			else {
				isPermitted = true;
			}
				
			if(isPermitted && isAcceptedModule) {
				
				previousIsSeparator = false;
					
				// The name serves both getComponentByName and the action command seen by the
				// listener. It is interned, so equal names share one String instance.
				String buttonName = element.getAttributeValue("name").intern(); //$NON-NLS-1$
				
				ImageIcon icon = ImageUtil.loadIcon(element.getAttributeValue("icon")); //$NON-NLS-1$

				String tip = element.getAttributeValue("tip"); //$NON-NLS-1$
				
				// A tip starting with "$" is a key; the text after the "$" is looked up in the
				// Context. The tip attribute is required.
				if(tip.startsWith("$")) {
					tip = Context.getContext().get(tip.substring(1));
				}
				
				JButton button = new ButtonFixed(36, 36);
				button.setName(buttonName);
				button.setIcon(icon);
				button.setToolTipText(tip);
				button.setActionCommand(buttonName);
				button.addActionListener(listener);
				if(VisualEffects.getInstance().isOutlookStyle())
					OutlookAdapter.modify(button);
				
				add(button);
			}//END APPEND TO TOOLBAR
				
			String separator = element.getAttributeValue("separator"); //$NON-NLS-1$
			// previousIsSeparator is reset only when a button is added. Two separators therefore
			// never touch, even when every button between them was filtered out.
			if("true".equals(separator) && !previousIsSeparator) { //$NON-NLS-1$
				if(VisualEffects.getInstance().isOutlookStyle())
					add(new ToolbarSeparator());
				else
					addSeparator();
				previousIsSeparator = true;
			}		
			
			//IMPOSSIBLE TO HAVE 2 SEPARATORS AT THE SAME TIME!!!
		}
	}
}
