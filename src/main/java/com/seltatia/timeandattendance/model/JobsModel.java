/*
 * Groups one JSON object and two JSON arrays in a single holder. There is no no-argument
 * constructor, so an instance can only be built through the three-argument one.
 */
package com.seltatia.timeandattendance.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobsModel {
    private JSONObject jobs;
    private JSONArray jobMembers;
    private JSONArray jobEquipments;

    public JSONObject getJobs() {
        return jobs;
    }

    public void setJobs(JSONObject jobs) {
        this.jobs = jobs;
    }

    public JSONArray getJobMembers() {
        return jobMembers;
    }

    public void setJobMembers(JSONArray jobMembers) {
        this.jobMembers = jobMembers;
    }

    public JSONArray getJobEquipments() {
        return jobEquipments;
    }

    public void setJobEquipments(JSONArray jobEquipments) {
        this.jobEquipments = jobEquipments;
    }

    /**
     * Stores the given references, not copies, so later changes to these JSON values show through
     * the getters; null arguments are kept as null.
     */
    public JobsModel(JSONObject jobs, JSONArray jobMembers, JSONArray jobEquipments) {
        this.jobs = jobs;
        this.jobMembers = jobMembers;
        this.jobEquipments = jobEquipments;
    }
}
