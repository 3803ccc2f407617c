/*
 * Holds the SQLite schema and read queries as string constants. Each table name constant is
 * concatenated into its CREATE TABLE statement and into its SELECT statements, so a table is
 * renamed by changing only its name constant. Each table has an autoincrement key (Id or local_id)
 * next to separate numeric id columns. Most list tables carry status and isfavorite columns that
 * the SELECT queries filter on and sort by. The class only holds text; running the statements is
 * up to callers.
 */
package com.seltatia.timeandattendance.utility;

public class Query {

    /**
     * Name of the database file; SharedpreferencesHandler.set_logout deletes the database by this
     * name, so it has to match the name the database is opened with.
     */
    public static final String DATABASE_NAME = "tna_db";

    public static final String USERS_TABLE_NAME = "tbl_users";

    /**
     * The users table has no status column, so SELECT_ALL_USERS_QUERY returns every row and only
     * orders them by isfavorite.
     */
    public static final String CREATE_TABLE_USERD_QUERY =
            "CREATE TABLE "+USERS_TABLE_NAME+" (" +
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "userId INTEGER, " +
                    "employeeId INTEGER, " +
                    "userName TEXT, " +
                    "isfavorite INTEGER)";

    public static final String CUSTOMER_TABLE_NAME = "tbl_customer";

    /**
     * status is an integer here; SELECT_ALL_CUSTOMERS_QUERY returns only rows whose status is
     * exactly 1, so any other value hides a customer from that list.
     */
    public static final String CREATE_TABLE_CUSTOMER_QUERY =
            "CREATE TABLE "+CUSTOMER_TABLE_NAME+" (" +
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "customersId INTEGER, " +
                    "customersName TEXT, " +
                    "parentId INTEGER, " +
                    "status INTEGER, "+
                    "isfavorite INTEGER)";

    public static final String PROJECT_TABLE_NAME = "tbl_project";

    /**
     * A project points to a customer through customersId, the same column name the customer table
     * uses; status 1 again decides whether SELECT_ALL_PROJECTS_QUERY includes the row.
     */
    public static final String CREATE_TABLE_PROJECT_QUERY =
            "CREATE TABLE "+PROJECT_TABLE_NAME+" (" +
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "projectsId INTEGER, " +
                    "projectsName TEXT, " +
                    "customersId INTEGER, " +
                    "status INTEGER, "+
                    "modifiedDate TEXT, "+
                    "isfavorite INTEGER)";

    public static final String SITE_TABLE_NAME = "tbl_site";

    /**
     * Address parts, contact fields and even latitude and longitude are stored as TEXT, so any
     * numeric handling is left to the code reading them.
     */
    public static final String CREATE_TABLE_SITE_QUERY =
            "CREATE TABLE "+SITE_TABLE_NAME+" (" +
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "siteId INTEGER, " +
                    "siteName TEXT, " +
                    "customersId INTEGER, " +
                    "street TEXT, " +
                    "zipCode TEXT, " +
                    "city TEXT, " +
                    "region TEXT, " +
                    "country TEXT, " +
                    "fullAddress TEXT, " +
                    "additionalAddress TEXT, " +
                    "latitude TEXT, " +
                    "longitude TEXT, " +
                    "contactFirstName TEXT, " +
                    "contactLastName TEXT, " +
                    "contactPhoneNumber TEXT, " +
                    "contactMobileNumber TEXT, " +
                    "contactFaxNumber TEXT, " +
                    "contactEmail TEXT, " +
                    "status INTEGER, "+
                    "isfavorite INTEGER)";

    public static final String SYNCH_STATUS_TABLE_NAME = "tbl_synch_status";

    /**
     * Rows of Title, Last_Modified and Number_of_rec with no status or isfavorite column;
     * SELECT_ALL_SYNCH_STATUS_RECORD_QUERY reads them with no filter and no ORDER BY, so row order
     * is not fixed.
     */
    public static final String CREATE_TABLE_SYNCH_STATUS_QUERY =
            "CREATE TABLE "+SYNCH_STATUS_TABLE_NAME+" (" +
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "Title TEXT, " +
                    "Last_Modified TEXT, " +
                    "Number_of_rec INTEGER)";

    public static final String JOBTYPE_TABLE_NAME = "tbl_jobtype";

    /**
     * Unlike the other list tables, status is TEXT here and SELECT_ALL_JOBTYPE_QUERY matches the
     * literal 'ACTIVE'; a row stored with status 1 would not be returned.
     */
    public static final String CREATE_TABLE_JOBTYPE_QUERY =
            "CREATE TABLE "+JOBTYPE_TABLE_NAME+" (" +
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "jobTypeId INTEGER, " +
                    "jobType TEXT, " +
                    "status TEXT, "+
                    "isfavorite INTEGER)";

    public static final String EQUIPMENT_TABLE_NAME = "tbl_equipment";

