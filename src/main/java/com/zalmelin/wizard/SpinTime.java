/*
 * Shows one label at a time from a fixed array in a read-only field, with up and down buttons that
 * step an index through it. Every change of index or availability goes through update(), which
 * enables the buttons for the current position and recolours the field: black when the index is
 * marked available, red when not. Only clicks on the buttons notify the linked
 * SpinTimeEventsInterface, so a listener may call update(int) on this or another spinner without
 * being called back.
 */
package com.zalmelin.wizard;

import com.zalmelin.gui.PanelAde;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JTextField;

public class SpinTime extends PanelAde implements ActionListener
{


  /**
   * | vv|
   * | 2 ^|
   *----------
   */
  
	
	/**
	 * serial version UID.
	 */
	private static final long      serialVersionUID = 520L;

	private JTextField             field;

	
	private JButton                buttonUp;
	private JButton                buttonDown;
	
	// instance ref qui peut recevoir des informations externes
	private SpinTimeEventsInterface extern;

	// index disponibles
	private boolean[ ]             availableIndexes; 
	/**
	 * Labels shown in the field; null leaves every control disabled.
	 */
	private String[ ]              valueIndexes;
	
	/**
	 * Index into valueIndexes; the constructor sets it to 0 when labels are given, otherwise it
	 * stays -1.
	 */
	private int                    currentIndex = -1;
	
	
	/**
	 * Constructor.
	 * 
	 * @param valueIndexes
	 *            the labels.
	 */
	public SpinTime(String[ ] valueIndexes)
	{
		super();

		this.valueIndexes = valueIndexes;
		
		// With labels present, the spinner starts on the first one and every index is unavailable
		// until an availability array arrives.
		if( null!=this.valueIndexes )
		{
		  currentIndex = 0;
		  availableIndexes = new boolean[valueIndexes.length];
		  Arrays.fill(availableIndexes, false);
		}
		
		initialize();
		makeConnections();
		update();
	}
	
	
	
  public int getCurrentIndex()
  {
    return currentIndex;
  }

  /**
   *  change l'index 
   */
  public void update(int index)
  {
    // An index at or beyond the label count is ignored, but the controls are still refreshed.
    if( null!=valueIndexes && valueIndexes.length>index)
      currentIndex=index;
    update();
  }

  
  public void update( boolean[ ] availability )
  {
    // The array is kept as given, so its length may differ from the label count; isAvailable()
    // treats missing entries as unavailable.
    this.availableIndexes = availability;
    update();
  }
  
  public void update( boolean[ ] availability, int index )
  {
    if( null!=valueIndexes && valueIndexes.length>index)
      currentIndex=index;
    this.availableIndexes = availability;
    update();
  }
  
  
  private void update()
  {
    // init
    boolean areAllIndexDisabled = null==valueIndexes || 0==valueIndexes.length || currentIndex==-1 ;
    boolean isDownDisabled  = true;
    boolean isUpDisabled  = true;
    
    // les index ne sont pas tous disabled -> currentIndex valide
    if (!areAllIndexDisabled)
    {  
      // tests d'indices
      isDownDisabled = currentIndex==0;
      // For example, with three labels, index 2 disables up and leaves down enabled, while index 0
      // does the reverse.
      isUpDisabled = currentIndex>=valueIndexes.length -1;
    }   
    getButtonUp().setEnabled(!areAllIndexDisabled && !isUpDisabled);
    getButtonDown().setEnabled(!areAllIndexDisabled && !isDownDisabled);
    getField().setEnabled(!areAllIndexDisabled);
    updateField();
  }
	
	
	
	
	private void initialize()
	{
		this.setLayout( new BorderLayout());

		final Box hBox = Box.createHorizontalBox( );
		hBox.add(getField());
		hBox.add(Box.createHorizontalStrut(5));
		final Box vBox = Box.createVerticalBox( );
		vBox.add(getButtonUp( ));
		vBox.add(Box.createVerticalStrut(1));		
		vBox.add(getButtonDown( ));
		hBox.add(vBox);

		add(hBox, BorderLayout.CENTER);
	}
	
	private void makeConnections()
	{
		getButtonUp().addActionListener(this);
		getButtonDown().addActionListener(this);
	}

	public void actionPerformed(ActionEvent event)
	{
		final Object src = event.getSource();
		if( src == getButtonUp() )
			Up();
		else if( src == getButtonDown() )
			Down();
	}

	private JTextField getField()
	{
		if( null == field)
		{
			field = new JTextField(10);
			field.setEditable(false);
			field.setBackground(Color.white);
		}
		return field;
	}

	public JButton getButtonUp( )
	{
		if( null == buttonUp)
		{
			buttonUp = new JButton();

			// Only the size is set, leaving the vertical box in initialize() to place the button.
			buttonUp.setSize( 20,12 );
			setIcon( buttonUp,"up.gif");
		}
		return buttonUp;
	}
	
  public JButton getButtonDown( )
  {
    if( null == buttonDown)
    {
      buttonDown = new JButton();
      buttonDown.setSize( 20,12 );
      setIcon( buttonDown,"down.gif");
    }
    return buttonDown;
  }
	
	
  private void Down( )
  {
    if (getCurrentIndex() > 0)
    {
      currentIndex--;
      update();
      updateExternal();
    }
  }
  
  private void Up( )
  {
    if( getCurrentIndex() < (valueIndexes.length-1) )
    {
      currentIndex++;
      update();
      updateExternal();
    }
  }
  
  private void updateField()
  {
    // Text and colour change only for an index within the labels; otherwise the field keeps its
    // old text and turns dark gray.
    if( getCurrentIndex() > -1 && null!=valueIndexes && getCurrentIndex()< valueIndexes.length )
    {
      getField().setText( valueIndexes[ getCurrentIndex() ] );
      if(isAvailable(getCurrentIndex()))
      {
        getField().setForeground(Color.black);
        getField().setSelectedTextColor(Color.black);
      }
      else
      {
        getField().setForeground(Color.red);
        getField().setSelectedTextColor(Color.red);
      }
    }
    else getField().setForeground(Color.darkGray);
  }
  
  public boolean isValidIndex()
  {
    return isAvailable( getCurrentIndex());
  }
  
  
  public boolean isAvailable(int index)
  {
    // An index past the end of the availability array, or a null array, counts as unavailable.
    if( null!=availableIndexes && availableIndexes.length>index)
    {
      return availableIndexes[ index ];
    }
    return false;
      
  }
  
  private void updateExternal()
  {
    if(null!=extern)
    {
      extern.update(this);
    }
  }
  
  public void linkExternal(SpinTimeEventsInterface externClass)
  {
    extern = externClass;
  }
  
  
}
