/*
 * Mutable record for a customer site. It holds a local id and a separate siteId, the name, the
 * customersId it belongs to, and address parts plus a full and an additional address line. It also
 * holds coordinates, contact details, an integer status and an isfavorite value. Every field has a
 * getter and a setter. The empty constructor leaves ints and doubles at 0 and strings null; the
 * twenty-one-argument constructor sets all of them in declaration order.
 */
package com.seltatia.timeandattendance.model;

public class SiteModel {
    /**
     * id and siteId are both int and adjacent in the constructor, so passing them swapped compiles
     * silently.
     */
    private int id;
    private int siteId;
    private String siteName;
    /**
     * Spelled customersId here, as in CustomerModel, while EquipmentModel and ProjectModel use
     * customerId; code copying between them must use each class's own getter name.
     */
    private int customersId;
    private String street;
    /**
     * A String rather than a number, so leading zeros survive; for example "01234" stays five
     * characters.
     */
    private String zipcode;
    private String city;
    private String region;
    private String country;
    /**
     * Stored on its own: nothing here builds it from street, zipcode, city, region and country, so
     * changing one of those parts leaves fullAddress as it was.
     */
    private String fullAddress;
    private String additionalAddress;
    /**
     * A site built with the empty constructor reports 0.0 for both coordinates until they are set.
     * That pair is a valid point, so it cannot be told apart from a real position at 0, 0.
     */
    private double latitude;
    private double longitude;
    /**
     * The six contact fields are free text with no format check on phone, fax or email.
     */
    private String contactFirstName;
    private String contactLastName;
    private String contactPhoneNumber;
    private String contactMobileNumber;
    private String contactFaxNumber;
    private String contactEmail;
    /**
     * An int here, unlike JobTypeModel, where status is a String.
     */
    private int status;
    private int isfavorite;

    public SiteModel() {
    }

    /**
     * Seven Strings run in a row from street to additionalAddress, latitude and longitude are both
     * double, and six more Strings run from contactFirstName to contactEmail. A swap within any of
     * these runs compiles and silently stores values under the wrong fields.
     */
    public SiteModel(int id, int siteId, String siteName, int customersId, String street, String zipcode, String city, String region, String country, String fullAddress, String additionalAddress, double latitude, double longitude, String contactFirstName, String contactLastName, String contactPhoneNumber, String contactMobileNumber, String contactFaxNumber, String contactEmail, int status, int isfavorite) {
        this.id = id;
        this.siteId = siteId;
        this.siteName = siteName;
        this.customersId = customersId;
        this.street = street;
        this.zipcode = zipcode;
        this.city = city;
        this.region = region;
        this.country = country;
        this.fullAddress = fullAddress;
        this.additionalAddress = additionalAddress;
        this.latitude = latitude;
        this.longitude = longitude;
        this.contactFirstName = contactFirstName;
        this.contactLastName = contactLastName;
        this.contactPhoneNumber = contactPhoneNumber;
        this.contactMobileNumber = contactMobileNumber;
        this.contactFaxNumber = contactFaxNumber;
        this.contactEmail = contactEmail;
        this.status = status;
        this.isfavorite = isfavorite;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public int getCustomersId() {
        return customersId;
    }

    public void setCustomersId(int customersId) {
        this.customersId = customersId;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getAdditionalAddress() {
        return additionalAddress;
    }

    public void setAdditionalAddress(String additionalAddress) {
        this.additionalAddress = additionalAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getContactFirstName() {
        return contactFirstName;
    }

    public void setContactFirstName(String contactFirstName) {
        this.contactFirstName = contactFirstName;
    }

    public String getContactLastName() {
        return contactLastName;
    }

    public void setContactLastName(String contactLastName) {
        this.contactLastName = contactLastName;
    }

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public void setContactPhoneNumber(String contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }

    public String getContactMobileNumber() {
        return contactMobileNumber;
    }

    public void setContactMobileNumber(String contactMobileNumber) {
        this.contactMobileNumber = contactMobileNumber;
    }

    public String getContactFaxNumber() {
        return contactFaxNumber;
    }

    public void setContactFaxNumber(String contactFaxNumber) {
        this.contactFaxNumber = contactFaxNumber;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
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
