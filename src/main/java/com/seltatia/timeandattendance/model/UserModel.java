/*
 * Holds a user in one of two shapes. The four-String constructor carries login details: employee
 * id, password, Firebase token and device id. The constructor that starts with an int carries a
 * listed user's numeric userId, employee id, name and isfavorite value. Fields the chosen
 * constructor does not take stay null or 0. Password, token and device id have getters but no
 * setters, so only the login constructor can fill them.
 */
package com.seltatia.timeandattendance.model;

public class UserModel {
    private int userId;
    /**
     * A String here, while ResetPasswordModel holds employeeId as an int, so moving a value
     * between them needs parsing.
     */
    private String employeeId;
    private String userName;
    private int isfavorite;
    private String password;
    private String firebaseToken;
    private String deviceId;

    public UserModel() {
    }

    /**
     * Leaves userId and isfavorite at 0 and userName null.
     */
    public UserModel(String employeeId, String password, String firebaseToken, String deviceId) {
        this.employeeId = employeeId;
        this.password = password;
        this.firebaseToken = firebaseToken;
        this.deviceId = deviceId;
    }

    /**
     * Leaves password, firebaseToken and deviceId null, and there are no setters to fill them
     * later.
     */
    public UserModel(int userId, String employeeId, String userName, int isfavorite) {
        this.userId = userId;
        this.employeeId = employeeId;
        this.userName = userName;
        this.isfavorite = isfavorite;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getIsfavorite() {
        return isfavorite;
    }

    public void setIsfavorite(int isfavorite) {
        this.isfavorite = isfavorite;
    }

    public String getPassword() {
        return password;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
