package com.zalmelin.wizard;

import com.zalmelin.panels.PanelCreateCourse;

/**
 * Couples a begin spin and an end spin over the same labels. Without a fixed duration, end stays
 * at least minGapBetweenSpin after begin. With one, end is exactly begin plus the duration.
 */
public class SpinTimeBeginEnd implements SpinTimeEventsInterface
{
  private final PanelCreateCourse panelCreateCourse;
  private final SpinTime       spinBegin;
  private final SpinTime       spinEnd;

  private int                    startIndex;

  private int                    endIndex;

  private int                    indexDuration;

  private int                    granularity;
  private int                    nbSlots;

  private int                    minGapBetweenSpin;

  private boolean[ ]             availabilities;
  private int                    maxDurationInSlots;
  private boolean                modifyEvent;

  public SpinTimeBeginEnd(String labels[], int granularity,
      int nbSlots, int minGapBetweenSpin)
  {
    // No fixed-end mode and no panel to notify.
    this(labels, granularity, nbSlots, minGapBetweenSpin,false,null);
  }

  public SpinTimeBeginEnd(String labels[], int granularity,
      int nbSlots, int minGapBetweenSpin, boolean managment,PanelCreateCourse panelCreateCourse)
  {
    this.minGapBetweenSpin = minGapBetweenSpin;
    this.nbSlots = nbSlots;
    
    this.granularity = granularity;

    startIndex = 0;
    endIndex = 0;
    // -1 means no fixed duration.
    indexDuration = -1;
    modifyEvent = managment;
    this.panelCreateCourse = panelCreateCourse;
    spinEnd = new SpinTime(labels);
    spinBegin = new SpinTime(labels);

    // Both spins start at index 0 until update(int, int, int) sets a range.
    updateSpins();
    makeConnections();
  }

  private void makeConnections()
  {
    getSpinBegin().linkExternal(this);
    getSpinEnd().linkExternal(this);
  }

  private int getIndexDuration()
  {
    return indexDuration;
  }

  /*
   * interface "externe" des spinner qui demande a quoi servent les modifications
   * S1<------------------------>S2 ici: S1'<---------------->S2 modification de S2 S1<---------
   * ---------------->S2' modification de S1 attention raisonner directement sur les index
   */
  public void update(Object source)
  {
    int spinBeginIndex = getSpinBegin().getCurrentIndex();
    int spinEndIndex = getSpinEnd().getCurrentIndex();

    // PAS DE DUREE prédéfinie
    if (getIndexDuration() < 0)
    {
      if (source == getSpinBegin())
      {
        // Begin cannot go further up once only minGapBetweenSpin slots remain. For example, with
        // nbSlots 20 and a gap of 2, that happens at begin 18.
        if (minGapBetweenSpin == nbSlots - spinBeginIndex)
          getSpinBegin().getButtonUp().setEnabled(false);
        // Moving begin too close pushes end forward. For example, with a gap of 2, begin moved to
        // 5 while end is 6 sets end to 7.
        if (spinBeginIndex + minGapBetweenSpin > spinEndIndex)
        {
          int index = (spinBeginIndex + minGapBetweenSpin);
          getSpinEnd().update(index);
        }
      }
      else if (source == getSpinEnd())
      {
        if (minGapBetweenSpin == spinEndIndex)
          getSpinEnd().getButtonDown().setEnabled(false);
        // Moving end too close pulls begin back to end minus the gap.
        if (spinBeginIndex + minGapBetweenSpin > spinEndIndex)
        {
          int index = (spinEndIndex - minGapBetweenSpin);
          getSpinBegin().update(index);
        }
      }
    }
    else
    /* Avec duree prédéfinie */
    {
      // MODIFICATION DE SPINBEGIN
      if (source == getSpinBegin())
      {
        if (getIndexDuration() == (nbSlots - spinBeginIndex))
          getSpinBegin().getButtonUp().setEnabled(false);
        // With a fixed duration, the other spin is always moved so that end minus begin equals the
        // duration.
        if (spinBeginIndex != spinEndIndex - getIndexDuration())
        {
          int index = (spinBeginIndex + getIndexDuration());
          getSpinEnd().update(index);
        }
      }
      // MODIFICATION DE SPINEND
      else if (source == getSpinEnd())
      {
        if (getIndexDuration() == spinEndIndex)
          getSpinEnd().getButtonDown().setEnabled(false);
        if (spinBeginIndex != spinEndIndex - getIndexDuration())
        {
          int index = spinEndIndex - getIndexDuration();
          getSpinBegin().update(index);
        }
      }
    }
    // a mettre a jour apres l'update car 
    // exclut un nombre d'index en fct de SpinBegin
    updateAvailabilitiesSpinEnd(); // maj : enable/disable index non valides

    // pour mettre a jour les boutons, non directement accessibles
    notifyExternalSpinsButtonsModified();
  }
  
