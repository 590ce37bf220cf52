package com.zalmelin.panels;

/**
 * Interface pour des constantes utill.
 */
public interface AdeConst {
  /**
   * Fixed sizes for the columns named by each suffix. These are plain ints and no unit is stated
   * here. As interface fields they are implicitly public, static and final.
   */
  public static final int COL_SIZE_RIGHTS = 40;
  public static final int COL_SIZE_COLOR = 16;
  public static final int COL_SIZE_ICON = 25;
  public static final int COL_SIZE_REPLIED = 16;
  public static final int COL_SIZE_TERMINATED = 16;
  public static final int COL_SIZE_ACTIVE = 16;
  public static final int COL_SIZE_LINKTYPE = 40;

  /**
   * Rendre le lien courant actif pour l enveloppe du creneau
   */
  public static final String ACTION_ACTIVATE_LINK = "ACTION_ACTIVATE_LINK";

  /** ajouter une nouvelle entree. */
  public static final String ACTION_ADD = "ACTION_ADD";

  /** ajouter un assignation. */
  public static final String ACTION_ADD_ASSIGNMENT = "ACTION_ADD_ASSIGNMENT";

  /**
   * Ajouter un cours a partir des tuiles
   */
  public static final String ACTION_ADD_COURSE = "ACTION_ADD_COURSE";

  /**
   * Ajouter setup time at slot
   */
  public static final String ACTION_ADD_SETUP_TIME = "ACTION_ADD_SETUP_TIME";

  /**
   * Ajout d'un evenement dans un calcul partiel
   */
  public static final String ACTION_ADD_TO_PARTIAL_CALCULATION = "ACTION_ADD_TO_PARTIAL_CALCULATION";

  /**
   * Ajout d'un evenement dans un calcul partiel
   */
  public static final String ACTION_ADD_TO_PARTIAL_CALCULATION_AND_LAUNCH =
    "ACTION_ADD_TO_PARTIAL_CALCULATION_AND_LAUNCH";

  /**
   * Emploi du temps du tous les participants du cours selectionne
   */
  public static final String ACTION_ALL_PARTICIPANTS_TIMETABLE = "ACTION_ALL_PARTICIPANTS_TIMETABLE";

  /** Telecharger> Gestionnaire de fichiers */
  public static final String ACTION_BACKUP_MANAGER = "ACTION_BACKUP_MANAGER";

  /**
   * Changer de backend
   */
  public static final String ACTION_BROWSER = "ACTION_BROWSER";

  /** inverser l'orientation (horizontal  <-> vertical). */
  public static final String ACTION_CHANGE_ORIENTATION = "ACTION_CHANGE_ORIENTATION";

  /** supprimer la liste*/
  public static final String ACTION_CLEAR_LIST = "ACTION_CLEAR_LIST";

  /**
   * Action command strings. Each value equals its constant's name, except ACTION_EDIT_GROUP and
   * ACTION_EDIT_USER, which hold "ACTION_CHANGE_GROUP" and "ACTION_CHANGE_USER". Two constants
   * with the same text could not be told apart, so a new value must differ from every other one
   * here. This action pairs with ACTION_EXPAND_COURSEFOLDERS.
   */
  public static final String ACTION_COLLAPSE_COURSEFOLDERS = "ACTION_COLLAPSE_COURSEFOLDERS";

  /**
   * Commande indiquant d'afficher la fenetre des conflits
   */
  public static final String ACTION_CONFLICTS = "ACTION_CONFLICTS";

  /** copier un cours. */
  public static final String ACTION_COPY_COURSE = "ACTION_COPY_COURSE";

  /** copier une activite. */
  public static final String ACTION_COPY_ENTITY = "ACTION_COPY_ENTITY";

  /** copier un projet. */
  public static final String ACTION_COPY_PROJECT = "ACTION_COPY_PROJECT";

  /** modifier une famille de cout. */
  public static final String ACTION_COST_FAMILY = "ACTION_COST_FAMILY";

