package com.zalmelin.clientmanager;

import com.zalmelin.beans.settings.ActivitySettings;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.info.InfoEvent;
import com.zalmelin.panels.PanelCreateCourse;
import com.zalmelin.panels.PanelMail;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.proxy.ListEtEvent;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.CostWeights;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.EtEvent;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Manages the displayed courses and creates activities, placing their events for the client.
 */
public final class CourseClientManager extends AbstractManager {
    /**
     * Lits of all Displayed-Courses
     */
    private ListCourseInfo _selectedCourses;

    /**
     * Default public contructor
     */
    public CourseClientManager(PanelAde panel) {
        super(panel);
    }

    /**
     * Creates an activity in the given folder, links the participants and places its first event
     * at absoluteSlot. For "consecutive" it then places the remaining events; for "regular" it
     * places the remaining repetitions.
     */
    public int createSimpleActivity(ActivitySettings settings,
                                    List<Entity> participants, int absoluteSlot, boolean notify,
                                    String currentDateSelector) throws RemoteException {
        // 2: placed, 0: placement failed, 1: error
        int returnCode = 2;
        TransactionManager.getInstance().beginTransaction();
        try {
            int[] oids = null;

            // Only folder ids -1 and -2 require the root-activity creation permission.
            if ((settings.getFolderId() == -1)
                    || (settings.getFolderId() == -2)) {
                //checks permission
                getProject().checkPermission(getId(), Permission.PROJECTS_CREATE_ROOT_ACTIVITY);
            }

            Course course = getProxy().createActivity(settings.getFolderId());

            if (null != course) {

                //affectation des paramètres
                course.setSettings(getId(), settings);

                if (null != participants) {
                    for (Entity entity : participants) {
                        course.associateEntity(getId(), -1, entity);
                    }
                } // end of if (null != participants)

                // Commits the activity and its participants before any placement. The lock is kept
                // until endTransaction.
                TransactionManager.getInstance().commitTransactionNoUnlock();
                //placement de la séance
                EtEvent etEvent = course.placeEvent(getId(), 0, 0, absoluteSlot, getWeights());

                // A failed first placement sets 0. Both follow-up branches then skip, so the null
                // etEvent is never dereferenced.
                if (null == etEvent) {
                    returnCode = 0;
                }
                if ((returnCode == 2) && currentDateSelector.equals("consecutive")) {
                    // One event per '+'-separated part of the duration; for example "a+b+c" gives
                    // 3.
                    int duration = settings.getDuration().split("\\+").length;
                    oids = new int[duration];
                    oids[0] = etEvent.getOid();
                    if (duration > 1) {
                        int nSlots = RMICache.getInstance().getNSlots();
                        // Rounds down to the first slot of the current nSlots block. With nSlots
                        // 20 and absoluteSlot 47, this gives 40, so the next events start at 60
                        // and 80.
                        int tmpAbsoluteSlot =
                                (absoluteSlot / nSlots) * nSlots;

                        for (int i = 1; i < duration; i++) {
                            tmpAbsoluteSlot += nSlots;

                            // Placement de l'évenenet qui suit
                            etEvent = course.placeEvent(getId(), i, 0, tmpAbsoluteSlot, getWeights());
                            // A virtual event counts as a failed placement and stops the series.
                            if (null == etEvent || etEvent.isVirtual()) {
                                //Si le placement s'est mal passé, on sort
                                returnCode = 0;
                                break;
                            }
                            oids[i] = etEvent.getOid();
                        } //End of for (int i = 1; i < duration; i++)

                    } //End of if (duration > 1)
                }
                else if ((returnCode == 2) && currentDateSelector.equals("regular")) {

                    // On récupère le nombre de répétitions demandées
                    int nbRepetition = settings.getRepetition();

                    oids = new int[nbRepetition];
                    oids[0] = etEvent.getOid();

                    if (nbRepetition > 1) {
                        // On récupère le nombre de slots dans une journée
                        int nSlots = RMICache.getInstance().getNSlots();
                        // Each repetition keeps the same offset, one nSlots block later. With
                        // nSlots 20 and a start at 47, they fall at 67 and 87.
                        for (int i = 1; i < nbRepetition; i++) {

                            // On décalle le slot d'une journée
                            absoluteSlot += nSlots;

                            // Placement de l'évenenet qui suit
                            etEvent = course.placeEvent(getId(), 0, i, absoluteSlot, getWeights());
                            if (null == etEvent || etEvent.isVirtual()) {
                                // Si le placement s'est mal passé, on sort
                                returnCode = 0;
                                break;
                            }
                            oids[i] = etEvent.getOid();
                        } //End of for (int i = 1; i < nbRepetition; i++)

                    } //End of if (nbRepetition > 1)
                }

                // Commits the placements before notifying or unscheduling.
                TransactionManager.getInstance().commitTransactionNoUnlock();

                if (returnCode == 2) {
                    if (notify) {
                        // Several events are mailed together as one list. On success, every oids
                        // entry is filled, because a break always sets returnCode to 0.
                        if (null != oids && oids.length > 1) {
                            notifyByEmail(getProxy().getEtEvents(oids).getList());
                        } else {
                            notifyByEmail(etEvent);
                        }
                    }
                } else {
                    // Any placement failure unschedules all events of the course, so a series is
                    // placed entirely or not at all.
                    course.unscheduleEvents(getId());
                }

            } // end of if (null != course)

            TransactionManager.getInstance().endTransaction();

        } catch (Throwable throwable) {
            // Any Throwable cancels the transaction and yields 1.
            returnCode = 1;
            TransactionManager.getInstance().cancelTransaction();
            doError(throwable);
        } // end of try-catch

        return returnCode;
    }

