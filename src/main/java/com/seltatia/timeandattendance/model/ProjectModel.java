/*
 * Mutable record for a project: a local id and a separate projectId, the name, the customerId it
 * belongs to, an integer status, a modified date kept as a string, and an isfavorite value. The
 * empty constructor leaves ints at 0 and strings null for the setters to fill. The seven-argument
 * constructor sets every field in declaration order.
 */
package com.seltatia.timeandattendance.model;

public class ProjectModel {
    private int id;
    private int projectId;
    private String projectName;
    /**
     * A link by id value only; nothing here checks that a matching customer record exists.
     */
    private int customerId;
    private int status;
    private String modifiedDate;
    private int isfavorite;

    public ProjectModel() {
    }

    public ProjectModel(int id, int projectId, String projectName, int customerId, int status, String modifiedDate, int isfavorite) {
        this.id = id;
        this.projectId = projectId;
        this.projectName = projectName;
        this.customerId = customerId;
        this.status = status;
        this.modifiedDate = modifiedDate;
        this.isfavorite = isfavorite;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public int getIsfavorite() {
        return isfavorite;
    }

    public void setIsfavorite(int isfavorite) {
        this.isfavorite = isfavorite;
    }
}