  /** modifier un type de cout. */
  public static final String ACTION_COST_TYPE = "ACTION_COST_TYPE";

  /** action permettant de changer des ressources dans la fenetre de cours. */
  public static final String ACTION_COURSE_RESOURCES = "ACTION_COURSE_RESOURCES";


  public static final String ACTION_EVENT_LOG = "ACTION_EVENT_LOG";

  /**
   * Caracteristique dialog
   */
  public static final String ACTION_CREATE_CARACTERISTIC = "ACTION_CREATE_CARACTERISTIC";

  /** creer un site. */
  public static final String ACTION_CREATE_SITE = "ACTION_CREATE_SITE";

  /** creer un rapport de participants. */
  public static final String ACTION_CREATE_SETMEMBER = "ACTION_CREATE_SETMEMBER";

  /** creer un rapport de participation. */
  public static final String ACTION_CREATE_SETMEMBERSHIP = "ACTION_CREATE_SETMEMBERSHIP";

  /** creer un rapport consecutif. */
  public static final String ACTION_CREATE_CONSECUTIVE = "ACTION_CREATE_CONSECUTIVE";

  /** creer un cout. */
  public static final String ACTION_CREATE_COST = "ACTION_CREATE_COST";

  /** creer un nouveau cours. */
  public static final String ACTION_CREATE_COURSE = "ACTION_CREATE_COURSE";

  /** creer tout. */
  public static final String ACTION_CREATE = "ACTION_CREATE";

  /** creer un fold d'un type de ressource. */
  public static final String ACTION_CREATE_FOLDER_ADMIN = "ACTION_CREATE_FOLDER_ADMIN";

  /** creer un groupe de cours. */
  public static final String ACTION_CREATE_COURSE_GROUP = "ACTION_CREATE_COURSE_GROUP";

  /** creer une ressource. */
  public static final String ACTION_CREATE_ENTITY = "ACTION_CREATE_ENTITY";

  /** creer un groupe de ressources. */
  public static final String ACTION_CREATE_ENTITY_GROUP = "ACTION_CREATE_ENTITY_GROUP";

  /** creer un rapport de jour. */
  public static final String ACTION_CREATE_NSD = "ACTION_CREATE_NSD";

  /** creer un nouveau projet. */
  public static final String ACTION_CREATE_PROJECT = "ACTION_CREATE_PROJECT";

  /** creer une sequence.. */
  public static final String ACTION_CREATE_SEQUENCE = "ACTION_CREATE_SEQUENCE";

  /** creer un groupe. */
  public static final String ACTION_CREATE_GROUP = "ACTION_CREATE_GROUP";

  /** creer une sequence inverse. */
  public static final String ACTION_CREATE_REVERSE_SEQUENCE = "ACTION_CREATE_REVERSE_SEQUENCE";

  /** configurer les jours. */
  public static final String ACTION_DAY_CONFIG = "ACTION_DAY_CONFIG";

  /** Rendre le lien courant inactif pour l enveloppe du creneau */
  public static final String ACTION_DEACTIVATE_LINK = "ACTION_DEACTIVATE_LINK";

  /** supprimer le cours. */
  public static final String ACTION_DELETE_COURSE = "ACTION_DELETE_COURSE";

  /** supprimer. */
  public static final String ACTION_DELETE = "ACTION_DELETE";

  /** supprimer l'activite.. */
  public static final String ACTION_DELETE_ENTITY = "ACTION_DELETE_ENTITY";

  /** supprimer l'evenement. */
  public static final String ACTION_DELETE_EVENT = "ACTION_DELETE_EVENT";

  /** supprimer un lien. */
  public static final String ACTION_DELETE_LINK = "ACTION_DELETE_LINK";

  /** supprimer un projet. */
  public static final String ACTION_DELETE_PROJECT = "ACTION_DELETE_PROJECT";

/** desactiver cours. */
  public static final String ACTION_DESACTIVATECOURSE = "ACTION_DESACTIVATECOURSE";

