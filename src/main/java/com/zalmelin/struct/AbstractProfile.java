package com.zalmelin.struct;

import com.zalmelin.config.ConfigManager;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;

import java.io.Serializable;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * What a tab, a panel and a field of a category profile share: an id, a label, and the attributes
 * <code>module</code> (a comma list of modules, one is enough), <code>visible</code> and
 * <code>enable</code> (empty or "true", "false", or a comma list of permissions, one is enough).
 */
abstract class AbstractProfile implements Serializable {
    private static final long serialVersionUID = 520L;

    private final String id;
    private final String label;
    private final String module;
    private final String visible;
    private final String enable;

    protected AbstractProfile(final Element element) {
        id = element.getAttributeValue("id");
        label = element.getAttributeValue("label");
        module = element.getAttributeValue("module");
        visible = element.getAttributeValue("visible");
        enable = element.getAttributeValue("enable");
    }

    public String getId() {
        return id;
    }

    /**
     * @return the label, a keyword key when it starts with '$'
     */
    public String getLabel() {
        return label;
    }

    String getModule() {
        return module;
    }

    String getVisible() {
        return visible;
    }

    public boolean isVisible(final Identifier identifier, final Project project) {
        if (0 != module.length()) {
            boolean hasModule = false;

            for (final StringTokenizer st = new StringTokenizer(module, ","); st.hasMoreTokens();) {
                if (ConfigManager.getInstance().hasModule(st.nextToken().trim())) {
                    hasModule = true;
                }
            }

            if (!hasModule) {
                return false;
            }
        }

        return isGranted(visible, identifier, project);
    }

    public boolean isEnable(final Identifier identifier, final Project project) {
        return isGranted(enable, identifier, project);
    }

    private static boolean isGranted(final String value, final Identifier identifier, final Project project) {
        if (0 == value.length() || "true".equals(value)) {
            return true;
        }

        if ("false".equals(value)) {
            return false;
        }

        try {
            for (final StringTokenizer st = new StringTokenizer(value, ","); st.hasMoreTokens();) {
                final Permission permission = Permission.get(st.nextToken().trim());

                if (null != permission && project.hasAccess(identifier, permission)) {
                    return true;
                }
            }
        } catch (final Exception e) {
            return false;
        }

        return false;
    }
}
