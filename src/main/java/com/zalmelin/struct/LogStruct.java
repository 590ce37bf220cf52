package com.zalmelin.struct;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Comparator;
import java.util.Date;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * An entry of the logs: who did which action on which object, and when. Its data, the details of the
 * action, is an XML text that the server adds on request (<code>ListLockable.getLogData</code>);
 * <code>LogDataParser</code> describes the forms it takes.
 */
public final class LogStruct implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int id;
    private final int actionId;
    private final Date date;
    private final String userName;
    private final String objectName;
    private final int objectId;
    private final int session;
    private final int repetition;
    private final String data;

    /**
     * @param id the id of the entry
     * @param actionId the action (see <code>AdeAction</code>)
     * @param date when it was done
     * @param userName who did it
     * @param objectName the name of the object
     * @param objectId the id of the object
     * @param session the session of an event, or -1
     * @param repetition the repetition of an event, or -1
     * @param data the details as XML, or null
     */
    public LogStruct(final int id, final int actionId, final Date date, final String userName,
            final String objectName, final int objectId, final int session, final int repetition, final String data) {
        this.id = id;
        this.actionId = actionId;
        this.date = date;
        this.userName = userName;
        this.objectName = objectName;
        this.objectId = objectId;
        this.session = session;
        this.repetition = repetition;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public int getActionId() {
        return actionId;
    }

    public Date getDate() {
        return date;
    }

    public String getUserName() {
        return userName;
    }

    public String getObjectName() {
        return objectName;
    }

    public int getObjectId() {
        return objectId;
    }

    public int getSession() {
        return session;
    }

    public int getRepetition() {
        return repetition;
    }

    /**
     * @return the root element of the details, or null if there are none
     */
    public Element getData() {
        if (null == data || 0 == data.length()) {
            return null;
        }

        try {
            return new SAXBuilder().build(new StringReader(data)).getRootElement();
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * @param field one of the LOG_ fields
     * @param ascending true for the growing order
     * @return the comparator of the entries on this field, or null for another field
     */
    public static Comparator getComparator(final Field field, final boolean ascending) {
        final Comparator comparator;

        if (Field.LOG_DATE == field) {
            comparator = new Comparator() {
                public int compare(final Object o1, final Object o2) {
                    return ((LogStruct) o1).date.compareTo(((LogStruct) o2).date);
                }
            };
        } else if (Field.LOG_ACTION == field) {
            comparator = new Comparator() {
                public int compare(final Object o1, final Object o2) {
                    return compareInts(((LogStruct) o1).actionId, ((LogStruct) o2).actionId);
                }
            };
        } else if (Field.LOG_USER == field) {
            comparator = new Comparator() {
                public int compare(final Object o1, final Object o2) {
                    return compareStrings(((LogStruct) o1).userName, ((LogStruct) o2).userName);
                }
            };
        } else if (Field.LOG_OBJECT == field) {
            comparator = new Comparator() {
                public int compare(final Object o1, final Object o2) {
                    return compareStrings(((LogStruct) o1).objectName, ((LogStruct) o2).objectName);
                }
            };
        } else if (Field.LOG_OBJECT_ID == field) {
            comparator = new Comparator() {
                public int compare(final Object o1, final Object o2) {
                    return compareInts(((LogStruct) o1).objectId, ((LogStruct) o2).objectId);
                }
            };
        } else if (Field.LOG_SESSION == field) {
            comparator = new Comparator() {
                public int compare(final Object o1, final Object o2) {
                    return compareInts(((LogStruct) o1).session, ((LogStruct) o2).session);
                }
            };
        } else if (Field.LOG_REPETITION == field) {
            comparator = new Comparator() {
                public int compare(final Object o1, final Object o2) {
                    return compareInts(((LogStruct) o1).repetition, ((LogStruct) o2).repetition);
                }
            };
        } else {
            return null;
        }

        if (ascending) {
            return comparator;
        }

        return new Comparator() {
            public int compare(final Object o1, final Object o2) {
                return comparator.compare(o2, o1);
            }
        };
    }

    private static int compareInts(final int i1, final int i2) {
        return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
    }

    private static int compareStrings(final String s1, final String s2) {
        return (null == s1 ? "" : s1).compareToIgnoreCase(null == s2 ? "" : s2);
    }
}