  public void refreshSpins(){
    getSpinBegin().update(getSpinBegin().getCurrentIndex());
    getSpinEnd().update(getSpinEnd().getCurrentIndex());
    checkDisableButtons();
  }
  public void checkDisableButtons(){
    
    int spinBeginIndex = getSpinBegin().getCurrentIndex();
    int spinEndIndex = getSpinEnd().getCurrentIndex();
    // PAS DE DUREE prédéfinie
    if (getIndexDuration() < 0)
    {
      if ((minGapBetweenSpin==spinEndIndex-spinBeginIndex) )
      {
        if(getSpinEnd().getButtonUp().isEnabled()==false) getSpinBegin().getButtonUp().setEnabled(false);
        if(getSpinBegin().getButtonDown().isEnabled()==false) getSpinEnd().getButtonDown().setEnabled(false);
      }
        
    }
    else
    /* Avec duree prédéfinie */
    {
      if (getIndexDuration() == (spinEndIndex - spinBeginIndex))
      {
        if(getSpinEnd().getButtonUp().isEnabled()==false) getSpinBegin().getButtonUp().setEnabled(false);
        if(getSpinBegin().getButtonDown().isEnabled()==false) getSpinEnd().getButtonDown().setEnabled(false);
      }
        
    }
  }
  
  /**
   * availabilities is indexed by begin slot. The begin spin uses it directly, and the end spin's
   * map is derived from it.
   */
  public void update( boolean[ ] availabilities, int maxDurationInSlots )
  {
    this.availabilities = availabilities;  // booléens map pour les availabilities  
    this.maxDurationInSlots = maxDurationInSlots;   // durée max 
    getSpinBegin().update( availabilities );  // le spin[Begin] ne connait pas la durée et ignore 
    updateAvailabilitiesSpinEnd();    // on met a jour les availabilites de spinEnd
  }

  private void updateAvailabilitiesSpinEnd()
  {
    if( !modifyEvent ){
      int spinBeginIndex = getSpinBegin().getCurrentIndex(); 

      // ont initialise tout a false
      boolean[] endAvailabilities = new boolean[nbSlots + minGapBetweenSpin];

      // parcours des index de edit end, bornés par la durée max,
      // jusqu'au premier créneau occupé.
      if( null!=availabilities )
      {
        boolean upEnable = true;
        // End index i maps to availabilities[i - minGapBetweenSpin]. The scan stops after the
        // first occupied slot, or at begin plus maxDurationInSlots. For example, with begin 3, gap
        // 1, max 4 and slot 6 occupied, ends 4, 5 and 6 are available.
        for( int i = (spinBeginIndex + minGapBetweenSpin); (i < (nbSlots + minGapBetweenSpin))
            && i <=(spinBeginIndex+maxDurationInSlots) && upEnable; i++ ){
          if( i>=minGapBetweenSpin){
            upEnable = availabilities[i - minGapBetweenSpin];
            endAvailabilities[ i ]=upEnable;
          }
        }
      }
      // l'update de l'index vers le spin End positionne les valeurs.
      getSpinEnd().update( endAvailabilities );
    }else{
      // seule la fin correspondant a la durée max est disponible
      int indexSpinTime = getSpinBegin().getCurrentIndex();
  
     
      // Only the end at begin plus maxDurationInSlots can be chosen, and only if the begin slot
      // itself is available.
      boolean[] endAvailabilities = new boolean[nbSlots + maxDurationInSlots];
      if( availabilities!=null && availabilities[indexSpinTime] )
         endAvailabilities[indexSpinTime+maxDurationInSlots]=true;
      getSpinEnd().update( endAvailabilities);
    }
    checkDisableButtons();
  }

  public void update(int start, int end, int duration)
  {
    indexDuration = duration;
    startIndex = start;
    endIndex = end;
    // Any duration below -1 is treated as "no fixed duration".
    if (indexDuration < -1)
      indexDuration = -1;
    
    if (getIndexDuration() == -1)
    {
      if (startIndex < 0 || startIndex >= nbSlots)
        startIndex = 0;
      if (endIndex <= startIndex || endIndex > nbSlots)
        endIndex = startIndex + minGapBetweenSpin;
    }
    else
    {
      // An out-of-range start falls back to 0. For example, with nbSlots 20 and duration 4, a
      // start of 17 becomes 0 and end becomes 4.
      if (startIndex < 0 || startIndex >= (nbSlots - getIndexDuration()))
        startIndex = 0;
      if (endIndex <= startIndex || endIndex > (nbSlots - getIndexDuration()))
        endIndex = startIndex + getIndexDuration();
    }
    // pour mettre a jour les spins
    updateSpins();
  }

  private void updateSpins()
  {
    // version simplestupide -- A améliorer
    getSpinBegin().update( startIndex );
    // An index at or past the label count is ignored by SpinTime and the previous index is kept.
    getSpinEnd().update( endIndex );
  }

  /*
   * GETTER FUNCTIONS
   */
  public SpinTime getSpinBegin()
  {
    return spinBegin;
  }

  public SpinTime getSpinEnd()
  {
    return spinEnd;
  }

  public int getSlotFrom()
  {
    return getSpinBegin().getCurrentIndex();
  }

  public int getSlotTo()
  {
    return getSpinEnd().getCurrentIndex();
  }

  public int getSlotDuration()
  {
    return getSlotTo() - getSlotFrom();
  }

  //POUR le spinner c'est des granularités en minutes
  public double getDuration()
  {
    double duration = (double)getSlotDuration() * granularity;
    if (granularity == 30 || granularity == 60)// pour passer de minutes à heurre
      duration = duration / 60;
    return duration;
  }

  public boolean isValidIndexes()
  {
    return getSpinBegin().isValidIndex() && getSpinEnd().isValidIndex();
  }

  
  private void notifyExternalSpinsButtonsModified()
  {
    // The two-argument constructor leaves this null, so nothing is notified.
    if (null != panelCreateCourse){
      panelCreateCourse.spinsButtonsModified();
    }
  }

  
}