  /** descendre le cours. */
  public static final String ACTION_DOWN_COURSE = "ACTION_DOWN_COURSE";

  /** editer la couleur courante. */
  public static final String ACTION_EDIT_COLOR = "ACTION_EDIT_COLOR";

  /** rendre ou editer les colonnes. */
  public static final String ACTION_EDIT_COLUMNS = "ACTION_EDIT_COLUMNS";

  /** Changer le groupe affecte au cours. */
  public static final String ACTION_EDIT_GROUP = "ACTION_CHANGE_GROUP";

  /** editer un lien. */
  public static final String ACTION_EDIT_LINK = "ACTION_EDIT_LINK";

  /** creer un lien. */
  public static final String ACTION_CREATE_LINK = "ACTION_CREATE_LINK";

  /** editer les rights. */
  public static final String ACTION_EDIT_RIGHTS = "ACTION_EDIT_RIGHTS";

  /** editer la caracteristique proprietaire. */
  public static final String ACTION_EDIT_OWNER = "ACTION_EDIT_OWNER";

  /** Editer le type de l entite. */
  public static final String ACTION_EDIT_TYPE = "ACTION_EDIT_TYPE";

  /** Changer l'utilisateur affecte au cours. */
  public static final String ACTION_EDIT_USER = "ACTION_CHANGE_USER";

  /** ajouter un evenement. */
  public static final String ACTION_EVENT_ADD = "ACTION_EVENT_ADD";

  /** copier un evenement. */
  public static final String ACTION_EVENT_COPY = "ACTION_EVENT_COPY";

  /** supprimer un evenement. */
  public static final String ACTION_EVENT_DELETE = "ACTION_EVENT_DELETE";

  /**  export cours. */
  public static final String ACTION_EVENT_EXPORT_CALENDAR = "ACTION_EVENT_EXPORT_CALENDAR";

  /** extraire une evenement de la repetition.. */
  public static final String ACTION_EVENT_EXTRACT_ONLY = "ACTION_EVENT_EXTRACT_ONLY";

  /** extraire une evenement de la repetition. */
  public static final String ACTION_EVENT_EXTRACT_AND_SORT = "ACTION_EVENT_EXTRACT_AND_SORT";

  /** modifier un evenement.*/
  public static final String ACTION_EVENT_MODIFY = "ACTION_EVENT_MODIFY";

  /**
   * Counterpart of ACTION_COLLAPSE_COURSEFOLDERS.
   */
  public static final String ACTION_EXPAND_COURSEFOLDERS = "ACTION_EXPAND_COURSEFOLDERS";

  /** exporter. */
  public static final String ACTION_EXPORT = "ACTION_EXPORT";

  /** export xml compression format */
  public static final String ACTION_EXPORT_XML_FILE = "ACTION_EXPORT_XML_FILE";

  /**
   * Configurer le filtre d'affichage de la corbeille
   */
  public static final String ACTION_FILTER_TRASH = "ACTION_FILTER_TRASH";

  /** importer. */
  public static final String ACTION_IMPORT = "ACTION_IMPORT";

  /** Import xml compression format */
  public static final String ACTION_IMPORT_XML_FILE = "ACTION_IMPORT_XML_FILE";

  /**
   * Verouiller l evenement
   */
  public static final String ACTION_LOCK_EVENT = "ACTION_LOCK_EVENT";

  /**
   * Verouiller position
   */
  public static final String ACTION_LOCK_POSITION = "ACTION_LOCK_POSITION";

  /**
   * Verouiller les ressources
   */
  public static final String ACTION_LOCK_RESOURCES = "ACTION_LOCK_RESOURCES";

  /**
   * Verouiller position
   */
  public static final String ACTION_LOCKCURRENT_POSITION = "ACTION_LOCKCURRENT_POSITION";

  /**
   * Verouiller les ressources
   */
  public static final String ACTION_LOCKCURRENT_RESOURCES = "ACTION_LOCKCURRENT_RESOURCES";

