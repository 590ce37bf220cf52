package com.zalmelin.engine.info;

import com.zalmelin.engine.HyperlinkInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An event the engine acted on in an iteration ({@link DaraInfo}), named by its activity, with the resources it
 * was given.
 */
public class DaraEvent extends HyperlinkInfo {

    private static final long serialVersionUID = 520L;

    private final int session;

    private final int repetition;

    private final int slotDate;

    private final String actionType;

    private final List<DaraEntity> entities = new ArrayList<DaraEntity>();

    /**
     * @param oid the oid of the activity, -1 if none
     * @param name its name
     * @param session the session of the event
     * @param repetition the repetition of the event
     * @param slotDate the absolute slot of the event, -1 if none
     * @param actionType what was done: <code>Affected</code>, <code>Unaffected</code> or <code>Moved</code>
     */
    public DaraEvent(int oid, String name, int session, int repetition, int slotDate, String actionType) {
        super(oid, name);
        this.session = session;
        this.repetition = repetition;
        this.slotDate = slotDate;
        this.actionType = actionType;
    }

    public int getSlotDate() {
        return slotDate;
    }

    public String getActionType() {
        return actionType;
    }

    public void addInfoEventEntity(DaraEntity entity) {
        entities.add(entity);
    }

    /** The resources given ({@link DaraEntity}), in the order they came. */
    public Iterator getInfoScheduleEventEntities() {
        return entities.iterator();
    }

    void write(DataOutputStream out) throws IOException {
        out.writeInt(oid);
        DaraInfo.writeString(out, name);
        out.writeInt(session);
        out.writeInt(repetition);
        out.writeInt(slotDate);
        DaraInfo.writeString(out, actionType);
        out.writeInt(entities.size());
        for (DaraEntity entity : entities) {
            entity.write(out);
        }
    }

    static DaraEvent read(ByteBuffer in) {
        int oid = in.getInt();
        String name = DaraInfo.readString(in);
        int session = in.getInt();
        int repetition = in.getInt();
        int slotDate = in.getInt();
        DaraEvent event = new DaraEvent(oid, name, session, repetition, slotDate, DaraInfo.readString(in));
        for (int i = in.getInt(); i > 0; i--) {
            event.addInfoEventEntity(DaraEntity.read(in));
        }
        return event;
    }
}
