package com.zalmelin.panels;

import com.zalmelin.gui.PanelAde;
import com.zalmelin.proxy.ListEtEventInfo;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.Field;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Class to display notes for an activity
 */
public class PanelNotes extends PanelCommon
{

  // ///////////////////////////////
  // Constants
  // ///////////////////////////////

  /**
   * Serialization version
   */
  private static final long serialVersionUID	= 520L;

  // ///////////////////////////////
  // Attributes
  // ///////////////////////////////

  /**
   * The name of the module (the Course name)
   */
  String				name;

  boolean				isEditable;

  boolean				isNew;

  int				sessionId;

  int				repetitionId;

  /**
   * The field course
   */
  JTextComponent		textActivity;

  /**
   * The field event note
   */
  JTextComponent		textEvent;

  // ///////////////////////////////
  // Building and initializing
  // ///////////////////////////////

  /**
   * Builds a new Panel to display notes for an activity
   * 
   * @param id the activation identifier
   * @param adeInfo the activity information
   * @throws RemoteException if an error occurs
   */
  public PanelNotes(Identifier id, ListEtEventInfo adeInfo) throws RemoteException
  {
    initialize(id, adeInfo);
  }

  private void initialize(Identifier id, ListEtEventInfo adeInfo) throws RemoteException
  {
    // Only the first course of the list is used. Other courses in the list are ignored by this
    // panel.
    Course course = adeInfo.getList().getListCourses().getList().getFirst();
    EtEvent currentComponent;

    String note= "";
    // Each pass overwrites sessionId, repetitionId and note, so only the last selected event's
    // note is shown. An empty selection keeps note as "" and leaves both ids unchanged.
    Iterator i = adeInfo.getSelection().listIterator();
    // This panel is only ever built for existing notes, so isNew is always false here.
    isNew = false;
    while (i.hasNext())
    {
	currentComponent = (EtEvent) i.next();
	sessionId = currentComponent.getSession();
	repetitionId = currentComponent.getRepetition();

	note = course.getEventNote(sessionId, repetitionId);
    }

    if (null != course)
    {
      name = course.getName();
      isEditable = course.testAccess(id, Action.COURSE_EDIT);
      textActivity = GuiUtil.createField(Field.INFO_ACTIVITY, 330, Field.INFO_ACTIVITY.getMaxSize());
      // The event note goes in a multi-line area. The activity field is built with the size limit
      // of its Field.
      textEvent = new JTextArea(note);
      // The activity field is filled only after creation, so the limits set by createField apply
      // to it.
      textActivity.setText(course.getField(id, Field.INFO_ACTIVITY).toString());
      show(this, textActivity, textEvent, isNew, isEditable);
    }
  }

  // ///////////////////////////////
  // Not used methods
  // ///////////////////////////////

  @Override
  protected void activate(boolean activate) throws RemoteException
  {
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
  }

  @Override
  public void fullUpdate()
  {
  }

  // ///////////////////////////////
  // Properties
  // ///////////////////////////////

  @Override
  public String getName()
  {
    return name;
  }

  /**
   * @return Returns the textActivity.
   */
  public JTextComponent getTextActivity()
  {
    return textActivity;
  }

  public JTextComponent getTextEvent()
  {
    return textEvent;
  }
  @Override
  public void select(Object timeSlots, int flag) throws RemoteException
  {
  }

  // ///////////////////////////////
  // Protected and private methods
  // ///////////////////////////////

  /**
   * Displays current notes
   *
   * @param ade the ade to add to
   * @param title the course notes component
   * @param labelEvent the event notes component
   */
  public void show(final PanelAde ade, JTextComponent title, JTextComponent labelEvent, boolean isNew, boolean isEditable)
  {
    // Gaps of 5 pixels between regions. show lays out the given panel, which need not be this one.
    ade.setLayout(new BorderLayout(5, 5));
    // title
    Box boxTitle = Box.createVerticalBox();
    Box boxTitleEvent = Box.createVerticalBox();
    // Titled border with inner padding of 8 top, 12 left, 11 bottom and 11 right. The event box
    // below uses the same values.
    boxTitle.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(get("Course")), BorderFactory.createEmptyBorder(8, 12, 11, 11)));
    boxTitle.setPreferredSize(new Dimension(400, 250));
    boxTitle.add(new JScrollPane(title));

    boxTitleEvent.setPreferredSize(new Dimension(400, 250));
    boxTitleEvent.add(new JScrollPane(labelEvent));
    boxTitleEvent.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(get("LabelEvent")), BorderFactory.createEmptyBorder(8, 12, 11, 11)));

    // The course box sits at the top. The event notes take the centre, so they get any extra space
    // when the panel grows.
    ade.add(boxTitle, BorderLayout.NORTH);
    ade.add(boxTitleEvent, BorderLayout.CENTER);

  }

}