  /**
   * Modifier setup time at slot
   */
  public static final String ACTION_MODIFY_SETUP_TIME = "ACTION_MODIFY_SETUP_TIME";

  /**
   * Modifier le site virtuel
   */
  public static final String ACTION_MODIFY_VIRTUALSITE = "ACTION_MODIFY_VIRTUALSITE";

  /** jour suivant. */
  public static final String ACTION_NEXT = "ACTION_NEXT";

  /** url suivant. */
  public static final String ACTION_NEXT_URL = "ACTION_NEXT_URL";

  /**
   * Emploi du temps du participant du cours selectionne
   */
  public static final String ACTION_PARTICIPANT_TIMETABLE = "ACTION_PARTICIPANT_TIMETABLE";

  /**
   * Action associee au menu Engine/Pause
   */
  public static final String ACTION_PAUSE_ENGINE = "ACTION_PAUSE_ENGINE";

  /** Placer le prochain evenement. */
  public static final String ACTION_PLACE_EVENT = "ACTION_PLACE_EVENT";

  /** jour precedent. */
  public static final String ACTION_PREVIOUS = "ACTION_PREVIOUS";

  /** url precedent. */
  public static final String ACTION_PREVIOUS_URL = "ACTION_PREVIOUS_URL";

  /** imprimer. */
  public static final String ACTION_PRINT = "ACTION_PRINT";

  /** Permissions d'un projet. */
  public static final String ACTION_PROJECT_PERMISSIONS = "ACTION_PROJECT_PERMISSIONS";

  /** modifier les droits d'un projet. */
  public static final String ACTION_PROJECT_RIGHTS = "ACTION_PROJECT_RIGHTS";

  /** supprimer tout. */
  public static final String ACTION_REMOVE = "ACTION_REMOVE";

  /** supprimer une assignation. */
  public static final String ACTION_REMOVE_ASSIGNMENT = "ACTION_REMOVE_ASSIGNMENT";

  /** supprimer une caracteristique. */
  public static final String ACTION_REMOVE_CARACTERISTIC = "ACTION_REMOVE_CARACTERISTIC";

  /** supprimer un site. */
  public static final String ACTION_REMOVE_SITE = "ACTION_REMOVE_SITE";

  /** supprimer un rapport de participants. */
  public static final String ACTION_REMOVE_SETMEMBER = "ACTION_REMOVE_SETMEMBER";

  /** supprimer un rapport de participation. */
  public static final String ACTION_REMOVE_SETMEMBERSHIP = "ACTION_REMOVE_SETMEMBERSHIP";

  /** supprimer un cout. */
  public static final String ACTION_REMOVE_COST = "ACTION_REMOVE_COST";

  /** supprimer un cours. */
  public static final String ACTION_REMOVE_COURSE = "ACTION_REMOVE_COURSE";

  /**
   * Remove setup time at slot
   */
  public static final String ACTION_REMOVE_SETUP_TIME = "ACTION_REMOVE_SETUP_TIME";

  /** renommer un projet. */
  public static final String ACTION_RENAME_PROJECT = "ACTION_RENAME_PROJECT";

  /** ajouter une repetition. */
  public static final String ACTION_REPETITION_ADD = "ACTION_REPETITION_ADD";

  /** supprimer une repetition. */
  public static final String ACTION_REPETITION_DELETE = "ACTION_REPETITION_DELETE";

  /** extraire une evenement de la repetition. */
  public static final String ACTION_REPETITION_EXTRACT_ONLY = "ACTION_REPETITION_EXTRACT_ONLY";

  /** extraire une evenement de la repetition. */
  public static final String ACTION_REPETITION_EXTRACT_AND_SORT = "ACTION_REPETITION_EXTRACT_AND_SORT";

  /**
   * Remplacement d'un calcul partiel
   */
  public static final String ACTION_REPLACE_PARTIAL_CALCULATION = "ACTION_REPLACE_PARTIAL_CALCULATION";

