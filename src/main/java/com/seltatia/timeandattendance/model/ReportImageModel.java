/*
 * Holds one image entry: its own local and central ids, a local and a central report id, a job id,
 * a class and tag text, a file text and a url, three date texts and an int status. The report ids
 * are plain ints, not a ReportBaseModel reference, so nothing here keeps them in step with any
 * report object. The only constructor takes every field, and setters allow later changes.
 */
package com.seltatia.timeandattendance.model;

public class ReportImageModel {

    /**
     * Four int ids sit in a row: local_id, central_id, local_report_id and central_report_id. The
     * constructor takes them in this same order, and because all four are int, a mix-up still
     * compiles.
     */
    private int local_id;
    private int central_id;
    private int local_report_id;
    private int central_report_id;
    private int job_id;
    private String image_class;
    private String tag_name;
    /**
     * file and url are both plain Strings with no check that either is set or well formed; either
     * may be null.
     */
    private String file;
    private String url;
    /**
     * The three dates are kept as text, as in ReportBaseModel, so comparing them depends on the
     * format the caller supplies.
     */
    private String created_date;
    private String modified_date;
    private String last_synch;
    private int status;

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

    public int getLocal_report_id() {
        return local_report_id;
    }

    public void setLocal_report_id(int local_report_id) {
        this.local_report_id = local_report_id;
    }

    public int getCentral_report_id() {
        return central_report_id;
    }

    public void setCentral_report_id(int central_report_id) {
        this.central_report_id = central_report_id;
    }

    public int getJob_id() {
        return job_id;
    }

    public void setJob_id(int job_id) {
        this.job_id = job_id;
    }

    public String getImage_class() {
        return image_class;
    }

    public void setImage_class(String image_class) {
        this.image_class = image_class;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Assigns all thirteen arguments unchanged, in declaration order. With no no-argument
     * constructor, every field must be supplied when the object is built.
     */
    public ReportImageModel(int local_id, int central_id, int local_report_id, int central_report_id, int job_id, String image_class, String tag_name, String file, String url, String created_date, String modified_date, String last_synch, int status) {
        this.local_id = local_id;
        this.central_id = central_id;
        this.local_report_id = local_report_id;
        this.central_report_id = central_report_id;
        this.job_id = job_id;
        this.image_class = image_class;
        this.tag_name = tag_name;
        this.file = file;
        this.url = url;
        this.created_date = created_date;
        this.modified_date = modified_date;
        this.last_synch = last_synch;
        this.status = status;
    }
}
