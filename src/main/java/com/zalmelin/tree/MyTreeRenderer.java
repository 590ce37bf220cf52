/*
 * Renders tree cells as a JLabel that paints its own icon, selection highlight and text. The
 * constructor picks open and closed folder image names for a folder type, plus a leaf image name,
 * from the "FolderColors" properties. updateColors then loads those images under "res/", falling
 * back to look-and-feel tree icons when a name is missing, a folder name is "default", or a load
 * fails. getTreeCellRendererComponent records each row's state and text, which getIcon and paint
 * then use, drawing special entities in red.
 */
package com.zalmelin.tree;

import com.zalmelin.config.ConfigManager;
import com.zalmelin.img.ImageUtil;
import com.zalmelin.struct.Field;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

public class MyTreeRenderer extends JLabel implements TreeCellRenderer {
	private static final long serialVersionUID = 520L;

	/**
	 * Per-cell state written by getTreeCellRendererComponent and read by getIcon and paint.
	 */
	protected boolean selected;
    protected boolean leaf;
    protected boolean expanded;
    protected boolean special;

    /**
     * Custom images sit in the ImageIcon fields; the Icon fields beside them get look-and-feel
     * icons only when updateColors cannot use a custom image.
     */
    public ImageIcon ImageClosedIcon;
    public Icon closedIcon;
    public Icon leafIcon;
    public ImageIcon ImageLeafIcon;

    public ImageIcon ImageOpenIcon;
    public Icon openIcon;
    
    protected Color textColor;
    protected Color backTextColor;
    
    protected Color textSelColor;
    protected Color backSelColor;
    
    /**
     * Codes accepted by the constructor; setColorFolders maps each to a pair of property keys.
     */
    public static final int ACTIVITY_FOLDERS 		   = 0;
    public static final int RESOURCE_IN_ACTIVITY_FOLDERS 	   = 1;
    public static final int RESOURCE_IN_FILTER_FOLDERS 	= 2;
    public static final int ACTIVITY_IN_ENGINE_FOLDERS = 3;
    public static final int RESOURCE_IN_PLANNING_FOLDERS = 4;
    public static final int USER_FOLDERS = 5;
    public static final int PERMISSION_FOLDERS = 6;
    public static final int RESOURCE_FOLDERS = 7;
    public static final int DEFAULT_FOLDERS = -1;
    public static final int DEFAULT_LEAF = -2;
    
    private String colorFoldersOpenImg;
    private String colorFoldersCloseImg;
    private String colorLeafImg;
    
    /**
     * setColorFolders must run first, since updateColors reads the image names it sets.
     */
    public MyTreeRenderer(int folderType) {
    	setColorFolders(folderType);
    	updateColors();
    }
    
    /**
     * Same as passing DEFAULT_FOLDERS, which leaves both folder names null, so look-and-feel
     * folder icons are used.
     */
    public MyTreeRenderer() {
    	setColorFolders(DEFAULT_FOLDERS);
    	updateColors();
    }
    
    public void updateColors() {
    	if (null != colorLeafImg) {
    		// Either a thrown exception or a null result sets the look-and-feel leaf icon, which
    		// getIcon then prefers over the custom image.
    		try {
    			   ImageLeafIcon = ImageUtil.loadIcon("res/"+colorLeafImg);
    	        } catch (Exception e) {
    	            leafIcon = UIManager.getIcon("Tree.leafIcon");
    	        }
    		if (null == ImageLeafIcon) {
    	            leafIcon = UIManager.getIcon("Tree.leafIcon");
    		}
    	} else
    		leafIcon = UIManager.getIcon("Tree.leafIcon");
    	
    	// Custom folder images are tried only when both names are present and neither is "default"
    	// in any letter case.
    	if (null != colorFoldersOpenImg && null != colorFoldersCloseImg) {
    		if ( !(colorFoldersOpenImg.equalsIgnoreCase("default")) && !(colorFoldersCloseImg.equalsIgnoreCase("default"))) {
        	if (null != colorFoldersOpenImg && null != colorFoldersCloseImg) {
				try {
				    	ImageClosedIcon = ImageUtil.loadIcon("res/"+colorFoldersCloseImg);
				    	ImageOpenIcon = ImageUtil.loadIcon("res/"+colorFoldersOpenImg);
				} catch (Exception e) {
				}
				// If either image is missing, both look-and-feel icons are set, so open and closed
				// folders never mix the two sources.
				if (null == ImageClosedIcon || null == ImageOpenIcon) {
		            closedIcon = UIManager.getIcon("Tree.closedIcon");
		            openIcon   = UIManager.getIcon("Tree.openIcon");
				}
        	} else {
		            closedIcon = UIManager.getIcon("Tree.closedIcon");
		            openIcon   = UIManager.getIcon("Tree.openIcon");
        	}
    		} else {
	            closedIcon = UIManager.getIcon("Tree.closedIcon");
	            openIcon   = UIManager.getIcon("Tree.openIcon");
        	}
    	} else {
            closedIcon = UIManager.getIcon("Tree.closedIcon");
            openIcon   = UIManager.getIcon("Tree.openIcon");
    	}
        
        // paint draws with textColor, textSelColor and backSelColor; setForeground and
        // setBackground only update the label's own properties.
        textSelColor    = UIManager.getColor("Tree.selectionForeground");
        backSelColor    = UIManager.getColor("Tree.selectionBackground");
        
        textColor       = UIManager.getColor("Tree.textForeground");
        backTextColor   = UIManager.getColor("Tree.textBackground");
        
        setForeground(textColor);                                	        
        setBackground(backTextColor);           	
    }
    