  /**
   * Remplacement d'un calcul partiel
   */
  public static final String ACTION_REPLACE_PARTIAL_CALCULATION_AND_LAUNCH =
    "ACTION_REPLACE_PARTIAL_CALCULATION_AND_LAUNCH";

  /**
   * Chercher par numero.
   */
  public static final String ACTION_SEARCH = "ACTION_SEARCH";


  /**
   * Montrer la fenetre de configuration du moteur
   */
  public static final String ACTION_SHOW_ENGINE_CONFIG = "ACTION_SHOW_ENGINE_CONFIG";

  /** indiquer le filtre a appliquer sur la liste de cours. */
  public static final String ACTION_SELECTION_COURSE_FILTER = "ACTION_SELECTION_COURSE_FILTER";

  /**
   * demande de filtrer la liste sur l'autre enveloppe
   */
  public static final String ACTION_SELECTION_LINK_FILTER = "ACTION_SELECTION_LINK_FILTER";

  /** Envoyer par courrier electronique. */
  public static final String ACTION_SEND_EVENT_MAIL = "ACTION_SEND_EVENT_MAIL";

  /** ajouter une session. */
  public static final String ACTION_SESSION_ADD = "ACTION_SESSION_ADD";

  /** supprimer une session. */
  public static final String ACTION_SESSION_DELETE = "ACTION_SESSION_DELETE";

  /** extraire une evenement de la session.. */
  public static final String ACTION_SESSION_EXTRACT_ONLY = "ACTION_SESSION_EXTRACT_ONLY";

  /** extraire une evenement de la session. */
  public static final String ACTION_SESSION_EXTRACT_AND_SORT = "ACTION_SESSION_EXTRACT_AND_SORT";

  /** modifier une session. */
  public static final String ACTION_SESSION_MODIFY = "ACTION_SESSION_MODIFY";

  /**
   * Configurer la quantite
   */
  public static final String ACTION_SET_QUANTITY = "ACTION_SET_QUANTITY";

  /**
   * Configurer l increment du poids
   */
  public static final String ACTION_SET_WEIGHT_INCREMENTAL = "ACTION_SET_WEIGHT_INCREMENTAL";

  /**
   * show all weeks
   */
  public static final String ACTION_SHOW_ALL_WEEKS = "ACTION_SHOW_ALL_WEEKS";

  /**
   * Montrer le calcul partiel dont l'evenement fait partie
   */
  public static final String ACTION_SHOW_COURSE = "ACTION_SHOW_COURSE";

  /** montrer les notes.. */
  public static final String ACTION_SHOW_COURSE_NOTES = "ACTION_SHOW_COURSE_NOTES";

  /** montrer les notes d'eventTemplate. */
  public static final String ACTION_SHOW_NOTES = "ACTION_SHOW_NOTES";

  /**
   * Montrer les calculs partiels
   */
  public static final String ACTION_SHOW_COURSES = "ACTION_SHOW_COURSES";

  /**
   * Montrer l'activite des cours selectionnes
   */
  public static final String ACTION_SHOW_COURSES_SELECTED = "ACTION_SHOW_COURSES_SELECTED";

  /**
   * Montrer evenement
   */
  public static final String ACTION_SHOW_EVENT = "ACTION_SHOW_EVENT";

  /**
   * Afficher le debut de la semaine du projet.
   */
  public static final String ACTION_SHOW_FIRST_WEEK = "ACTION_SHOW_FIRST_WEEK";

  /**
   * Afficher la fin de la semaine du projet.
   */
  public static final String ACTION_SHOW_LAST_WEEK = "ACTION_SHOW_LAST_WEEK";

  /** Montrer les libelles. */
  public static final String ACTION_SHOW_LABELS = "ACTION_SHOW_LABELS";

  /**
   * Montrer l element du lien courant
   */
  public static final String ACTION_SHOW_LINK = "ACTION_SHOW_LINK";