    /**
     * Equipment refers to both siteId and customerId (singular, unlike customersId elsewhere), and
     * its list query keeps only status 1.
     */
    public static final String CREATE_TABLE_EQUIPMENT_QUERY =
            "CREATE TABLE "+EQUIPMENT_TABLE_NAME+" (" +
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "equipmentId INTEGER, " +
                    "equipmentName TEXT, " +
                    "siteId INTEGER, " +
                    "customerId INTEGER, " +
                    "modelNo TEXT, "+
                    "serialNumber TEXT, "+
                    "systemType TEXT, "+
                    "equipmentAddress TEXT, "+
                    "status INTEGER, "+
                    "createdDate TEXT, "+
                    "modifiedDate TEXT, "+
                    "isfavorite INTEGER)";

    public static final String DATA_MONITOR_TABLE_NAME = "tbl_data_monitor";

    /**
     * Issynch defaults to 0, so a row inserted without it counts as not synced and shows up in
     * SELECT_ALL_NON_SYNCH_DATA_MONITOR_RECORD_QUERY until it is set to another value.
     */
    public static final String CREATE_TABLE_DATA_MONITOR_QUERY =
            "CREATE TABLE "+DATA_MONITOR_TABLE_NAME+" (" +
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "S_Id INTEGER, " +
                    "Meter_Send TEXT, " +
                    "Meter_Receive TEXT, "+
                    "Usage_Send TEXT, " +
                    "Usage_Receive TEXT, " +
                    "Time TEXT, "+
                    "Issynch INTEGER DEFAULT 0)";

    /**
     * ORDER BY isfavorite DESC puts larger values first, so 1 comes before 0; rows with NULL come
     * last because SQLite sorts NULL below every value.
     */
    public static final String SELECT_ALL_USERS_QUERY = "SELECT * from "+USERS_TABLE_NAME+" ORDER BY isfavorite" +
            " DESC";

    public static final String SELECT_ALL_CUSTOMERS_QUERY = "SELECT * from "+CUSTOMER_TABLE_NAME+" WHERE status = 1 ORDER BY " +
            "isfavorite DESC";

    public static final String SELECT_ALL_PROJECTS_QUERY = "SELECT * from "+PROJECT_TABLE_NAME+" WHERE status = 1 ORDER BY " +
            "isfavorite DESC";

    public static final String SELECT_ALL_SITE_QUERY = "SELECT * from "+SITE_TABLE_NAME+" WHERE status = 1 ORDER BY " +
            "isfavorite DESC";

    public static final String SELECT_ALL_SYNCH_STATUS_RECORD_QUERY = "SELECT * from "+SYNCH_STATUS_TABLE_NAME;

    public static final String SELECT_ALL_JOBTYPE_QUERY = "SELECT * from "+JOBTYPE_TABLE_NAME+" WHERE status =" +
            " 'ACTIVE' ORDER BY " +
            "isfavorite DESC";

    public static final String SELECT_ALL_EQUIPMENT_QUERY = "SELECT * from "+EQUIPMENT_TABLE_NAME+" WHERE status =" +
            " 1 ORDER BY " +
            "isfavorite DESC";

    /**
     * "time" matches the Time column because SQLite column names are case-insensitive; Time is
     * TEXT, so DESC compares strings and puts "9" before "10".
     */
    public static final String SELECT_ALL_NON_SYNCH_DATA_MONITOR_RECORD_QUERY = "SELECT * from "+DATA_MONITOR_TABLE_NAME+" WHERE " +
            "Issynch = 0 ORDER BY " +
            "time DESC";

    public static final String SELECT_ALL_DATA_MONITOR_RECORD_QUERY = "SELECT * from "+DATA_MONITOR_TABLE_NAME+" ORDER BY " +
            "time DESC";

    public static final String REPORT_BASE_TABLE_NAME = "tbl_report_base";

    /**
     * Report rows are keyed by local_id; central_id, report_status and close_status start at 0
     * when an insert leaves them out.
     */
    public static final String CREATE_TABLE_REPORT_BASE_QUERY =
            "CREATE TABLE "+REPORT_BASE_TABLE_NAME+" (" +
                    "local_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "central_id INTEGER DEFAULT 0, " +
                    "job_id INTEGER, " +
                    "description TEXT, " +
                    "created_date TEXT, "+
                    "modified_date TEXT, "+
                    "last_synch TEXT, "+
                    "report_status INTEGER DEFAULT 0, "+
                    "close_status INTEGER DEFAULT 0)";

    public static final String REPORT_IMAGE_TABLE_NAME = "tbl_report_image";

    /**
     * An image row refers to its report both by local_report_id and by central_report_id, which,
     * like central_id and status, starts at 0 when an insert omits it.
     */
    public static final String CREATE_TABLE_REPORT_IMAGE_QUERY =
            "CREATE TABLE "+REPORT_IMAGE_TABLE_NAME+" (" +
                    "local_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "central_id INTEGER DEFAULT 0, " +
                    "local_report_id INTEGER, " +
                    "central_report_id INTEGER DEFAULT 0, " +
                    "job_id INTEGER, " +
                    "image_class TEXT, " +
                    "tag_name TEXT, " +
                    "file TEXT, " +
                    "url, "+
                    "created_date TEXT, "+
                    "modified_date TEXT, "+
                    "last_synch TEXT, "+
                    "status INTEGER DEFAULT 0)";
}
