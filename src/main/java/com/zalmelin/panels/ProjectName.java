package com.zalmelin.panels;

import com.zalmelin.info.InfoProject;
import com.zalmelin.widgets.Context;

/**
 * Item of the projects combo box: a project, or null for the properties common to all the projects.
 */
public final class ProjectName {
    private final InfoProject project;

    public ProjectName(InfoProject project) {
        this.project = project;
    }

    public InfoProject getProject() {
        return this.project;
    }

    public int getId() {
        return (null == this.project) ? -5 : this.project.getId();
    }

    public String toString() {
        return (null == this.project) ? Context.getContext().get("DefaultProject") : this.project.getName();
    }
}