  /** montrer une ressource. */
  public static final String ACTION_SHOW_RESOURCE = "ACTION_SHOW_RESOURCE";

  /** montrer un ensemble de ressources. */
  public static final String ACTION_SHOW_RESOURCE_SET = "ACTION_SHOW_RESOURCE_SET";

  /** montrer tous les ensembles de ressources. */
  public static final String ACTION_SHOW_RESOURCE_ALLSET = "ACTION_SHOW_RESOURCE_ALLSET";

  /** montrer un timetable. */
  public static final String ACTION_SHOW_TIMETABLE = "ACTION_SHOW_TIMETABLE";

  /** Afficher. */
  public static final String ACTION_SHOW_URL = "ACTION_SHOW_URL";

  /** Affichage */
  public static final String ACTION_SHOW_WORKFLOW = "ACTION_SHOW_WORKFLOW";

  /**
   * Reactive a workflow
   */
  public static final String ACTION_REACTIVATE_WORKFLOW = "ACTION_REACTIVATE_WORKFLOW";

  /**
   * Action associee au menu Engine/Start
   */
  public static final String ACTION_START_ENGINE = "ACTION_START_ENGINE";

  /**
   * Action associee au menu Engine/Stop
   */
  public static final String ACTION_STOP_ENGINE = "ACTION_STOP_ENGINE";

  /**
   * Vider la corbeille
   */
  public static final String ACTION_UNION_TRASH = "ACTION_UNION_TRASH";


  /**
   * unload project from server
   */
  public static final String ACTION_UNLOAD_PROJECT = "ACTION_UNLOAD_PROJECT";


  /**
   *  deverouiller la position
   **/
  public static final String ACTION_UNLOCK_POSITION = "ACTION_UNLOCK_POSITION";


  /**
   *  deverouiller les ressources
   **/
  public static final String ACTION_UNLOCK_RESOURCES = "ACTION_UNLOCK_RESOURCES";

  /**
   *  deverouiller la position
   **/
  public static final String ACTION_UNLOCKCURRENT_POSITION = "ACTION_UNLOCKCURRENT_POSITION";

  /**
   * desentraver le verouillage de la position et ne pas affecter les ressources.
   */
  public static final String ACTION_UNACTIVE_KEEP_RESOURCES = "ACTION_UNACTIVE_KEEP_RESOURCES";

  /**
   * Enlever le verrouillage de la position et ne pas affecter les ressources.
   */
  public static final String ACTION_REACTIVE_KEEP_RESOURCES = "ACTION_REACTIVE_KEEP_RESOURCES";

  /**
   *  deverouiller la position et les ressources
   **/
  public static final String ACTION_UNLOCKCURRENT_POSITION_RESOURCES = "ACTION_UNLOCKCURRENT_POSITION_RESOURCES";

  /**
   *  deverouiller les ressources
   **/
  public static final String ACTION_UNLOCKCURRENT_RESOURCES = "ACTION_UNLOCKCURRENT_RESOURCES";

  /**
   * Desplanifier les evenements des cours
   */
  public static final String ACTION_UNSCHEDULE_COURSES_EVENTS = "ACTION_UNSCHEDULE_COURSES_EVENTS";

  /**
   * Desplanifier les activites
   */
  public static final String ACTION_UNSCHEDULE_ENTITIES = "ACTION_UNSCHEDULE_ENTITIES";

  /** montee du cours. */
  public static final String ACTION_UP_COURSE = "ACTION_UP_COURSE";

  /** modification du poids. */
  public static final String ACTION_WEIGHT_DOWN = "ACTION_WEIGHT_DOWN";

  /** modification du poids. */
  public static final String ACTION_WEIGHT_UP = "ACTION_WEIGHT_UP";

  /** Poids. */
  public static final String ACTION_WEIGHTS = "ACTION_WEIGHTS";

  /** assistant. */
  public static final String ACTION_WIZARD = "ACTION_WIZARD";

