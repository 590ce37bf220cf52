package com.zalmelin.struct.participants;

import com.zalmelin.struct.Entity;
import com.zalmelin.struct.configurations.Configuration;

/**
 * A resource of the and/or tree.
 */
public class NodeOrEntity extends NodeOrChild {
    private static final long serialVersionUID = 520L;

    private final Entity entity;
    private final int oid;
    private final String name;
    private final String path;
    private final int entityType;

    /**
     * @param oid the oid of the resource
     * @param path the folders of the resource, separated by '\'
     * @param entityType the category of the resource (1 to 8)
     */
    public NodeOrEntity(int id, Entity entity, int oid, String name, String path, int entityType, int quantity,
            double loadFactor, boolean necessary, String recipient, String[] recipients, boolean manager,
            boolean workflow, boolean editable) {
        super(id, quantity, loadFactor, necessary, recipient, recipients, manager, workflow, editable);
        this.entity = entity;
        this.oid = oid;
        this.name = name;
        this.path = path;
        this.entityType = entityType;
    }

    public int getType() {
        return 3;
    }

    public Entity getEntity() {
        return entity;
    }

    public Configuration getList() {
        return null;
    }

    public int getOid() {
        return oid;
    }

    public String getPath() {
        return path;
    }

    public int getEntityType() {
        return entityType;
    }

    public String toString() {
        return name;
    }
}
