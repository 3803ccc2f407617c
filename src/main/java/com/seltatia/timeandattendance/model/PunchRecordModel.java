/*
 * Describes one punch entry: a type and schedule values, project, customer and site names, two
 * long time values, a punching type and explanation, a latitude and longitude pair with an
 * address, a sync flag, a GPS time and a distance error text. Two constructors differ only in
 * whether Id is supplied; the shorter one leaves Id at 0. There is no no-argument constructor, so
 * every instance starts from one of these full argument lists, though every field can be changed
 * later through its setter.
 */
package com.seltatia.timeandattendance.model;

public class PunchRecordModel {

    /**
     * Id is set only by the 19-argument constructor or by setId; the 18-argument constructor
     * leaves it at its default of 0.
     */
    private int Id;
    private int TypeId;
    private int IsScheduled;
    /**
     * ScheduledTime is kept as a String, unlike the long time fields, so nothing here parses,
     * checks or compares it.
     */
    private String ScheduledTime;
    private String Status;
    private int ProjectsId;
    private String ProjectsName;
    private String CustomersName;
    private String SiteName;
    /**
     * PunchingDate, ClockTime and GpsDate are raw longs; the class does no conversion between them
     * and fixes no unit for them.
     */
    private long PunchingDate;
    private long ClockTime;
    private String PunchingType;
    private String Explanation;
    /**
     * Latitude and Longitude are doubles with no range check, so any value, including NaN, is
     * stored as given.
     */
    private double Latitude;
    private double Longitude;
    private String Address;
    private int Issynch;
    private long GpsDate;
    /**
     * DistanceError is a String, not a number, so it is only stored and returned as text.
     */
    private String DistanceError;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getTypeId() {
        return TypeId;
    }

    public void setTypeId(int typeId) {
        TypeId = typeId;
    }

    public int getIsScheduled() {
        return IsScheduled;
    }

    public void setIsScheduled(int isScheduled) {
        IsScheduled = isScheduled;
    }

    public String getScheduledTime() {
        return ScheduledTime;
    }

    public void setScheduledTime(String scheduledTime) {
        ScheduledTime = scheduledTime;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int getProjectsId() {
        return ProjectsId;
    }

    public void setProjectsId(int projectsId) {
        ProjectsId = projectsId;
    }

    public String getProjectsName() {
        return ProjectsName;
    }

    public void setProjectsName(String projectsName) {
        ProjectsName = projectsName;
    }

    public String getCustomersName() {
        return CustomersName;
    }

    public void setCustomersName(String customersName) {
        CustomersName = customersName;
    }

    public String getSiteName() {
        return SiteName;
    }

    public void setSiteName(String siteName) {
        SiteName = siteName;
    }

    public long getPunchingDate() {
        return PunchingDate;
    }

    public void setPunchingDate(long punchingDate) {
        PunchingDate = punchingDate;
    }

    public long getClockTime() {
        return ClockTime;
    }

    public void setClockTime(long clockTime) {
        ClockTime = clockTime;
    }

    public String getPunchingType() {
        return PunchingType;
    }

    public void setPunchingType(String punchingType) {
        PunchingType = punchingType;
    }

    public String getExplanation() {
        return Explanation;
    }

    public void setExplanation(String explanation) {
        Explanation = explanation;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public int getIssynch() {
        return Issynch;
    }

    public void setIssynch(int issynch) {
        Issynch = issynch;
    }

    public long getGpsDate() {
        return GpsDate;
    }

    public void setGpsDate(long gpsDate) {
        GpsDate = gpsDate;
    }

    public String getDistanceError() {
        return DistanceError;
    }

    public void setDistanceError(String distanceError) {
        DistanceError = distanceError;
    }

    /**
     * Sets every field except Id, which keeps its default of 0. The argument order matches the
     * field order from TypeId onward, so a call becomes a call to the other constructor by putting
     * the id first.
     */
    public PunchRecordModel(int typeId, int isScheduled, String scheduledTime, String status, int projectsId, String projectsName, String customersName, String siteName, long punchingDate, long clockTime, String punchingType, String explanation, double latitude, double longitude, String address, int issynch, long gpsDate, String distanceError) {
        TypeId = typeId;
        IsScheduled = isScheduled;
        ScheduledTime = scheduledTime;
        Status = status;
        ProjectsId = projectsId;
        ProjectsName = projectsName;
        CustomersName = customersName;
        SiteName = siteName;
        PunchingDate = punchingDate;
        ClockTime = clockTime;
        PunchingType = punchingType;
        Explanation = explanation;
        Latitude = latitude;
        Longitude = longitude;
        Address = address;
        Issynch = issynch;
        GpsDate = gpsDate;
        DistanceError = distanceError;
    }

    /**
     * Makes the same assignments as the shorter constructor, with Id set first. Neither
     * constructor delegates to the other, so both bodies must be kept in step when a field is
     * added.
     */
    public PunchRecordModel(int id, int typeId, int isScheduled, String scheduledTime, String status, int projectsId, String projectsName, String customersName, String siteName, long punchingDate, long clockTime, String punchingType, String explanation, double latitude, double longitude, String address, int issynch, long gpsDate, String distanceError) {
        Id = id;
        TypeId = typeId;
        IsScheduled = isScheduled;
        ScheduledTime = scheduledTime;
        Status = status;
        ProjectsId = projectsId;
        ProjectsName = projectsName;
        CustomersName = customersName;
        SiteName = siteName;
        PunchingDate = punchingDate;
        ClockTime = clockTime;
        PunchingType = punchingType;
        Explanation = explanation;
        Latitude = latitude;
        Longitude = longitude;
        Address = address;
        Issynch = issynch;
        GpsDate = gpsDate;
        DistanceError = distanceError;
    }
}