  /** configurer les semaines. */
  public static final String ACTION_WEEK_CONFIG = "ACTION_WEEK_CONFIG";

  /**
   * Effacer la date de debut du projet
   * */
  public static final String ACTION_CLEAR_START_DATE = "ACTION_CLEAR_START_DATE";

  /**
   * Effacer la date de fin d'un projet
   * */
  public static final String ACTION_CLEAR_END_DATE = "ACTION_CLEAR_END_DATE";

  /**
   * Changement de permission
   */
  public static final String ACTION_CHANGE_PERMISSION = "ACTION_CHANGE_PERMISSION";

  /**
   * Copier une activite
   */
  public static final String ACTION_COPY = "ACTION_COPY";

  /**
   * rafraichir la liste des logs
   */
  public static final String ACTION_REFRESH_LOGS = "ACTION_REFRESH_LOGS";

  /**
   * Modification corbeille
   */
  public static final String ACTION_MODIFY_TRASHSIZE = "ACTION_MODIFY_TRASHSIZE";

  /**
   * modifier bookmarks.
   */
  public static final String ACTION_ADD_BOOKMARKS = "ACTION_ADD_BOOKMARKS";
  /**
   * Remove, replace and search go with ACTION_ADD_BOOKMARKS and share its comment above.
   */
  public static final String ACTION_REMOVE_BOOKMARKS = "ACTION_REMOVE_BOOKMARKS";
  public static final String ACTION_REPLACE_BOOKMARKS = "ACTION_REPLACE_BOOKMARKS";
  public static final String ACTION_SEARCH_BOOKMARKS = "ACTION_SEARCH_BOOKMARKS";

  /** enveloppes. */
  public static final String PANEL_COURSES = "PANEL_COURSES";
  /**
   * Panel identifiers. As with the actions, each value equals its name and must stay unique within
   * this group.
   */
  public static final String PANEL_WORKFLOWS = "PANEL_WORKFLOWS";
  public static final String PANEL_ET = "PANEL_ET";
  public static final String PANEL_GROUPS = "PANEL_GROUPS";
  public static final String PANEL_LINKS = "PANEL_LINKS";
  public static final String PANEL_RESOURCES = "PANEL_RESOURCES";
  public static final String PANEL_WIZARD = "PANEL_WIZARD";
  public static final String PANEL_PNLETSEL = "PANEL_PNLETSEL";
  public static final String PANEL_SEARCH = "PANEL_SEARCH";
  public static final String PANEL_ENGINE = "PANEL_ENGINE";
  public static final String PANEL_WEIGHTS = "PANEL_WEIGHTS";
  public static final String PANEL_COURSELIST = "PANEL_COURSELIST";
  public static final String PANEL_CONFLICTS = "PANEL_CONFLICTS";
  public static final String PANEL_FILTERS_MANAGER = "PANEL_FILTERS_MANAGER";

  /** editer l'information. */
  public static final long EDIT_NONE = 0L;
  /**
   * Edit flags are single bits of a long mask, so several can be combined with | and tested with
   * &. For example, EDIT_NAME | EDIT_TYPE = 6, and (mask & EDIT_TYPE) != 0 tests one flag.
   * EDIT_NONE is the empty mask. Values start at 2 and double each time, so the value 1 is not
   * assigned to any flag.
   */
  public static final long EDIT_NAME = 2L;
  public static final long EDIT_TYPE = 4L;
  public static final long EDIT_NB = 8L;
  public static final long EDIT_SIZE = 16L;
  public static final long EDIT_QUALITY = 32L;

  /** edition type: distribution */
  public static final long EDIT_DISTRIBUTION = 64L;

  /** edition type: frequency */
  public static final long EDIT_FREQUENCY = 128L;

