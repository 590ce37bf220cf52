/*
 * Holds the fixed names used as keys when reading the link wizard XML configuration, such as
 * element tags, attribute names and side-type and value-type markers. It also turns a set-mode
 * word into a small integer code. The string and int constants are related only through
 * getSetMode, which compares each word exactly and is case-sensitive.
 */
package com.zalmelin.adegraph.wizard;

/**
 * Link Wizard Constants.  
 */

public final class LinkWizardConst {
	public final static String LINKSDEF =		"LinksDef" ;
	public final static String LINKDEF = 		"LinkDef" ;
	public final static String PANEL = 			"Panel" ;
	public final static String LINK = 			"Link" ;
	public final static String BUTTON = 		"Button" ;
	public final static String WIZARD = 		"Wizard" ;
	public final static String ICON = 			"Icon" ;
	public final static String TIP = 			"Tip" ;
	public final static String PERMISSION =		"permission" ;
	public final static String MODULE =			"module" ;
	public final static String VISIBLE =			"visible" ;
	public final static String VERSION =		"version" ;
	public final static String NBSELECTED = 	"nbSelected";
	public final static String RESETLINKS =		"resetLinks" ;
	public final static String NSD =			"NSD" ; 				// this const and the following--- 
	public final static String SEQUENCE =		"SEQUENCE" ;			// ---are used to identify a link side type
	public final static String CONSECUTIVE =	"CONSECUTIVE" ;			// in the XmlFile 
	public final static String CHECK =			"Check" ;
	public final static String TEXTBOX =		"TextBox" ;
	public final static String TEXT =			"Text" ;
	public final static String COMBOBOX =		"ComboBox" ;
	public final static String LIST =			"List" ;
	public final static String EDITABLE =		"Editable" ;
	public final static String ENABLE =			"Enable" ;
	public final static String LISTELMT =		"ListElmt" ;
	public final static String NAME =			"Name" ;
	/**
	 * The key text is "Label", not the constant's name, so a definition's display label is read
	 * under "Label".
	 */
	public final static String KEYWORD =		"Label" ;
	public final static String TYPE =			"Type" ;
	public final static String VALUE =			"Value" ;
	public final static String VALUETYPE =		"ValueType" ;
	public final static String CONST =			"CONST" ;
	public final static String VAR =			"VAR" ;
	public final static String INT =			"Int" ;
	public final static String STRING =			"String" ;
	public final static String BOOL =			"Bool" ;
	public final static String SET =			"Set" ;
	public final static String ALL =			"ALL" ;
	public final static String EACH =			"EACH" ;
	public final static String BETWEEN =		"BETWEEN" ;
	public final static String FIRST =			"FIRST" ;
	public final static String LASTFIRST =		"LASTFIRST" ;
	public final static String FIRSTLAST =		"FIRSTLAST" ;
	/**
	 * These codes follow the order of the mode words above, starting at 0, and are the only values
	 * getSetMode can return.
	 */
	public final static int intALL =			0 ;
	public final static int intEACH =			1 ;
	public final static int intBETWEEN =		2 ;
	public final static int intFIRST =			3 ;
	public final static int intLASTFIRST =		4 ;
	public final static int intFIRSTLAST =		5 ;

	/**
	 * Compares sMode against each mode word in turn and returns the matching code. For example,
	 * "BETWEEN" gives 2, while "between" or any unknown word gives 0 (ALL). A null sMode throws
	 * NullPointerException, because equals is called on it.
	 */
	public static final int getSetMode(String sMode) {
		if (sMode.equals(ALL)) {
			return intALL ;
		} else if (sMode.equals(EACH)) {
			return intEACH;
		} else if (sMode.equals(BETWEEN)) {
			return intBETWEEN;
		} else if (sMode.equals(FIRST)) {
			return intFIRST;
		} else if (sMode.equals(LASTFIRST)) {
			return intLASTFIRST;
		} else if (sMode.equals(FIRSTLAST)) {
			return intFIRSTLAST;
		}	
		// Any unmatched word falls back to ALL, so callers cannot tell an explicit "ALL" from an
		// unrecognised one.
		return intALL ; 	// default value
	}
	
}