    /**
     * Sends an event by e-mail.
     *
     * @param etEvent the event to be sent.
     * @throws java.rmi.RemoteException RMI exception.
     */
    private void notifyByEmail(EtEvent etEvent) throws RemoteException {

        PanelMail panelMail = new PanelMail();
        // Mail is sent only when the user confirms the mail panel.
        if (panelMail.showPanel()) {

            etEvent.sendMail(getId(), TimeZone.getDefault(), Locale.getDefault(), panelMail.getComment(),
                    panelMail.getCheckSenderState());

        }

    }

    private void notifyByEmail(ListEtEvent listEtEvent) throws RemoteException {

        PanelMail panelMail = new PanelMail();
        if (panelMail.showPanel()) {

            listEtEvent.sendMail(getId(), TimeZone.getDefault(), null, null, null,
                    panelMail.getComment(), null, null, Locale.getDefault(), panelMail.getCheckSenderState());

        }

    }

    /**
     * Returns all events of the displayed courses.
     */
    public InfoEvent[] getAllEvents() throws RemoteException {
        // Requires setSelectedCourses to have been called first; getCourses is null until then.
        return getCourses().getList().allEvents();
    } // End of getAllEvents()

    /**
     * Returns the placed events of the displayed courses.
     */
    public InfoEvent[] getEventsPlaced() throws RemoteException {
        return getCourses().getList().placedEvents();
    } // End of getEventsPlaced()

    /**
     * Returns the displayed courses.
     */
    public ListCourseInfo getCourses() {
        return _selectedCourses;
    } // End of getCourses()

    public InfoEvent[] getTrashEvents() throws RemoteException {
        return getCourses().getList().trashEvents();
    } // End of getTrashEvents()

    /**
     * Affects the local variable _selectedCourses with the parameter toBeUpdate.
     * This method allows to update the list of Displayed courses
     *
     * @param toBeUpdate the new list of displayed course
     */
    public void setSelectedCourses(ListCourseInfo toBeUpdate) {
        _selectedCourses = toBeUpdate;
    } // End of setSelectedCourses()

    /**
     * Returns false at the first participant whose entity type is not available for imposition. An
     * empty list gives true.
     */
    private boolean checkImposedParticipantCategoryAvailabilty(List<Entity> participants) throws RemoteException {

        for (int i = 0; i < participants.size(); i++) {
            if (!CategoriesManager.getInstance().isImposedAvailable((participants.get(i)).getEntityType())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Displays the <code>PanelCreateCourse</code> and creates a new event if we click on <code>OK</code>.
     *
     * @param folderId         the id folder
     * @param selectedStudents the list of students
     * @param selectedStaff    the list of staffs
     */
    public int createNewCourse(int folderId, ListEntityInfo selectedStudents, ListEntityInfo selectedStaff) throws RemoteException {
        List participants;
        int returnCode = 2;

// Display data
        PanelCreateCourse searchPanel = new PanelCreateCourse(
                getProject(), folderId, 0, selectedStaff,
                selectedStudents, null);

// show dialog
        String title = get("TitleCreateEvent");

        if (searchPanel.showFixedDialog(getPanel(), title, searchPanel.isValidParameters())) {

// are all parameters values correct?
            if (!searchPanel.isValidParameters()) {
                return 0;
            }

            // the selected participants
            participants = searchPanel.getParticipants();

            // Checked before any server creation, so a mismatch creates nothing.
            if (!checkImposedParticipantCategoryAvailabilty(participants)) {
                doError(get("MsgWarningBadAffectationCategory"), get("LabelWarning"));
                return 1;
            }

// New event settings
            ActivitySettings newEventSettings = searchPanel.getSettings();

            RMICache.getInstance().getNSlots();
            if ((returnCode = createSimpleActivity(newEventSettings, participants, searchPanel.getAbsoluteSlot(),
                    searchPanel.getMail(), searchPanel.getCurrentDateSelector())) != 2) {
                return returnCode;
            }
        } // end of showFixedDialog
        return 2;
    }

    /**
     * Returns the current cost weights.
     */
    private CostWeights getWeights() {
        return WeightsManager.getInstance().getWeights();
    } // End of getWeights()

} // End of CourseClientManager