  /** edition type: duration */
  public static final long EDIT_DURATION = 256L;
  /**
   * The doubling continues: 512 through 32768 are bits 9 to 15.
   */
  public static final long EDIT_ACTIVE = 512L;
  public static final long EDIT_NSD = 1024L;
  public static final long EDIT_ALIGNED = 2048L;
  public static final long EDIT_COLOR = 4096L;
  public static final long EDIT_EMAIL = 8192L;
  public static final long EDIT_SEQUENCE = 16384L;
  public static final long EDIT_ALIGNEMENT = 32768L;

  /** edition type: is grouped */
  public static final long EDIT_GROUPED = 65536L;
  /**
   * These are bits 17 to 30. EDIT_CONTINUOUS at 1073741824 is 2 to the power 30.
   */
  public static final long EDIT_URL = 131072L;
  public static final long EDIT_COUNTER1 = 262144L;
  public static final long EDIT_COUNTER2 = 524288L;
  public static final long EDIT_COUNTER3 = 1048576L;
  public static final long EDIT_COUNTER4 = 2097152L;
  public static final long EDIT_RIGHTS = 4194304L;
  public static final long EDIT_TF = 8388608L;
  public static final long EDIT_LT = 16777216L;
  public static final long EDIT_USE_COUNTERS = 33554432L;
  public static final long EDIT_WEIGHT = 67108864L;
  public static final long EDIT_COURSEFOLDER_NAME = 134217728L;
  public static final long EDIT_COURSEFOLDER_WEIGHT = 268435456L;
  public static final long EDIT_SUCCESSIVE = 536870912L;
  public static final long EDIT_CONTINUOUS = 1073741824L;

  public static final long EDIT_CODE = 1 << 31;

  /**
   * This is a separate flag set that reuses the same values as the edit flags above. For example,
   * EDIT_ADDRESS2 = EDIT_NAME = 2 and EDIT_SEATSLEFT = EDIT_GROUPED = 65536. A mask built from one
   * set must not be read with the other set's constants.
   */
  public static final long EDIT_ADDRESS1 = 0;
  public static final long EDIT_ADDRESS2 = 2;
  public static final long EDIT_ZIPCODE = 4;
  public static final long EDIT_STATE = 8;
  public static final long EDIT_CITY = 16;
  public static final long EDIT_COUNTRY = 32;
  public static final long EDIT_TELEPHONE = 64;
  public static final long EDIT_FAX = 128;
  public static final long EDIT_TIMEZONE = 256;
  public static final long EDIT_JOBCATEGORY = 512;
  public static final long EDIT_MANAGER = 1024;
  public static final long EDIT_CODEX = 2048;
  public static final long EDIT_CODEY = 4096;
  public static final long EDIT_CODEZ = 8192;
  public static final long EDIT_INFO = 16384;
  public static final long EDIT_MAXSEATS = 32768;
  public static final long EDIT_SEATSLEFT = 65536;

  /**
   * Lock flags are int bits from 1 to 2048 and can be combined, e.g. LOCK_ALLWEEKS | LOCK_POSITION
   * = 72. Each SOME/ALL pair and each LOCK/UNLOCK pair uses two separate bits, so nothing here
   * stops both members of a pair being set at once.
   */
  public static final int LOCK_SOMEPARTICIPANTS = 1;
  public static final int LOCK_ALLPARTICIPANTS = 2;
  public static final int LOCK_SOMEWEEKS = 4;
  public static final int LOCK_ALLWEEKS = 8;
  public static final int LOCK_SOMEDAYS = 16;
  public static final int LOCK_ALLDAYS = 32;
  public static final int LOCK_POSITION = 64;
  public static final int UNLOCK_POSITION = 128;
  public static final int LOCK_RESOURCES = 256;
  public static final int UNLOCK_RESOURCES = 512;
  public static final int LOCK_UNACTIVEKEEPRESOURCES = 1024;
  public static final int UNLOCK_UNACTIVEKEEPRESOURCES = 2048;

  /**
   * Relative path with a trailing slash, so a file name is appended directly: RESOURCES_DIR +
   * "a.png" gives "res/a.png".
   */
  public static final String RESOURCES_DIR = "res/";
}
