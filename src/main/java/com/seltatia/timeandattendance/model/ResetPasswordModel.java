/*
 * Immutable carrier for a password change: the employee's numeric id, the current password, the
 * new one and its confirmation, each set once by the constructor. Nothing here compares
 * newPassword with cnfPassword. employeeId is an int here while UserModel keeps it as a String.
 */
package com.seltatia.timeandattendance.model;

public class ResetPasswordModel {
    private int employeeId;
    private String oldPassword;
    private String newPassword;
    private String cnfPassword;

    public ResetPasswordModel(int employeeId, String oldPassword, String newPassword, String cnfPassword) {
        this.employeeId = employeeId;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.cnfPassword = cnfPassword;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getCnfPassword() {
        return cnfPassword;
    }
}
