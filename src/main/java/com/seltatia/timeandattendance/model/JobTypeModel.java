/*
 * Mutable record for a job type: a local id, a separate jobTypeId, the type's display text and an
 * isfavorite value. Unlike CustomerModel, ProjectModel and SiteModel, status here is a String, so
 * code reading it must compare text rather than numbers.
 */
package com.seltatia.timeandattendance.model;

public class JobTypeModel {
    private int id;
    private int jobTypeId;
    private String jobType;
    /**
     * Left null by the empty constructor until setStatus is called.
     */
    private String status;
    private int isfavorite;

    public JobTypeModel() {
    }

    public JobTypeModel(int id, int jobTypeId, String jobType, String status, int isfavorite) {
        this.id = id;
        this.jobTypeId = jobTypeId;
        this.jobType = jobType;
        this.status = status;
        this.isfavorite = isfavorite;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getJobTypeId() {
        return jobTypeId;
    }

    public void setJobTypeId(int jobTypeId) {
        this.jobTypeId = jobTypeId;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getIsfavorite() {
        return isfavorite;
    }

    public void setIsfavorite(int isfavorite) {
        this.isfavorite = isfavorite;
    }
}
