/*
 * Mutable record for a customer: a local id beside a separate customersId, the display name, a
 * parentId link, and integer status and isfavorite values. The empty constructor leaves every int
 * at 0 and the name null until setters fill them. The six-argument constructor sets all fields in
 * declaration order.
 */
package com.seltatia.timeandattendance.model;

public class CustomerModel {
    private int id;
    /**
     * id and customersId are both int and sit side by side in the constructor, so passing them
     * swapped compiles without any warning.
     */
    private int customersId;
    private String customersName;
    private int parentId;
    private int status;
    private int isfavorite;

    public CustomerModel() {
    }

    public CustomerModel(int id, int customersId, String customersName, int parentId, int status, int isfavorite) {
        this.id = id;
        this.customersId = customersId;
        this.customersName = customersName;
        this.parentId = parentId;
        this.status = status;
        this.isfavorite = isfavorite;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCustomersId() {
        return customersId;
    }

    public void setCustomersId(int customersId) {
        this.customersId = customersId;
    }

    public String getCustomersName() {
        return customersName;
    }

    public void setCustomersName(String customersName) {
        this.customersName = customersName;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsfavorite() {
        return isfavorite;
    }

    public void setIsfavorite(int isfavorite) {
        this.isfavorite = isfavorite;
    }
}