	/**
	 * LeafColor is read for every type. Each known code selects its open/close keys, and a value
	 * that fails the String cast clears both folder names through the catch.
	 */
	private void setColorFolders(int folderType) {
		Map map = ConfigManager.getInstance().readProperties("FolderColors");
		colorLeafImg = (String)map.get("LeafColor");
        try{
            switch(folderType){
            case ACTIVITY_FOLDERS :
                colorFoldersOpenImg = (String)map.get("ActivityColorOpen");
                colorFoldersCloseImg = (String)map.get("ActivityColorClose");
                break;

            case RESOURCE_IN_ACTIVITY_FOLDERS :
                colorFoldersOpenImg = (String)map.get("ResourceInActivityColorOpen");
                colorFoldersCloseImg = (String)map.get("ResourceInActivityColorClose");
                break;

            case RESOURCE_IN_FILTER_FOLDERS :
                colorFoldersOpenImg = (String)map.get("FilterResourceColorOpen");
                colorFoldersCloseImg = (String)map.get("FilterResourceColorClose");
                break;

            case ACTIVITY_IN_ENGINE_FOLDERS :
                colorFoldersOpenImg = (String)map.get("EngineActivityColorOpen");
                colorFoldersCloseImg = (String)map.get("EngineActivityColorClose");
                break;
                
            case RESOURCE_IN_PLANNING_FOLDERS :
                colorFoldersOpenImg = (String)map.get("PlanningColorOpen");
                colorFoldersCloseImg = (String)map.get("PlanningColorClose");
                break;
                
            case USER_FOLDERS :
                colorFoldersOpenImg = (String)map.get("AdminUsersColorOpen");
                colorFoldersCloseImg = (String)map.get("AdminUsersColorClose");
                break;

            case PERMISSION_FOLDERS :
                colorFoldersOpenImg = (String)map.get("PermissionUsersColorOpen");
                colorFoldersCloseImg = (String)map.get("PermissionUsersColorClose");
                break;
                
            case RESOURCE_FOLDERS :
                colorFoldersOpenImg = (String)map.get("ResourceColorOpen");
                colorFoldersCloseImg = (String)map.get("ResourceColorClose");
                break;

            // The Resource keys read here are overwritten when control falls into default, so this
            // type ends with null folder names like any unknown code.
            case DEFAULT_FOLDERS :
                colorFoldersOpenImg = (String)map.get("ResourceColorOpen");
                colorFoldersCloseImg = (String)map.get("ResourceColorClose");
                // falls through to default

            default : 
            	colorFoldersOpenImg = null;
            	colorFoldersCloseImg = null;
            }
        }catch(Exception e) {
        	colorFoldersOpenImg = null;
        	colorFoldersCloseImg = null;
        }        
	}
    
    /**
     * The path is used as given, without the "res/" prefix, and the image shows only while
     * closedIcon is null.
     */
    public void setImageClosedIcon(String res) {
       ImageClosedIcon = ImageUtil.loadIcon(res);
    }
    
    public void setImageOpenIcon(String res) {
        ImageOpenIcon = ImageUtil.loadIcon(res);
     }
    
    /**
     * Leaf is checked before expanded; in each state a set look-and-feel icon wins over the custom
     * image.
     */
    public Icon getIcon() {
        if(leaf) 
            return (null != leafIcon)?leafIcon:ImageLeafIcon;
        
        if(expanded)
            return (null != openIcon)?openIcon:ImageOpenIcon;
        
        return (null != closedIcon)?closedIcon:ImageClosedIcon;    
    }
    
    /**
     * Adds 3 pixels of width, so 80x16 becomes 83x16; a null size passes through unchanged.
     */
    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        if(null != dimension)
            dimension = new Dimension(dimension.width + 3, dimension.height);
        return dimension;
    }

    /**
     * Returns this one label for every cell, overwriting the stored state on each call. A
     * NodeEntity gets its NAME field from its model as text and its special flag from its node;
     * any other value uses toString, or an empty string for null, and is never special.
     */
    public Component getTreeCellRendererComponent(JTree jtree, Object obj, boolean selected, 
    		                                      boolean expanded, boolean leaf, int row, boolean hasFocus) {
        this.selected = selected;
        this.leaf = leaf;
        this.expanded = expanded;                    
        
        setBackground(jtree.getBackground());
        setFont(jtree.getFont());
        
        if(obj instanceof NodeEntity) {
            NodeEntity nodeentity = (NodeEntity)obj; 
            special = nodeentity.getNode().isSpecial();
            obj = nodeentity.getModel().getField(Field.NAME, nodeentity);
        } else
            special = false;
            
        setText(obj != null?obj.toString():"");
        return this;
    }

    /**
     * Replaces JLabel's own painting. With i = icon width + 1, the icon is drawn at 0,0, the
     * selection fill starts at x = i, y = 2, and the text at x = i + 2 with its baseline 4 pixels
     * above the bottom. Example: a 16-pixel icon gives a fill from x 17 and text at x 19. Special
     * text is red whether selected or not, and empty text is not drawn.
     */
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        
        int i = 1 + getIcon().getIconWidth();        
        
        getIcon().paintIcon(this, g, 0, 0);
        
        if (selected) {
            g.setColor(backSelColor);
            g.fillRect(i, 2, getWidth() - i, getHeight());
            g.setColor(special ? Color.red : textSelColor);
        } else {
            g.setColor(special ? Color.red : textColor);
        }

        String text = getText();
        if (null != text && 0 != text.length())
            g.drawString(text, i + 2, getHeight() - 4);
    }
}
