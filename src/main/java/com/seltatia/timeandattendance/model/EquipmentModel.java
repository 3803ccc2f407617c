/*
 * Mutable record for one piece of equipment. It holds its equipmentId and name, the siteId and
 * customerId it links to, and the model, serial, system type and address text. It also has an
 * integer status, created and modified dates kept as strings, and an isfavorite value. The empty
 * constructor leaves ints at 0 and strings null. The thirteen-argument constructor sets every
 * field in declaration order.
 */
package com.seltatia.timeandattendance.model;

public class EquipmentModel {
    /**
     * Has a getter but no setter, so only the full constructor can give it a value; an instance
     * built with the empty constructor always reports 0.
     */
    private int id;
    private int equipmentId;
    private String equipmentName;
    private int siteId;
    private int customerId;
    private String modelNo;
    private String serialNumber;
    private String systemType;
    private String equipmentAddress;
    private int status;
    /**
     * Dates are kept as plain strings with no parsing or format check here, so whatever text is
     * given is stored and returned unchanged.
     */
    private String createdDate;
    private String modifiedDate;
    private int isfavorite;

    public EquipmentModel() {
    }

    /**
     * Argument order matters: siteId, customerId and status are ints, and modelNo through
     * equipmentAddress are four Strings in a row, as are createdDate and modifiedDate. A swapped
     * pair in any of these runs compiles and stores the values under the wrong fields.
     */
    public EquipmentModel(int id, int equipmentId, String equipmentName, int siteId, int customerId, String modelNo, String serialNumber, String systemType, String equipmentAddress, int status, String createdDate, String modifiedDate, int isfavorite) {
        this.id = id;
        this.equipmentId = equipmentId;
        this.equipmentName = equipmentName;
        this.siteId = siteId;
        this.customerId = customerId;
        this.modelNo = modelNo;
        this.serialNumber = serialNumber;
        this.systemType = systemType;
        this.equipmentAddress = equipmentAddress;
        this.status = status;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.isfavorite = isfavorite;
    }

    public int getId() {
        return id;
    }

    public int getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(int equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getModelNo() {
        return modelNo;
    }

    public void setModelNo(String modelNo) {
        this.modelNo = modelNo;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public String getEquipmentAddress() {
        return equipmentAddress;
    }

    public void setEquipmentAddress(String equipmentAddress) {
        this.equipmentAddress = equipmentAddress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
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
