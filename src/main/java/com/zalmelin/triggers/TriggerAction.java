package com.zalmelin.triggers;

import com.zalmelin.log.Category;
import com.zalmelin.proxy.RMIProxy;

/**
 * Tells the server that the user did an action, so that it runs the triggers set on it (a web call, a mail, a
 * script ...). Called once the change is committed: a failure is only logged, the change stays.
 */
public final class TriggerAction {

    private static final Category LOG = Category.getInstance("com.zalmelin.triggers.TriggerAction");

    private TriggerAction() {
    }

    /**
     * @param proxy the proxy of the session
     * @param code the action (see {@link AdeAction}: 1 copy activities, 3 delete activities, 4 update activities, 6
     *            activity time frame, 7 copy resources, 9 delete resources, 10 update resources, 15 event scheduled
     *            from the trash, 16 events put in the trash, 17 events changed, 31 standard grid changed, 32
     *            calendar changed, 33 resource time frame, 34 category time frame)
     * @param after true: the action is done
     * @param object what the action was done on: a list of objects (a <code>ListLockable</code>, or the
     *            <code>EtEventList</code> of the project), an object (<code>Course</code>, <code>EtEvent</code>,
     *            <code>Entity</code>), a Long (the key of oids stored by <code>ListLockable.storeIds()</code>, -1
     *            for none) or an Integer (the id of a standard grid (31) or of a category (34))
     */
    public static void triggerAction(RMIProxy proxy, byte code, boolean after, Object object) {
        try {
            proxy.triggerAction(code, after, object);
        }
        catch (Throwable t) {
            LOG.error("Trigger of " + AdeAction.getActionLabel(code, after) + " failed: " + t);
        }
    }
}
