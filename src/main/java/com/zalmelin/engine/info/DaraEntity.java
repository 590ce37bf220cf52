package com.zalmelin.engine.info;

import com.zalmelin.engine.HyperlinkInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A resource the engine gave to an event in an iteration ({@link DaraEvent}).
 */
public class DaraEntity extends HyperlinkInfo {

    private static final long serialVersionUID = 520L;

    private final int orId;

    private final int quantityAffected;

    /**
     * @param orId the index of the OR group of the activity the resource fills
     * @param oid the oid of the resource
     * @param name its name
     * @param quantityAffected the quantity given
     */
    public DaraEntity(int orId, int oid, String name, int quantityAffected) {
        super(oid, name);
        this.orId = orId;
        this.quantityAffected = quantityAffected;
    }

    public int getQuantityAffected() {
        return quantityAffected;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeInt(orId);
        out.writeInt(oid);
        DaraInfo.writeString(out, name);
        out.writeInt(quantityAffected);
    }

    static DaraEntity read(ByteBuffer in) {
        int orId = in.getInt();
        int oid = in.getInt();
        String name = DaraInfo.readString(in);
        return new DaraEntity(orId, oid, name, in.getInt());
    }
}
