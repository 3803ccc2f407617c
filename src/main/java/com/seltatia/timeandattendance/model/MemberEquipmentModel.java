/*
 * Read-only entry holding a name, a subname and a type string, with an optional job status and
 * three int ids. The three-argument constructor covers the plain case and leaves jobUserId,
 * memberId and roleId at 0. The seven-argument one sets everything.
 */
package com.seltatia.timeandattendance.model;

public class MemberEquipmentModel {
    private String name;
    private String subname;
    private String type;
    private String jobStatus;
    private int jobUserId;
    private int memberId;
    private int roleId;

    public MemberEquipmentModel(String name, String subname, String type) {
        this.name = name;
        this.subname = subname;
        this.type = type;
        // Set to an empty string rather than null, so getJobStatus on this path returns "" and
        // callers can compare it without a null check.
        this.jobStatus = "";
    }

    public MemberEquipmentModel(String name, String subname, String type, String jobStatus, int jobUserId, int memberId, int roleId) {
        this.name = name;
        this.subname = subname;
        this.type = type;
        this.jobStatus = jobStatus;
        this.jobUserId = jobUserId;
        this.memberId = memberId;
        this.roleId = roleId;
    }

    public String getName() {
        return name;
    }

    public String getSubname() {
        return subname;
    }

    public String getType() {
        return type;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public int getJobUserId() {
        return jobUserId;
    }

    public int getMemberId() {
        return memberId;
    }

    public int getRoleId() {
        return roleId;
    }
}
