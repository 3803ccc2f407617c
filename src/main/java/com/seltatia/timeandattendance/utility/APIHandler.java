/*
 * Holds the REST endpoint URLs the app calls, each built once at class load by appending a
 * resource path to a shared base URL.
 */
package com.seltatia.timeandattendance.utility;

public class APIHandler {

    /**
     * Read from the JVM system property tna.base_url, falling back to the built-in default when
     * that property is unset.
     */
    public static final String base_url = System.getProperty("tna.base_url", "http://203.0.113.10:5003/TNAManagement/api/v1/");

    /**
     * Plain string concatenation adds no separator, so a base URL supplied through the property
     * must end with a slash, as the default does.
     */
    public static String users = base_url + "users";
    public static String punchingdetails = base_url + "punchingdetails";
    public static String datausagedetails = base_url + "datausagedetails";
    public static String dutyinoutdetails = base_url + "dutyinoutdetails";
    public static String equipments = base_url + "equipments";
    public static String projects = base_url + "projects";
    public static String schedules = base_url + "schedules";
    public static String customers = base_url + "customers";
    public static String sites = base_url + "sites";
    public static String jobs = base_url + "jobs";
    public static String resetpassword = base_url + "users/resetpassword";
    public static String reports = base_url + "reports";
    public static String jobs_search = base_url + "jobs/search";
    public static String jobtypes = base_url + "jobtypes";
    public static String projectsorcustomers = base_url + "projectsorcustomers";
    public static String userpermission = base_url + "userpermission";
    public static String multiple = base_url + "punchingdetails/multiple";
    public static String cancel = base_url + "jobs/cancel";
    public static String multiplepunchingout = base_url + "multiplepunchingout";

}
