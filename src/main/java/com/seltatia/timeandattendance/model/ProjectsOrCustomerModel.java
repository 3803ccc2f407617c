/*
 * Carries an int id, two name texts, an int status and an int favorite value for one entry. Every
 * field has a setter, and no setter checks what it receives.
 */
package com.seltatia.timeandattendance.model;

public class ProjectsOrCustomerModel {
    private int projectsOrCustomerId;
    private String projectsOrCustomerName;
    private int status;
    private String customersName;
    private int isfavorite;

    /**
     * Leaves the int fields at 0 and both String fields null until they are set, so callers
     * reading the names must handle null.
     */
    public ProjectsOrCustomerModel() {
    }

    public int getProjectsOrCustomerId() {
        return projectsOrCustomerId;
    }

    public void setProjectsOrCustomerId(int projectsOrCustomerId) {
        this.projectsOrCustomerId = projectsOrCustomerId;
    }

    public String getProjectsOrCustomerName() {
        return projectsOrCustomerName;
    }

    public void setProjectsOrCustomerName(String projectsOrCustomerName) {
        this.projectsOrCustomerName = projectsOrCustomerName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCustomersName() {
        return customersName;
    }

    public void setCustomersName(String customersName) {
        this.customersName = customersName;
    }

    public int getIsfavorite() {
        return isfavorite;
    }

    public void setIsfavorite(int isfavorite) {
        this.isfavorite = isfavorite;
    }

    /**
     * Fills all five fields in declaration order, with no trimming, no null check and no range
     * check on status or isfavorite.
     */
    public ProjectsOrCustomerModel(int projectsOrCustomerId, String projectsOrCustomerName, int status, String customersName, int isfavorite) {
        this.projectsOrCustomerId = projectsOrCustomerId;
        this.projectsOrCustomerName = projectsOrCustomerName;
        this.status = status;
        this.customersName = customersName;
        this.isfavorite = isfavorite;
    }
}
