/*
 * Singleton that answers per-category questions: whether a category is shown, its display name,
 * and profile flags from a CategoryProfileManager built on first use. The configured category
 * count sets the valid range, 1 to that count. Being shown also requires the category to be in
 * RMICache's visible list. The getAll methods fold these checks into bit masks in which category i
 * sets bit i. Display names are read from the context once, when the singleton is built.
 */
package com.zalmelin.clientmanager;

import com.zalmelin.config.ConfigManager;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.struct.CategoryProfileManager;
import com.zalmelin.widgets.Context;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;

public final class CategoriesManager
{

	private static CategoriesManager instance = null;

	private CategoryProfileManager categoryProfileManager = null;
	
	/**
	 * Created on the first profile query, not in the constructor.
	 */
	private CategoryProfileManager getCategoryManager()
	{
		if(null == categoryProfileManager)
		{
			categoryProfileManager = new CategoryProfileManager();
		}
		
		return categoryProfileManager;
	}

	public static synchronized CategoriesManager getInstance()
	{
		if (null == instance)
		{
			instance = new CategoriesManager();
		}
		return instance;
	}

	
	
	
	
	/* constantes */
	
	// categories ------------------------------------------------
	private final int nb;
	private final int firstCategory = 1 ;	
	private final int lastCategory;

	// categories -------------------------------------------------------
	private final String[] typeNames;


	private CategoriesManager()
	{
		this.nb =	ConfigManager.getInstance().getIntProperty(ServerProperty.NB_CATEGORIES);
		// E.g. an NB_CATEGORIES of 4 gives the range 1 to 4, so isShow is false for 5 to 8.
		lastCategory = firstCategory + nb - 1;
		typeNames = getTypeNames();
	}

	/**
	 * A RemoteException while fetching the visible list makes the category count as hidden instead
	 * of failing.
	 */
	public boolean isShow(final int j){
		try {

			return j >= firstCategory &&
					j <= lastCategory &&
					getVisibleCategories().contains(j) ;
		}
		catch(RemoteException re) {

			return false;
		}
	}

	private List<Integer> getVisibleCategories() throws RemoteException{

		return RMICache.getInstance().getVisibleCategories();
	}

	public int getNbCategories(){

		return nb;
	}

	public int getAllCategories(){

		int mask = 0;

		// Only categories 1 to 8 are tested and bit 0 is never set; e.g. shown categories 1 and 3
		// give 2 | 8 = 10.
		for (int i = 1; i <= 8; i++) {

			if (isShow(i))
			{
				mask |= (1 << i);
			}
		}

		return mask;
	}

	public int getAllCategoriesChoosenAvailable()
	{
		int mask = 0;

		// Uses the profile flag alone, without the range and visibility checks of isShow.
		for (int i=1; i<=8; i++)
			if( isChoosenAvailable(i))
				mask |= (1<<i);

		return mask;
	}

	public int getAllCategoriesImposedAvailable()
	{
		int mask = 0;

		for( int i=1; i<=8; i++)
			if( isImposedAvailable(i))
				mask |= (1<<i);

		return mask;
	}

	public int getAllCategoriesMemberAvailable()
	{
		int mask = 0;

		for (int i=1; i<=8; i++)
		{
			if (isSetMemberAvailable(i))
			{
				mask |= (1<<i);
			}
		}
		return mask;
	}
	
	public boolean isChoosenAvailable(int i)
	{
		return getCategoryManager().getCategoryProfile(i).isChoosenAvailable();
	}
	
	public boolean isImposedAvailable(int i)
	{
		return getCategoryManager().getCategoryProfile(i).isImposedAvailable();
	}

	public boolean isWorkflowAvailable(int i)
	{
		return getCategoryManager().getCategoryProfile(i).isWorkflowAvailable();
	}

	public boolean isSetMemberAvailable(int i)
	{
		return getCategoryManager().getCategoryProfile(i).isSetMemberAvailable();
	}

	public boolean isSetContainerAvailable(int i)
	{
		return getCategoryManager().getCategoryProfile(i).isSetContainerAvailable();
	}



	public boolean isMultipleSelectionAllowed(int id)
	{
		return getCategoryManager().getCategoryProfile(id).allowMultipleSelection();
	}

	public HashMap<Integer, Integer> getMaxMembersLimitMap(){

		return getCategoryManager().getMaxMembersLimitByCategoryMap();
	}

	public List<String> getCheckConstraints(int id)
	{
		return getCategoryManager().getCategoryProfile(id).getCheckConstraints();
	}

	public String getName(int category)
	{
		String name = "";
		
		try{
			
			// Index 0 holds the all-types name; an index outside 0 to 8 becomes an
			// IllegalArgumentException.
			name = typeNames[category];
		}
		catch(ArrayIndexOutOfBoundsException e){
			
			throw new IllegalArgumentException("Wrong type : "+category);
		}
		
		return name;
	}

	private String[] getTypeNames(){

		// Always nine slots, slot 0 for all types and one for each category 1 to 8, whatever the
		// configured count.
		final String typeNames[] = new String[9];
		typeNames[0] = Context.getContext().get("type.All");
		typeNames[1] = Context.getContext().get("type.Students");
		typeNames[2] = Context.getContext().get("type.Teacher");
		typeNames[3] = Context.getContext().get("type.Classroom");
		typeNames[4] = Context.getContext().get("type.Resource");
		typeNames[5] = Context.getContext().get("type.Category5");
		typeNames[6] = Context.getContext().get("type.Category6");
		typeNames[7] = Context.getContext().get("type.Category7");
		typeNames[8] = Context.getContext().get("type.Category8");
		return typeNames;
	}

}
