package com.zalmelin.clientmanager;

import java.util.Comparator;

/**
 * Classe de comparaison de deux VirtualEvent en fonction de différents critères.
 * Les différents critères sont des codes exposés dans cette même classe :
 * - DURATION sur la durée
 * - SESSION sur la session
 * - REPETITION sur la repétition
 * Le sens ASCENDING est l'ordre croissant. L'ordre décroissant est DESCENDING.
 */
final class VirtualEventsComparator
implements Comparator
{
    // <CLASS_CONSTANT>
    // **** *****************************************************************
    //  	CONSTANTES PUBLIC
    // **** *****************************************************************
    // -> Critères de tries
    public static final int DURATION	= 0;
    public static final int SESSION	= 1;
    public static final int REPETITION	= 2;
    
    // -> Sens ascendant de tries
    public static final int ASCENDING	= 1;
    /**
     * These values also act as multipliers: the sign of a key difference times the chosen
     * direction gives the result.
     */
    public static final int DESCENDING	= - 1;
    
    // </CLASS_CONSTANT>
    
    // <ATTRIBUTE>
    // **** *****************************************************************
    //  	ATTRIBUTS PRIVEES
    // **** *****************************************************************
    
    private int _iSortCriteria		= 0;
    /**
     * Until setAscendingDescending succeeds the direction is 0, so every comparison yields 0. The
     * criterion defaults to 0, which is DURATION.
     */
    private int _iAscendingDescending	= 0;
    
    // </ATTRIBUTE>
    
    // <CONSTRUCTOR>
    // **** *****************************************************************
    //  	CONSTRUCTEUR
    // **** *****************************************************************
    
    /**
     * Constructeur
     **/
    public VirtualEventsComparator( )
    {
    }
    
    // </CONSTRUCTOR>
    
    
    // <PUBLIC_CLASS>
    
    /**
     * IMPLANTATION DE L'INTERFACE Comparator 
     * Compare ses deux arguments. Retourne un entier négatif, zéro,
     * ou un entier positif si le premier argument est moins grand, 
     * égal ou plus grand que le deuxième.
     * @param _oObjectOne le premier objet a comparé
     * @param _oObjectTwo le deuxieme objet a comparé
     * @return un entier négatif, zéro ou positif selon que le premier
     * argument est moins grand, égal ou plus grand que le deuxième.	 
     **/
    public int compare( Object _oObjectOne, Object _oObjectTwo )
    {
    	// Any Throwable, including a ClassCastException for an argument that is not a
    	// VirtualEvent, is swallowed and the pair compares as equal.
    	try
        {
	        // TypeCast des évènements virtuels
	        VirtualEvent _eObjectOne = ( VirtualEvent ) _oObjectOne;
	        VirtualEvent _eObjectTwo = ( VirtualEvent ) _oObjectTwo;
	
	        // Comparaison de la durée
	        if ( getSortCriteria( ) == VirtualEventsComparator.DURATION )
	        {
	            // Example: durations 2.5 and 1.5 give a positive difference, so with DESCENDING
	            // the result is 1 * -1 = -1 and the longer event sorts first.
	            if ( _eObjectOne.getHourDuration( ) - _eObjectTwo.getHourDuration( ) > 0 )
	            {
	                return ( VirtualEventsComparator.ASCENDING   *    getAscendingDescending( ) );
	            }
	            else
	            {
	                if ( _eObjectOne.getHourDuration( ) - _eObjectTwo.getHourDuration( ) < 0 )
	                {
	                    // DESCENDING * direction gives -1 when ascending and +1 when descending,
	                    // so the shorter event moves the other way.
	                    return ( VirtualEventsComparator.DESCENDING  *   getAscendingDescending( ) );
	                }
	                else
	                {
	                    return 0;
	                }
	            }
	        }
	        // Comparaison de la session
	        else
	        {
	            if ( getSortCriteria( ) == VirtualEventsComparator.SESSION )
	            {
	                if ( _eObjectOne.getSession( ) - _eObjectTwo.getSession( ) > 0 )
	                {
	                    return ( VirtualEventsComparator.ASCENDING   *    getAscendingDescending( ) );
	                }
	                else
	                {
	                    if ( _eObjectOne.getSession( ) - _eObjectTwo.getSession( ) < 0 )
	                    {
	                        return ( VirtualEventsComparator.DESCENDING  *   getAscendingDescending( ) );
	                    }
	                    else
	                    {
	                        return 0;
	                    }
	                }
	            }
	            // Comparaison de la Repetition
	            else
	            {
	                if ( getSortCriteria( ) == VirtualEventsComparator.REPETITION )
	                {
	                    if ( _eObjectOne.getRepetition( ) - _eObjectTwo.getRepetition( ) > 0 )
	                    {
	                        return ( VirtualEventsComparator.ASCENDING   *    getAscendingDescending( ) );
	                    }
	                    else
	                    {
	                        if ( _eObjectOne.getRepetition( ) - _eObjectTwo.getRepetition( ) < 0 )
	                        {
	                            return ( VirtualEventsComparator.DESCENDING  *   getAscendingDescending( ) );
	                        }
	                        else
	                        {
	                            return 0;
	                        }
	                    }
	                }
	            }
	        }
        }
        catch ( Throwable t )
        {
            // Nothing
        }
    
        // Reached after a caught Throwable or when the criterion matches none of the three codes.
        return 0;
    }
    
    /**
     * Retourne le sens du tri ascendant ou non
     **/
    public int getAscendingDescending( )
    {
        return ( _iAscendingDescending );
    }
    
    /**
     * Retourne le criteres de tri
     **/
    public int getSortCriteria( )
    {
        return ( _iSortCriteria );
    }
    
    /**
     * Definit le sens du tri
     **/
    public boolean setAscendingDescending( int _iAscendingDescending )
    {
        // Only 1 or -1 is accepted. Any other value leaves the direction unchanged and returns
        // false.
        if ( ( _iAscendingDescending == VirtualEventsComparator.ASCENDING ) || ( _iAscendingDescending == VirtualEventsComparator.DESCENDING ) )
        {
            this._iAscendingDescending = _iAscendingDescending;
            
            return ( true );
        }
    
        return ( false );
    }
    
    /**
     * Definit le critere de tri
     **/
    public boolean setSortCriteria( int _iSortCriteria )
    {
        // Only 0, 1 or 2 is accepted. Any other value leaves the criterion unchanged and returns
        // false.
        if ( ( _iSortCriteria == VirtualEventsComparator.DURATION ) || ( _iSortCriteria == VirtualEventsComparator.SESSION ) || ( _iSortCriteria == VirtualEventsComparator.REPETITION ) )
        {
        	this._iSortCriteria = _iSortCriteria;
            return ( true );
        }
    
        return ( false );
    }
    
    // </PUBLIC_CLASS>
}
