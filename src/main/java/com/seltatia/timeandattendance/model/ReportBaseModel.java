/*
 * Holds the base data of one report: a local and a central id, a job id, a description, three date
 * texts and an int status. Dates are kept as Strings, so any format or ordering rule is left to
 * the caller. The only constructor takes all eight values.
 */
package com.seltatia.timeandattendance.model;

public class ReportBaseModel {

    /**
     * local_id and central_id are both plain ints, and nothing here enforces any link between
     * them.
     */
    private int local_id;
    private int central_id;
    private int job_id;
    private String description;
    /**
     * created_date, modified_date and last_synch are never parsed here, so an invalid or null text
     * is stored without error.
     */
    private String created_date;
    private String modified_date;
    private String last_synch;
    private int report_status;

    public int getLocal_id() {
        return local_id;
    }

    public void setLocal_id(int local_id) {
        this.local_id = local_id;
    }

    public int getCentral_id() {
        return central_id;
    }

    public void setCentral_id(int central_id) {
        this.central_id = central_id;
    }

    public int getJob_id() {
        return job_id;
    }

    public void setJob_id(int job_id) {
        this.job_id = job_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getModified_date() {
        return modified_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }

    public String getLast_synch() {
        return last_synch;
    }

    public void setLast_synch(String last_synch) {
        this.last_synch = last_synch;
    }

    public int getReport_status() {
        return report_status;
    }

    public void setReport_status(int report_status) {
        this.report_status = report_status;
    }

    /**
     * Assigns all eight arguments unchanged. The three date Strings are adjacent, so swapping them
     * still compiles.
     */
    public ReportBaseModel(int local_id, int central_id, int job_id, String description, String created_date, String modified_date, String last_synch, int report_status) {
        this.local_id = local_id;
        this.central_id = central_id;
        this.job_id = job_id;
        this.description = description;
        this.created_date = created_date;
        this.modified_date = modified_date;
        this.last_synch = last_synch;
        this.report_status = report_status;
    }
}
