/*
 * Keeps the app's local SQLite store: cached master data from the server (customers, projects,
 * sites, job types, users, equipment), data-usage samples, per-table synch bookkeeping, and job
 * reports with their images and signatures. Each method gets the database through
 * getWritableDatabase, runs one query or a loop of inserts or updates, and maps cursor rows onto
 * model objects by column name. Master tables are filled either in bulk by the insert_all_*
 * methods or row by row by the insert_or_update_* methods. Those look a row up by its server id,
 * then call the matching update_* or insert_* method. Report and image rows are keyed by job_id
 * and local_id and later take central ids and status values from server replies. Most methods
 * catch exceptions and log them, so callers get 0, null or a possibly partial list instead of an
 * exception.
 */
package com.seltatia.timeandattendance.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.seltatia.timeandattendance.model.CustomerModel;
import com.seltatia.timeandattendance.model.DataMonitoringModel;
import com.seltatia.timeandattendance.model.EquipmentModel;
import com.seltatia.timeandattendance.model.JobTypeModel;
import com.seltatia.timeandattendance.model.ProjectModel;
import com.seltatia.timeandattendance.model.ReportBaseModel;
import com.seltatia.timeandattendance.model.ReportImageModel;
import com.seltatia.timeandattendance.model.SiteModel;
import com.seltatia.timeandattendance.model.SynchListModel;
import com.seltatia.timeandattendance.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper subclass: the framework calls onCreate when the database file does not exist
 * yet and onUpgrade when the stored version is lower than DATABASE_VERSION, both on the first
 * getWritableDatabase call.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on the next open, and onUpgrade drops every table,
     * so all locally stored rows, including reports and images not yet sent, are discarded at that
     * point.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * File name of the database in the app's private database directory; every method of this
     * class works on this one file.
     */
    private static final String DATABASE_NAME = "tna_db";

    /**
     * date_time_handler is used only by update_image_report_status to stamp last_synch;
     * json_handler is used only by insert_synch_table to read the bundled asset.
     */
    private DateTimeHandeler date_time_handler = null;
    private JSONHandler json_handler = null;

    /**
     * Nothing is opened here; SQLiteOpenHelper opens or creates the file lazily on the first
     * getWritableDatabase call, so schema creation happens inside whichever method runs first.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Both helpers get the same Context the helper was built with, since they need it to reach
        // device settings and app assets.
        date_time_handler = new DateTimeHandeler(context);
        json_handler = new JSONHandler(context);
    } // constructor

    /**
     * Creates all ten tables. Each master table pairs a local AUTOINCREMENT Id with the server's
     * own id column (customersId, projectsId and so on). Those server id columns carry no UNIQUE
     * constraint, so insert_all_* called twice stores duplicates; insert_or_update_* avoids that
     * by looking the id up first.
     */
    public void onCreate(SQLiteDatabase db) {
        // Meter and usage values are declared TEXT but read back with getLong, which SQLite
        // satisfies by converting numeric text. Issynch defaults to 0 for a new sample, and
        // update_datamonitor_status sets it to 1 together with the server id in S_Id.
        String squery = "CREATE TABLE tbl_data_monitor (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "S_Id INTEGER, " +
                "Meter_Send TEXT, " +
                "Meter_Receive TEXT, " +
                "Usage_Send TEXT, " +
                "Usage_Receive TEXT, " +
                "Time TEXT, " +
                "Issynch INTEGER DEFAULT 0)";
        db.execSQL(squery);

        // One row per master table, holding its title, last modification marker and record count;
        // seeded from the asset by insert_synch_table and rewritten by update_synchstatus.
        String cquery = "CREATE TABLE tbl_synch_status (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "Title TEXT, " +
                "Last_Modified TEXT, " +
                "Number_of_rec INTEGER)";
        db.execSQL(cquery);

        // status filters what get_all_customer returns (only 1), and isfavorite drives the
        // favorites-first ordering of every customer list.
        String cusquery = "CREATE TABLE tbl_customer (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "customersId INTEGER, " +
                "customersName TEXT, " +
                "parentId INTEGER, " +
                "status INTEGER, " +
                "isfavorite INTEGER)";
        db.execSQL(cusquery);

        // customersId here holds the server customer id, which is what get_projects_by_customer_id
        // filters on, not the local tbl_customer.Id.
        String prjquery = "CREATE TABLE tbl_project (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "projectsId INTEGER, " +
                "projectsName TEXT, " +
                "customersId INTEGER, " +
                "status INTEGER, " +
                "modifiedDate TEXT, " +
                "isfavorite INTEGER)";
        db.execSQL(prjquery);

        // latitude and longitude are stored as TEXT and read back with getDouble; the rest are
        // plain text fields copied from the server JSON, with status and isfavorite as in the
        // other master tables.
        String stequery = "CREATE TABLE tbl_site (" +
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
                "status INTEGER, " +
                "isfavorite INTEGER)";
        db.execSQL(stequery);

        // Unlike the other master tables, status is TEXT here, and get_all_jobtype compares it
        // with the string 'ACTIVE' rather than with 1.
        String jquery = "CREATE TABLE tbl_jobtype (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "jobTypeId INTEGER, " +
                "jobType TEXT, " +
                "status TEXT, " +
                "isfavorite INTEGER)";
        db.execSQL(jquery);

        // The server key userId, not the local Id, is what the user lookup, update and favorite
        // methods match on, because UserModel is built from userId and never sees the local Id.
        String userquery = "CREATE TABLE tbl_users (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "userId INTEGER, " +
                "employeeId INTEGER, " +
                "userName TEXT, " +
                "isfavorite INTEGER)";
        db.execSQL(userquery);

        // This table names its customer column customerId, unlike the customersId used by
        // tbl_project and tbl_site, so queries joining or filtering across them must use each
        // table's own spelling.
        String equipmentquery = "CREATE TABLE tbl_equipment (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "equipmentId INTEGER, " +
                "equipmentName TEXT, " +
                "siteId INTEGER, " +
                "customerId INTEGER, " +
                "modelNo TEXT, " +
                "serialNumber TEXT, " +
                "systemType TEXT, " +
                "equipmentAddress TEXT, " +
                "status INTEGER, " +
                "createdDate TEXT, " +
                "modifiedDate TEXT, " +
                "isfavorite INTEGER)";
        db.execSQL(equipmentquery);


        // One report row per job is what the readers here expect: get_base_report_by_job_id,
        // get_description, is_allocat and get_close_status all read only the first row matching a
        // job_id. central_id stays 0 until update_report_status stores the server id;
        // report_status and close_status also start at 0.
        String r_bquery = "CREATE TABLE tbl_report_base (" +
                "local_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "central_id INTEGER DEFAULT 0, " +
                "job_id INTEGER, " +
                "description TEXT, " +
                "created_date TEXT, " +
                "modified_date TEXT, " +
                "last_synch TEXT, " +
                "report_status INTEGER DEFAULT 0, " +
                "close_status INTEGER DEFAULT 0)";
        db.execSQL(r_bquery);

        // Image rows point to their report by both local_report_id and central_report_id. status 0
        // is the default for a new row and is what get_all_non_sync_report_image_by_job_id
        // selects. The url column is declared without a type, so it keeps whatever type is stored;
        // this class only writes strings into it.
        String r_iquery = "CREATE TABLE tbl_report_image (" +
                "local_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "central_id INTEGER DEFAULT 0, " +
                "local_report_id INTEGER, " +
                "central_report_id INTEGER DEFAULT 0, " +
                "job_id INTEGER, " +
                "image_class TEXT, " +
                "tag_name TEXT, " +
                "file TEXT, " +
                "url, " +
                "created_date TEXT, " +
                "modified_date TEXT, " +
                "last_synch TEXT, " +
                "status INTEGER DEFAULT 0)";
        db.execSQL(r_iquery);
    } // onCreate

    /**
     * The version numbers are ignored: any upgrade drops every table and rebuilds the schema
     * empty, so data is not carried across versions. The tables have no foreign keys, so the drop
     * order does not matter.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tbl_data_monitor");
        db.execSQL("DROP TABLE IF EXISTS tbl_synch_status");
        db.execSQL("DROP TABLE IF EXISTS tbl_customer");
        db.execSQL("DROP TABLE IF EXISTS tbl_project");
        db.execSQL("DROP TABLE IF EXISTS tbl_site");
        db.execSQL("DROP TABLE IF EXISTS tbl_jobtype");
        db.execSQL("DROP TABLE IF EXISTS tbl_users");
        db.execSQL("DROP TABLE IF EXISTS tbl_equipment");
        db.execSQL("DROP TABLE IF EXISTS tbl_report_base");
        db.execSQL("DROP TABLE IF EXISTS tbl_report_image");
        // Recreating through onCreate keeps one schema definition; without this call the upgraded
        // database would have no tables and every later query would throw.
        onCreate(db);
    } // onUpgrade

    /**
     * Returns every data-usage sample, newest first, with each TEXT measurement converted to a
     * long by the cursor.
     */
    public List<DataMonitoringModel> get_all_datamonitor() {
        // The list is created at the start of the try, so callers get an empty list for an empty
        // table and, if a read fails midway, the rows read before the failure.
        List<DataMonitoringModel> list = null;

        try {
            list = new ArrayList<DataMonitoringModel>();
            SQLiteDatabase db = this.getWritableDatabase();

            // Column names are case-insensitive in SQLite, so time matches Time. Because Time is
            // TEXT the sort compares strings: values with the same number of digits come out in
            // numeric order, but "999" sorts after "1000".
            String query = "SELECT * from tbl_data_monitor ORDER BY time DESC";

            Cursor cursor = db.rawQuery(query, null);

            // moveToFirst returns false on an empty result, so the do-while body never runs and
            // the list stays empty.
            if (cursor.moveToFirst()) {
                do {
                    // getLong on numeric text such as "2048" yields 2048; text that is not a
                    // number yields 0 rather than throwing.
                    list.add(new DataMonitoringModel(
                            cursor.getInt(cursor.getColumnIndex("Id")),
                            cursor.getInt(cursor.getColumnIndex("S_Id")),
                            cursor.getLong(cursor.getColumnIndex("Meter_Send")),
                            cursor.getLong(cursor.getColumnIndex("Meter_Receive")),
                            cursor.getLong(cursor.getColumnIndex("Usage_Send")),
                            cursor.getLong(cursor.getColumnIndex("Usage_Receive")),
                            cursor.getLong(cursor.getColumnIndex("Time")),
                            cursor.getInt(cursor.getColumnIndex("Issynch"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Closing here means the next getWritableDatabase call reopens the file; almost every
            // method in this class follows the same open-use-close pattern.
            db.close();
        } catch (Exception e) {
            Log.e("@get_all_datamonitor()", e.getMessage());
        }
        return list;
    }

    /**
     * The rows update_datamonitor_status has not marked yet (Issynch 0).
     */
    public List<DataMonitoringModel> get_all_non_sync_datamonitor() {
        List<DataMonitoringModel> list = new ArrayList<DataMonitoringModel>();

        // The filter runs in Java over the full newest-first list, so the result keeps that order
        // and the whole table is read on every call.
        for (DataMonitoringModel model : get_all_datamonitor()) {
            if (model.getIssynch() == 0) {
                list.add(model);
            }
        }
        return list;
    }

    /**
     * Maps a measurement JSON object onto a new row: Transmitted_Bytes goes to Meter_Send,
     * Received_Bytes to Meter_Receive, created_on to Time, and the two usage keys to the
     * same-named columns. A missing key throws JSONException, nothing is inserted and 0 is
     * returned.
     */
    public long insert_datamonitor(JSONObject data) {
        long row_id = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            // S_Id starts at 0 and Issynch takes its default of 0, so a fresh sample is returned
            // by get_all_non_sync_datamonitor until the server acknowledges it.
            values.put("S_Id", 0);
            values.put("Meter_Send", data.getString("Transmitted_Bytes"));
            values.put("Meter_Receive", data.getString("Received_Bytes"));
            values.put("Usage_Send", data.getString("Usage_Send"));
            values.put("Usage_Receive", data.getString("Usage_Receive"));
            values.put("Time", data.getString("created_on"));

            // insert returns the new row's Id, or -1 if SQLite rejects the row; 0 is returned only
            // when an exception is caught before or during the insert.
            row_id = db.insert("tbl_data_monitor", null, values);
            db.close();
        } catch (Exception e) {
            Log.e("@insert_datamonitor()", e.getMessage());
        }
        return row_id;
    }

    /**
     * Rewrites the five measurement columns of the row whose local Id equals the model's Id; S_Id
     * and Issynch are left alone, so the row's sync state does not change.
     */
    public void update_datamonitor(DataMonitoringModel datamonitor_data) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("Meter_Send", datamonitor_data.getMeter_Send());
            values.put("Meter_Receive", datamonitor_data.getMeter_Receive());
            values.put("Usage_Send", datamonitor_data.getUsage_Send());
            values.put("Usage_Receive", datamonitor_data.getUsage_Receive());
            values.put("Time", datamonitor_data.getTime());

            db.update("tbl_data_monitor", values, "Id = ?", new String[]{String.valueOf(datamonitor_data.getId())});
            db.close();
        } catch (Exception e) {
            Log.e("@update_datamonitor()", e.getMessage());
        }
    }

    /**
     * Applies a server acknowledgement array. For each element, localId names the local row and
     * dataUsageDetailsId is stored as S_Id, with Issynch set to 1. For example
     * {"localId":5,"dataUsageDetailsId":120} gives row 5 S_Id 120 and takes it out of the
     * non-synced list.
     */
    public void update_datamonitor_status(JSONArray json_array) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // No transaction wraps the loop, so each update commits on its own: if element 3 is
            // malformed, elements 0 to 2 stay marked and the rest are skipped.
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject data = json_array.getJSONObject(i);
                ContentValues values = new ContentValues();

                values.put("S_Id", data.getInt("dataUsageDetailsId"));
                values.put("Issynch", 1);

                db.update("tbl_data_monitor", values, "Id = ?", new String[]{String.valueOf(data.getInt("localId"))});
            }
            db.close();
        } catch (Exception e) {
            Log.e("@update_datamonitor()", e.getMessage());
        }
    }

    /**
     * Seeds tbl_synch_status from the bundled master_table.json asset. The file must be an object
     * whose master_tables array holds objects with title, last_modified and Number_of_rec. Rows
     * are appended without checking for existing titles, so calling this twice stores a second
     * set.
     */
    public void insert_synch_table() {
        try {
            // If the asset cannot be read or parsed, the exception is caught below and no row is
            // inserted, because the database is opened only after parsing succeeds.
            JSONObject json = new JSONObject(json_handler.read_JSON_file_from_Asset("master_table.json"));

            JSONArray json_array = json.getJSONArray("master_tables");

            Log.d("master_tables", json_array.toString());

            SQLiteDatabase db = this.getWritableDatabase();
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject data = json_array.getJSONObject(i);

                ContentValues values = new ContentValues();

                values.put("Title", data.getString("title"));
                values.put("Last_Modified", data.getString("last_modified"));
                values.put("Number_of_rec", data.getInt("Number_of_rec"));

                db.insert("tbl_synch_status", null, values);
            }
            db.close();
        } catch (Exception e) {
            Log.e("insert_synch_table", e.getMessage());
        }
    }

    /**
     * Returns every synch-status row. There is no ORDER BY, so the order is whatever SQLite
     * yields, typically insertion order for this simple scan.
     */
    public List<SynchListModel> get_all_synch_status() {
        List<SynchListModel> list = null;

        try {
            list = new ArrayList<SynchListModel>();
            SQLiteDatabase db = this.getWritableDatabase();

            String query = "SELECT * from tbl_synch_status";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    list.add(new SynchListModel(
                            cursor.getInt(cursor.getColumnIndex("Id")),
                            cursor.getString(cursor.getColumnIndex("Title")),
                            cursor.getString(cursor.getColumnIndex("Last_Modified")),
                            cursor.getInt(cursor.getColumnIndex("Number_of_rec"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("@get_all_synch_status()", e.getMessage());
        }
        return list;
    }

    /**
     * Adds a single synch-status row from one object shaped like an entry of the asset's
     * master_tables array; returns the new Id, -1 if rejected, or 0 when a key is missing.
     */
    public long insert_synchstatus(JSONObject data) {
        long row_id = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("Title", data.getString("title"));
            values.put("Last_Modified", data.getString("last_modified"));
            values.put("Number_of_rec", data.getInt("Number_of_rec"));

            row_id = db.insert("tbl_synch_status", null, values);
            db.close();
        } catch (Exception e) {
            Log.e("@insert_synchstatus()", e.getMessage());
        }
        return row_id;
    }

    /**
     * Rewrites the date and count of the row with the model's local Id: getLast_synch goes into
     * Last_Modified and getTotla_rec into Number_of_rec. Title is never changed here.
     */
    public void update_synchstatus(SynchListModel s_data) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("Last_Modified", s_data.getLast_synch());
            values.put("Number_of_rec", s_data.getTotla_rec());

            db.update("tbl_synch_status", values, "Id = ?", new String[]{String.valueOf(s_data.getId())});
            db.close();
        } catch (Exception e) {
            Log.e("@update_synchstatus()", e.getMessage());
        }
    }


    /**
     * Bulk-inserts customer objects with no lookup first, so it suits an empty table; every row
     * starts with isfavorite 0. Returns the Id of the last row inserted, 0 for an empty array:
     * three elements into a freshly created table give 3.
     */
    public long insert_all_customer(JSONArray data) {
        long row_id = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                ContentValues values = new ContentValues();

                values.put("customersId", json.getInt("customersId"));
                values.put("customersName", json.getString("customersName"));
                values.put("parentId", json.getInt("parentId"));
                values.put("status", json.getInt("status"));
                values.put("isfavorite", 0);

                // row_id is overwritten on each pass, so after a failure at element i the value
                // returned is the Id of element i-1, or 0 when the first element fails.
                row_id = db.insert("tbl_customer", null, values);
            }
            db.close();
        } catch (Exception e) {
            Log.e("@insert_all_customer()", e.getMessage());
        }
        return row_id;
    }

    /**
     * Only rows with status 1 are returned; isfavorite DESC puts favorites (1) ahead of the rest
     * (0), and within each group the order is left to SQLite.
     */
    public List<CustomerModel> get_all_customer() {
        List<CustomerModel> list = null;

        try {
            list = new ArrayList<CustomerModel>();
            SQLiteDatabase db = this.getWritableDatabase();

            String query = "SELECT * from tbl_customer WHERE status = 1 ORDER BY isfavorite DESC";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    list.add(new CustomerModel(
                            cursor.getInt(cursor.getColumnIndex("Id")),
                            cursor.getInt(cursor.getColumnIndex("customersId")),
                            cursor.getString(cursor.getColumnIndex("customersName")),
                            cursor.getInt(cursor.getColumnIndex("parentId")),
                            cursor.getInt(cursor.getColumnIndex("status")),
                            cursor.getInt(cursor.getColumnIndex("isfavorite"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("@get_all_customer()", e.getMessage());
        }
        return list;
    }

    // READ #########################################################################
    public CustomerModel get_custoner_by_ID(int customersId) {
        // Returns null when no row has this customersId. On an empty cursor moveToFirst fails, the
        // next getInt throws, and the catch closes the cursor and leaves item null.
        // insert_or_update_customer relies on that null to choose insert over update. Any other
        // failure here also yields null and so also leads to an insert. With several rows sharing
        // a customersId, only the first is read.
        CustomerModel item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectquery = "SELECT * FROM tbl_customer WHERE  customersId = " + customersId;
            cursor = db.rawQuery(selectquery, null);
            cursor.moveToFirst(); // Start at first row

            item = new CustomerModel(
                    cursor.getInt(cursor.getColumnIndex("Id")),
                    cursor.getInt(cursor.getColumnIndex("customersId")),
                    cursor.getString(cursor.getColumnIndex("customersName")),
                    cursor.getInt(cursor.getColumnIndex("parentId")),
                    cursor.getInt(cursor.getColumnIndex("status")),
                    cursor.getInt(cursor.getColumnIndex("isfavorite")));

            cursor.close();
            db.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    // INSERT and UDPATE ###########################################################
    public void insert_or_update_customer(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                // The null-or-not result decides the branch; on the update branch the loaded model
                // keeps its local Id and isfavorite value, and only the server-supplied fields are
                // replaced.
                CustomerModel item = get_custoner_by_ID(json.getInt("customersId"));
                if (item != null) {
                    Log.d("ready_to", "Update");
                    item.setCustomersName(json.getString("customersName"));
                    item.setParentId(json.getInt("parentId"));
                    item.setStatus(json.getInt("status"));
                    this.update_customer(item);
                } else {
                    Log.d("ready_to", "Insert");
                    CustomerModel model = new CustomerModel();

                    model.setCustomersId(json.getInt("customersId"));
                    model.setCustomersName(json.getString("customersName"));
                    model.setParentId(json.getInt("parentId"));
                    model.setStatus(json.getInt("status"));
                    // New customers from the server always start as non-favorites.
                    model.setIsfavorite(0);

                    this.insert_customer(model);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }

    // UDPATE #######################################################################
    public void update_customer(CustomerModel item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("customersName", item.getCustomersName());
        values.put("parentId", item.getParentId());
        values.put("status", item.getStatus());


        // updating row
        db.update("tbl_customer", //table
                values, // column/value
                "customersId = ?", // selections
                new String[]{String.valueOf(item.getCustomersId())}); //selection args

        db.close(); // Close database
    }

    // INSERT ######################################################################
    public void insert_customer(CustomerModel item) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("customersId", item.getCustomersId());
            values.put("customersName", item.getCustomersName());
            values.put("parentId", item.getParentId());
            values.put("status", item.getStatus());
            values.put("isfavorite", item.getIsfavorite());

            db.insert("tbl_customer", null, values);
            db.close(); // Close database
        } catch (Exception e) {

        }
    }

    /**
     * Bulk-inserts projects with no existence check, isfavorite 0, modifiedDate copied as text;
     * returns the last inserted Id in the same way as insert_all_customer.
     */
    public long insert_all_project(JSONArray data) {
        long row_id = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                ContentValues values = new ContentValues();

                values.put("projectsId", json.getInt("projectsId"));
                values.put("projectsName", json.getString("projectsName"));
                values.put("customersId", json.getInt("customersId"));
                values.put("status", json.getInt("status"));
                values.put("modifiedDate", json.getString("modifiedDate"));
                values.put("isfavorite", 0);

                row_id = db.insert("tbl_project", null, values);
            }
            db.close();
        } catch (Exception e) {
            Log.e("@insert_all_project()", e.getMessage());
        }
        return row_id;
    }

    /**
     * Active projects (status 1) across all customers, favorites first.
     */
    public List<ProjectModel> get_all_project() {
        List<ProjectModel> list = null;

        try {
            list = new ArrayList<ProjectModel>();
            SQLiteDatabase db = this.getWritableDatabase();

            String query = "SELECT * from tbl_project WHERE status = 1 ORDER BY isfavorite DESC";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    list.add(new ProjectModel(
                            cursor.getInt(cursor.getColumnIndex("Id")),
                            cursor.getInt(cursor.getColumnIndex("projectsId")),
                            cursor.getString(cursor.getColumnIndex("projectsName")),
                            cursor.getInt(cursor.getColumnIndex("customersId")),
                            cursor.getInt(cursor.getColumnIndex("status")),
                            cursor.getString(cursor.getColumnIndex("modifiedDate")),
                            cursor.getInt(cursor.getColumnIndex("isfavorite"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("@get_all_project()", e.getMessage());
        }
        return list;
    }

    // READ #########################################################################
    public ProjectModel get_project_by_ID(int projectsId) {
        ProjectModel item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectquery = "SELECT * FROM tbl_project WHERE  projectsId = " + projectsId;
            cursor = db.rawQuery(selectquery, null);
            cursor.moveToFirst(); // Start at first row

            item = new ProjectModel(
                    cursor.getInt(cursor.getColumnIndex("Id")),
                    cursor.getInt(cursor.getColumnIndex("projectsId")),
                    cursor.getString(cursor.getColumnIndex("projectsName")),
                    cursor.getInt(cursor.getColumnIndex("customersId")),
                    cursor.getInt(cursor.getColumnIndex("status")),
                    cursor.getString(cursor.getColumnIndex("modifiedDate")),
                    cursor.getInt(cursor.getColumnIndex("isfavorite")));

            cursor.close();
            db.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    // READ #########################################################################
    public List<ProjectModel> get_projects_by_customer_id(int customersId) {
        List<ProjectModel> list = null;

        try {
            list = new ArrayList<ProjectModel>();
            SQLiteDatabase db = this.getWritableDatabase();

            String query = "SELECT * from tbl_project WHERE status = 1 AND customersId = " + customersId + " ORDER BY isfavorite DESC";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    list.add(new ProjectModel(
                            cursor.getInt(cursor.getColumnIndex("Id")),
                            cursor.getInt(cursor.getColumnIndex("projectsId")),
                            cursor.getString(cursor.getColumnIndex("projectsName")),
                            cursor.getInt(cursor.getColumnIndex("customersId")),
                            cursor.getInt(cursor.getColumnIndex("status")),
                            cursor.getString(cursor.getColumnIndex("modifiedDate")),
                            cursor.getInt(cursor.getColumnIndex("isfavorite"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("@get_pjts_by_cstmr_id()", e.getMessage());
        }
        return list;
    }

    // INSERT and UDPATE ###########################################################
    public void insert_or_update_project(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                ProjectModel item = get_project_by_ID(json.getInt("projectsId"));
                if (item != null) {
                    Log.d("ready_to", "Update");
                    item.setProjectName(json.getString("projectsName"));
                    item.setCustomerId(json.getInt("customersId"));
                    item.setStatus(json.getInt("status"));
                    item.setModifiedDate(json.getString("modifiedDate"));
                    this.update_project(item);
                } else {
                    Log.d("ready_to", "Insert");
                    ProjectModel model = new ProjectModel();

                    model.setProjectId(json.getInt("projectsId"));
                    model.setProjectName(json.getString("projectsName"));
                    model.setCustomerId(json.getInt("customersId"));
                    model.setStatus(json.getInt("status"));
                    model.setModifiedDate(json.getString("modifiedDate"));
                    model.setIsfavorite(0);

                    this.insert_project(model);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }

    // UDPATE #######################################################################
    public void update_project(ProjectModel item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("projectsName", item.getProjectName());
        values.put("customersId", item.getCustomerId());
        values.put("status", item.getStatus());
        values.put("modifiedDate", item.getModifiedDate());

        // updating row
        db.update("tbl_project", //table
                values, // column/value
                "projectsId = ?", // selections
                new String[]{String.valueOf(item.getProjectId())}); //selection args
    }

    // INSERT ######################################################################
    public void insert_project(ProjectModel item) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("projectsId", item.getProjectId());
            values.put("projectsName", item.getProjectName());
            values.put("customersId", item.getCustomerId());
            values.put("status", item.getStatus());
            values.put("modifiedDate", item.getModifiedDate());
            values.put("isfavorite", item.getIsfavorite());


            db.insert("tbl_project", null, values);
            db.close(); // Close database
        } catch (Exception e) {

        }
    }

    /**
     * Bulk-inserts sites. latitude and longitude are read with getString, so a JSON number such as
     * 12.5 is stored as the text "12.5". Any missing key throws, ending the loop after the rows
     * already inserted.
     */
    public long insert_all_site(JSONArray data) {
        long row_id = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                ContentValues values = new ContentValues();

                values.put("siteId", json.getInt("siteId"));
                values.put("siteName", json.getString("siteName"));
                values.put("customersId", json.getInt("customersId"));
                values.put("street", json.getString("street"));
                values.put("zipCode", json.getString("zipCode"));
                values.put("city", json.getString("city"));
                values.put("region", json.getString("region"));
                values.put("country", json.getString("country"));
                values.put("fullAddress", json.getString("fullAddress"));
                values.put("additionalAddress", json.getString("additionalAddress"));
                values.put("latitude", json.getString("latitude"));
                values.put("longitude", json.getString("longitude"));
                values.put("contactFirstName", json.getString("contactFirstName"));
                values.put("contactLastName", json.getString("contactLastName"));
                values.put("contactPhoneNumber", json.getString("contactPhoneNumber"));
                values.put("contactMobileNumber", json.getString("contactMobileNumber"));
                values.put("contactFaxNumber", json.getString("contactFaxNumber"));
                values.put("contactEmail", json.getString("contactEmail"));
                values.put("status", json.getInt("status"));
                values.put("isfavorite", 0);


                row_id = db.insert("tbl_site", null, values);
            }
            db.close();
        } catch (Exception e) {
            Log.e("@insert_all_site()", e.getMessage());
        }
        return row_id;
    }

    /**
     * Active sites (status 1), favorites first. getDouble turns the stored coordinate text into a
     * double, giving 0.0 for text that is not numeric.
     */
    public List<SiteModel> get_all_site() {
        List<SiteModel> list = null;

        try {
            list = new ArrayList<SiteModel>();
            SQLiteDatabase db = this.getWritableDatabase();

            String query = "SELECT * from tbl_site WHERE status = 1 ORDER BY isfavorite DESC";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    list.add(new SiteModel(
                            cursor.getInt(cursor.getColumnIndex("Id")),
                            cursor.getInt(cursor.getColumnIndex("siteId")),
                            cursor.getString(cursor.getColumnIndex("siteName")),
                            cursor.getInt(cursor.getColumnIndex("customersId")),
                            cursor.getString(cursor.getColumnIndex("street")),
                            cursor.getString(cursor.getColumnIndex("zipCode")),
                            cursor.getString(cursor.getColumnIndex("city")),
                            cursor.getString(cursor.getColumnIndex("region")),
                            cursor.getString(cursor.getColumnIndex("country")),
                            cursor.getString(cursor.getColumnIndex("fullAddress")),
                            cursor.getString(cursor.getColumnIndex("additionalAddress")),
                            cursor.getDouble(cursor.getColumnIndex("latitude")),
                            cursor.getDouble(cursor.getColumnIndex("longitude")),
                            cursor.getString(cursor.getColumnIndex("contactFirstName")),
                            cursor.getString(cursor.getColumnIndex("contactLastName")),
                            cursor.getString(cursor.getColumnIndex("contactPhoneNumber")),
                            cursor.getString(cursor.getColumnIndex("contactMobileNumber")),
                            cursor.getString(cursor.getColumnIndex("contactFaxNumber")),
                            cursor.getString(cursor.getColumnIndex("contactEmail")),
                            cursor.getInt(cursor.getColumnIndex("status")),
                            cursor.getInt(cursor.getColumnIndex("isfavorite"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("@get_all_site()", e.getMessage());
        }
        // The size is logged for every call; since the list is created at the start of the try, it
        // reports 0 for an empty table.
        Log.d("data_list.size", "" + list.size());
        return list;
    }

    /**
     * Active sites of one server customer id, favorites first, with the same column mapping as
     * get_all_site.
     */
    public List<SiteModel> get_site_by_customer_id(int customersId) {
        List<SiteModel> list = null;

        try {
            list = new ArrayList<SiteModel>();
            SQLiteDatabase db = this.getWritableDatabase();

            String query = "SELECT * from tbl_site WHERE status = 1 AND customersId = " + customersId +
                    " ORDER BY isfavorite DESC";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    list.add(new SiteModel(
                            cursor.getInt(cursor.getColumnIndex("Id")),
                            cursor.getInt(cursor.getColumnIndex("siteId")),
                            cursor.getString(cursor.getColumnIndex("siteName")),
                            cursor.getInt(cursor.getColumnIndex("customersId")),
                            cursor.getString(cursor.getColumnIndex("street")),
                            cursor.getString(cursor.getColumnIndex("zipCode")),
                            cursor.getString(cursor.getColumnIndex("city")),
                            cursor.getString(cursor.getColumnIndex("region")),
                            cursor.getString(cursor.getColumnIndex("country")),
                            cursor.getString(cursor.getColumnIndex("fullAddress")),
                            cursor.getString(cursor.getColumnIndex("additionalAddress")),
                            cursor.getDouble(cursor.getColumnIndex("latitude")),
                            cursor.getDouble(cursor.getColumnIndex("longitude")),
                            cursor.getString(cursor.getColumnIndex("contactFirstName")),
                            cursor.getString(cursor.getColumnIndex("contactLastName")),
                            cursor.getString(cursor.getColumnIndex("contactPhoneNumber")),
                            cursor.getString(cursor.getColumnIndex("contactMobileNumber")),
                            cursor.getString(cursor.getColumnIndex("contactFaxNumber")),
                            cursor.getString(cursor.getColumnIndex("contactEmail")),
                            cursor.getInt(cursor.getColumnIndex("status")),
                            cursor.getInt(cursor.getColumnIndex("isfavorite"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("@get_site_by_cstmr_id()", e.getMessage());
        }
        return list;
    }

    // READ #########################################################################
    public SiteModel get_site_by_ID(int siteId) {
        SiteModel item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectquery = "SELECT * FROM tbl_site WHERE  siteId = " + siteId;
            cursor = db.rawQuery(selectquery, null);
            cursor.moveToFirst(); // Start at first row

            item = new SiteModel(
                    cursor.getInt(cursor.getColumnIndex("Id")),
                    cursor.getInt(cursor.getColumnIndex("siteId")),
                    cursor.getString(cursor.getColumnIndex("siteName")),
                    cursor.getInt(cursor.getColumnIndex("customersId")),
                    cursor.getString(cursor.getColumnIndex("street")),
                    cursor.getString(cursor.getColumnIndex("zipCode")),
                    cursor.getString(cursor.getColumnIndex("city")),
                    cursor.getString(cursor.getColumnIndex("region")),
                    cursor.getString(cursor.getColumnIndex("country")),
                    cursor.getString(cursor.getColumnIndex("fullAddress")),
                    cursor.getString(cursor.getColumnIndex("additionalAddress")),
                    cursor.getDouble(cursor.getColumnIndex("latitude")),
                    cursor.getDouble(cursor.getColumnIndex("longitude")),
                    cursor.getString(cursor.getColumnIndex("contactFirstName")),
                    cursor.getString(cursor.getColumnIndex("contactLastName")),
                    cursor.getString(cursor.getColumnIndex("contactPhoneNumber")),
                    cursor.getString(cursor.getColumnIndex("contactMobileNumber")),
                    cursor.getString(cursor.getColumnIndex("contactFaxNumber")),
                    cursor.getString(cursor.getColumnIndex("contactEmail")),
                    cursor.getInt(cursor.getColumnIndex("status")),
                    cursor.getInt(cursor.getColumnIndex("isfavorite")));

            cursor.close();
            db.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Upserts sites keyed by siteId. Coordinates are read with getDouble, which accepts a JSON
     * number or numeric text; non-numeric text throws and stops the loop at that element. Updates
     * keep isfavorite; inserts set it to 0.
     */
    public void insert_or_update_site(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                SiteModel item = get_site_by_ID(json.getInt("siteId"));
                if (item != null) {
                    Log.d("ready_to", "Update");
                    item.setSiteName(json.getString("siteName"));
                    item.setCustomersId(json.getInt("customersId"));
                    item.setStreet(json.getString("street"));
                    item.setZipcode(json.getString("zipCode"));
                    item.setZipcode(json.getString("zipCode"));
                    item.setCity(json.getString("city"));
                    item.setRegion(json.getString("region"));
                    item.setCountry(json.getString("country"));
                    item.setFullAddress(json.getString("fullAddress"));
                    item.setAdditionalAddress(json.getString("additionalAddress"));
                    item.setLatitude(json.getDouble("latitude"));
                    item.setLongitude(json.getDouble("longitude"));
                    item.setContactFirstName(json.getString("contactFirstName"));
                    item.setContactLastName(json.getString("contactLastName"));
                    item.setContactPhoneNumber(json.getString("contactPhoneNumber"));
                    item.setContactMobileNumber(json.getString("contactMobileNumber"));
                    item.setContactFaxNumber(json.getString("contactFaxNumber"));
                    item.setContactEmail(json.getString("contactEmail"));
                    item.setStatus(json.getInt("status"));
                    this.update_site(item);
                } else {
                    Log.d("ready_to", "Insert");
                    SiteModel model = new SiteModel();

                    model.setSiteId(json.getInt("siteId"));
                    model.setSiteName(json.getString("siteName"));
                    model.setCustomersId(json.getInt("customersId"));
                    model.setStreet(json.getString("street"));
                    model.setZipcode(json.getString("zipCode"));
                    model.setZipcode(json.getString("zipCode"));
                    model.setCity(json.getString("city"));
                    model.setRegion(json.getString("region"));
                    model.setCountry(json.getString("country"));
                    model.setFullAddress(json.getString("fullAddress"));
                    model.setAdditionalAddress(json.getString("additionalAddress"));
                    model.setLatitude(json.getDouble("latitude"));
                    model.setLongitude(json.getDouble("longitude"));
                    model.setContactFirstName(json.getString("contactFirstName"));
                    model.setContactLastName(json.getString("contactLastName"));
                    model.setContactPhoneNumber(json.getString("contactPhoneNumber"));
                    model.setContactMobileNumber(json.getString("contactMobileNumber"));
                    model.setContactFaxNumber(json.getString("contactFaxNumber"));
                    model.setContactEmail(json.getString("contactEmail"));
                    model.setStatus(json.getInt("status"));
                    model.setIsfavorite(0);

                    this.insert_site(model);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Rewrites every data column except siteId and isfavorite for rows with the model's siteId.
     * The double coordinates go into TEXT columns, where SQLite stores them as text, e.g. 12.5
     * becomes "12.5".
     */
    public void update_site(SiteModel item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("siteName", item.getSiteName());
        values.put("customersId", item.getCustomersId());
        values.put("street", item.getStreet());
        values.put("zipCode", item.getZipcode());
        values.put("city", item.getCity());
        values.put("region", item.getRegion());
        values.put("country", item.getCountry());
        values.put("fullAddress", item.getFullAddress());
        values.put("additionalAddress", item.getAdditionalAddress());
        values.put("latitude", item.getLatitude());
        values.put("longitude", item.getLongitude());
        values.put("contactFirstName", item.getContactFirstName());
        values.put("contactLastName", item.getContactLastName());
        values.put("contactPhoneNumber", item.getContactPhoneNumber());
        values.put("contactMobileNumber", item.getContactMobileNumber());
        values.put("contactFaxNumber", item.getContactFaxNumber());
        values.put("contactEmail", item.getContactEmail());
        values.put("status", item.getStatus());


        // updating row
        db.update("tbl_site", //table
                values, // column/value
                "siteId = ?", // selections
                new String[]{String.valueOf(item.getSiteId())}); //selection args
    }

    // INSERT ######################################################################
    public void insert_site(SiteModel item) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("siteId", item.getSiteId());
            values.put("siteName", item.getSiteName());
            values.put("customersId", item.getCustomersId());
            values.put("street", item.getStreet());
            values.put("zipCode", item.getZipcode());
            values.put("city", item.getCity());
            values.put("region", item.getRegion());
            values.put("country", item.getCountry());
            values.put("fullAddress", item.getFullAddress());
            values.put("additionalAddress", item.getAdditionalAddress());
            values.put("latitude", item.getLatitude());
            values.put("longitude", item.getLongitude());
            values.put("contactFirstName", item.getContactFirstName());
            values.put("contactLastName", item.getContactLastName());
            values.put("contactPhoneNumber", item.getContactPhoneNumber());
            values.put("contactMobileNumber", item.getContactMobileNumber());
            values.put("contactFaxNumber", item.getContactFaxNumber());
            values.put("contactEmail", item.getContactEmail());
            values.put("status", item.getStatus());
            values.put("isfavorite", item.getIsfavorite());


            db.insert("tbl_site", null, values);
            db.close(); // Close database
        } catch (Exception e) {

        }
    }

    /**
     * Bulk-inserts job types with status kept as a string; returns the last inserted Id, or 0 for
     * an empty array.
     */
    public long insert_all_jobtype(JSONArray data) {
        long row_id = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                ContentValues values = new ContentValues();

                values.put("jobTypeId", json.getInt("jobTypeId"));
                values.put("jobType", json.getString("jobType"));
                values.put("status", json.getString("status"));
                values.put("isfavorite", 0);

                row_id = db.insert("tbl_jobtype", null, values);
            }
            db.close();
        } catch (Exception e) {
            Log.e("@insert_all_equipment()", e.getMessage());
        }
        return row_id;
    }

    /**
     * Only rows whose status is exactly 'ACTIVE' are returned; SQLite's = is case-sensitive for
     * text, so "Active" or "active" rows are left out.
     */
    public List<JobTypeModel> get_all_jobtype() {
        List<JobTypeModel> list = null;

        try {
            list = new ArrayList<JobTypeModel>();
            SQLiteDatabase db = this.getWritableDatabase();

            String query = "SELECT * from tbl_jobtype WHERE status = 'ACTIVE' ORDER BY isfavorite DESC";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    list.add(new JobTypeModel(
                            cursor.getInt(cursor.getColumnIndex("Id")),
                            cursor.getInt(cursor.getColumnIndex("jobTypeId")),
                            cursor.getString(cursor.getColumnIndex("jobType")),
                            cursor.getString(cursor.getColumnIndex("status")),
                            cursor.getInt(cursor.getColumnIndex("isfavorite"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("@get_all_jobtype()", e.getMessage());
        }
        return list;
    }

    // READ #########################################################################
    public JobTypeModel get_jobtype_by_ID(int jobTypeId) {
        JobTypeModel item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectquery = "SELECT * FROM tbl_jobtype WHERE  jobTypeId = " + jobTypeId;
            cursor = db.rawQuery(selectquery, null);
            cursor.moveToFirst(); // Start at first row

            item = new JobTypeModel(
                    cursor.getInt(cursor.getColumnIndex("Id")),
                    cursor.getInt(cursor.getColumnIndex("jobTypeId")),
                    cursor.getString(cursor.getColumnIndex("jobType")),
                    cursor.getString(cursor.getColumnIndex("status")),
                    cursor.getInt(cursor.getColumnIndex("isfavorite")));

            cursor.close();
            db.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    // INSERT and UDPATE ###########################################################
    public void insert_or_update_jobtype(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                JobTypeModel item = get_jobtype_by_ID(json.getInt("jobTypeId"));
                if (item != null) {
                    Log.d("ready_to", "Update");
                    item.setJobType(json.getString("jobType"));
                    item.setStatus(json.getString("status"));
                    this.update_jobtype(item);
                } else {
                    Log.d("ready_to", "Insert");
                    JobTypeModel model = new JobTypeModel();

                    model.setJobTypeId(json.getInt("jobTypeId"));
                    model.setJobType(json.getString("jobType"));
                    model.setStatus(json.getString("status"));
                    model.setIsfavorite(0);

                    this.insert_jobtype(model);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }

    // UDPATE #######################################################################
    public void update_jobtype(JobTypeModel item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("jobType", item.getJobType());
        values.put("status", item.getStatus());


        // updating row
        db.update("tbl_jobtype", //table
                values, // column/value
                "jobTypeId = ?", // selections
                new String[]{String.valueOf(item.getJobTypeId())}); //selection args
    }

    // INSERT ######################################################################
    public void insert_jobtype(JobTypeModel item) {
        // Inserts one job type with its favorite flag; failures are not reported.
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("jobTypeId", item.getJobTypeId());
            values.put("jobType", item.getJobType());
            values.put("status", item.getStatus());
            values.put("isfavorite", item.getIsfavorite());


            db.insert("tbl_jobtype", null, values);
            db.close(); // Close database
        } catch (Exception e) {

        }
    }

    /**
     * Bulk-inserts users. employeeId is read as a string but the column is INTEGER, so SQLite
     * stores numeric text like "42" as the integer 42 and keeps non-numeric text as text.
     */
    public long insert_all_users(JSONArray data) {
        long row_id = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                ContentValues values = new ContentValues();

                values.put("userId", json.getInt("userId"));
                values.put("employeeId", json.getString("employeeId"));
                values.put("userName", json.getString("userName"));
                values.put("isfavorite", 0);

                row_id = db.insert("tbl_users", null, values);
            }
            db.close();
        } catch (Exception e) {
            Log.e("@insert_all_equipment()", e.getMessage());
        }
        return row_id;
    }

    /**
     * All users with no status filter, favorites first; each model gets userId rather than the
     * local Id, which is why favorites for users go through update_user_isfavorite.
     */
    public List<UserModel> get_all_users() {
        List<UserModel> list = null;

        try {
            list = new ArrayList<UserModel>();
            SQLiteDatabase db = this.getWritableDatabase();

            String query = "SELECT * from tbl_users ORDER BY isfavorite DESC";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    list.add(new UserModel(
                            cursor.getInt(cursor.getColumnIndex("userId")),
                            cursor.getString(cursor.getColumnIndex("employeeId")),
                            cursor.getString(cursor.getColumnIndex("userName")),
                            cursor.getInt(cursor.getColumnIndex("isfavorite"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("@get_all_jobtype()", e.getMessage());
        }
        return list;
    }

    /**
     * All users except those whose employeeId equals the argument. Because the column has INTEGER
     * affinity, SQLite converts the bound text "42" to 42 before comparing, so it excludes the
     * stored 42. Rows with a NULL employeeId are also left out, since NULL != x is not true.
     */
    public List<UserModel> get_all_users_without_selected_employee(String employeeId) {
        List<UserModel> list = null;

        try {
            list = new ArrayList<UserModel>();
            SQLiteDatabase db = this.getWritableDatabase();

            String query = "SELECT * FROM tbl_users WHERE employeeId != ? ORDER BY isfavorite DESC";

            Log.d("SELECT_QUERY", query);

            // A null employeeId cannot be bound and throws; the catch then leaves an empty list.
            Cursor cursor = db.rawQuery(query, new String[]{employeeId});

            if (cursor.moveToFirst()) {
                do {
                    list.add(new UserModel(
                            cursor.getInt(cursor.getColumnIndex("userId")),
                            cursor.getString(cursor.getColumnIndex("employeeId")),
                            cursor.getString(cursor.getColumnIndex("userName")),
                            cursor.getInt(cursor.getColumnIndex("isfavorite"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("@get_all_jobtype()", e.getMessage());
        }
        return list;
    }

    // READ #########################################################################
    public UserModel get_user_by_ID(int userId) {
        UserModel item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectquery = "SELECT * FROM tbl_users WHERE  userId = " + userId;
            cursor = db.rawQuery(selectquery, null);
            cursor.moveToFirst(); // Start at first row

            item = new UserModel(
                    cursor.getInt(cursor.getColumnIndex("userId")),
                    cursor.getString(cursor.getColumnIndex("employeeId")),
                    cursor.getString(cursor.getColumnIndex("userName")),
                    cursor.getInt(cursor.getColumnIndex("isfavorite")));

            cursor.close();
            db.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    // INSERT and UDPATE ###########################################################
    public void insert_or_update_user(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                UserModel item = get_user_by_ID(json.getInt("userId"));
                if (item != null) {
                    Log.d("ready_to", "Update");
                    item.setEmployeeId(json.getString("employeeId"));
                    item.setUserName(json.getString("userName"));
                    this.update_user(item);
                } else {
                    Log.d("ready_to", "Insert");
                    UserModel model = new UserModel();

                    model.setUserId(json.getInt("userId"));
                    model.setEmployeeId(json.getString("employeeId"));
                    model.setUserName(json.getString("userName"));
                    model.setIsfavorite(0);

                    this.insert_user(model);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }

    // UDPATE #######################################################################
    public void update_user(UserModel item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("employeeId", item.getEmployeeId());
        values.put("userName", item.getUserName());

        // updating row
        db.update("tbl_users", //table
                values, // column/value
                "userId = ?", // selections
                new String[]{String.valueOf(item.getUserId())}); //selection args
    }

    // INSERT ######################################################################
    public void insert_user(UserModel item) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("userId", item.getUserId());
            values.put("employeeId", item.getEmployeeId());
            values.put("userName", item.getUserName());
            values.put("isfavorite", item.getIsfavorite());


            db.insert("tbl_users", null, values);
            db.close(); // Close database
        } catch (Exception e) {

        }
    }

    /**
     * Bulk-inserts equipment rows, isfavorite 0, dates copied as text; returns the last inserted
     * Id, or 0 when the array is empty or the first element fails.
     */
    public long insert_all_equipment(JSONArray data) {
        long row_id = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);

                ContentValues values = new ContentValues();

                values.put("equipmentId", json.getInt("equipmentId"));
                values.put("equipmentName", json.getString("equipmentName"));
                values.put("siteId", json.getInt("siteId"));
                values.put("customerId", json.getInt("customerId"));
                values.put("modelNo", json.getString("modelNo"));
                values.put("serialNumber", json.getString("serialNumber"));
                values.put("systemType", json.getString("systemType"));
                values.put("equipmentAddress", json.getString("equipmentAddress"));
                values.put("status", json.getInt("status"));
                values.put("createdDate", json.getString("createdDate"));
                values.put("modifiedDate", json.getString("modifiedDate"));
                values.put("isfavorite", 0);

                row_id = db.insert("tbl_equipment", null, values);
            }
            db.close();
        } catch (Exception e) {
            Log.e("@insert_all_equipment()", e.getMessage());
        }
        return row_id;
    }

    /**
     * Active equipment (status 1), favorites first.
     */
    public List<EquipmentModel> get_all_equipment() {
        List<EquipmentModel> list = null;

        try {
            list = new ArrayList<EquipmentModel>();
            SQLiteDatabase db = this.getWritableDatabase();

            String query = "SELECT * from tbl_equipment WHERE status = 1 ORDER BY isfavorite DESC";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    list.add(new EquipmentModel(
                            cursor.getInt(cursor.getColumnIndex("Id")),
                            cursor.getInt(cursor.getColumnIndex("equipmentId")),
                            cursor.getString(cursor.getColumnIndex("equipmentName")),
                            cursor.getInt(cursor.getColumnIndex("siteId")),
                            cursor.getInt(cursor.getColumnIndex("customerId")),
                            cursor.getString(cursor.getColumnIndex("modelNo")),
                            cursor.getString(cursor.getColumnIndex("serialNumber")),
                            cursor.getString(cursor.getColumnIndex("systemType")),
                            cursor.getString(cursor.getColumnIndex("equipmentAddress")),
                            cursor.getInt(cursor.getColumnIndex("status")),
                            cursor.getString(cursor.getColumnIndex("createdDate")),
                            cursor.getString(cursor.getColumnIndex("modifiedDate")),
                            cursor.getInt(cursor.getColumnIndex("isfavorite"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("@get_all_equipment()", e.getMessage());
        }
        return list;
    }

    /**
     * Equipment of one site, favorites first. Unlike get_all_equipment there is no status filter,
     * so inactive items appear too. The string siteId is bound and converted to a number by the
     * column's affinity, so "7" matches 7.
     */
    public List<EquipmentModel> get_all_equipment_by_site(String siteId) {
        List<EquipmentModel> list = null;

        try {
            list = new ArrayList<EquipmentModel>();
            SQLiteDatabase db = this.getWritableDatabase();

            String query = "SELECT * FROM tbl_equipment WHERE siteId = ? ORDER BY isfavorite DESC";

            Log.d("SELECT_QUERY", query);

            Cursor cursor = db.rawQuery(query, new String[]{siteId});

            if (cursor.moveToFirst()) {
                do {
                    list.add(new EquipmentModel(
                            cursor.getInt(cursor.getColumnIndex("Id")),
                            cursor.getInt(cursor.getColumnIndex("equipmentId")),
                            cursor.getString(cursor.getColumnIndex("equipmentName")),
                            cursor.getInt(cursor.getColumnIndex("siteId")),
                            cursor.getInt(cursor.getColumnIndex("customerId")),
                            cursor.getString(cursor.getColumnIndex("modelNo")),
                            cursor.getString(cursor.getColumnIndex("serialNumber")),
                            cursor.getString(cursor.getColumnIndex("systemType")),
                            cursor.getString(cursor.getColumnIndex("equipmentAddress")),
                            cursor.getInt(cursor.getColumnIndex("status")),
                            cursor.getString(cursor.getColumnIndex("createdDate")),
                            cursor.getString(cursor.getColumnIndex("modifiedDate")),
                            cursor.getInt(cursor.getColumnIndex("isfavorite"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("@get_all_equipment()", e.getMessage());
        }
        return list;
    }

    // READ #########################################################################
    public EquipmentModel get_equipment_by_ID(int equipmentId) {
        EquipmentModel item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectquery = "SELECT * FROM tbl_equipment WHERE  equipmentId = " + equipmentId;
            cursor = db.rawQuery(selectquery, null);
            cursor.moveToFirst(); // Start at first row

            item = new EquipmentModel(
                    cursor.getInt(cursor.getColumnIndex("Id")),
                    cursor.getInt(cursor.getColumnIndex("equipmentId")),
                    cursor.getString(cursor.getColumnIndex("equipmentName")),
                    cursor.getInt(cursor.getColumnIndex("siteId")),
                    cursor.getInt(cursor.getColumnIndex("customerId")),
                    cursor.getString(cursor.getColumnIndex("modelNo")),
                    cursor.getString(cursor.getColumnIndex("serialNumber")),
                    cursor.getString(cursor.getColumnIndex("systemType")),
                    cursor.getString(cursor.getColumnIndex("equipmentAddress")),
                    cursor.getInt(cursor.getColumnIndex("status")),
                    cursor.getString(cursor.getColumnIndex("createdDate")),
                    cursor.getString(cursor.getColumnIndex("modifiedDate")),
                    cursor.getInt(cursor.getColumnIndex("isfavorite")));

            cursor.close();
            db.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    // INSERT and UDPATE ###########################################################
    public void insert_or_update_equipment(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                EquipmentModel item = get_equipment_by_ID(json.getInt("equipmentId"));
                if (item != null) {
                    Log.d("ready_to", "Update");
                    item.setEquipmentName(json.getString("equipmentName"));
                    item.setSiteId(json.getInt("siteId"));
                    item.setCustomerId(json.getInt("customerId"));
                    item.setModelNo(json.getString("modelNo"));
                    item.setSerialNumber(json.getString("serialNumber"));
                    item.setSystemType(json.getString("systemType"));
                    item.setEquipmentAddress(json.getString("equipmentAddress"));
                    item.setStatus(json.getInt("status"));
                    item.setCreatedDate(json.getString("createdDate"));
                    item.setModifiedDate(json.getString("modifiedDate"));

                    this.update_equipment(item);
                } else {
                    Log.d("ready_to", "Insert");
                    EquipmentModel model = new EquipmentModel();

                    model.setEquipmentId(json.getInt("equipmentId"));
                    model.setEquipmentName(json.getString("equipmentName"));
                    model.setSiteId(json.getInt("siteId"));
                    model.setCustomerId(json.getInt("customerId"));
                    model.setModelNo(json.getString("modelNo"));
                    model.setSerialNumber(json.getString("serialNumber"));
                    model.setSystemType(json.getString("systemType"));
                    model.setEquipmentAddress(json.getString("equipmentAddress"));
                    model.setStatus(json.getInt("status"));
                    model.setCreatedDate(json.getString("createdDate"));
                    model.setModifiedDate(json.getString("modifiedDate"));
                    model.setIsfavorite(0);

                    this.insert_equipment(model);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }

    // UDPATE #######################################################################
    public void update_equipment(EquipmentModel item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("equipmentName", item.getEquipmentName());
        values.put("siteId", item.getSiteId());
        values.put("customerId", item.getCustomerId());
        values.put("modelNo", item.getModelNo());
        values.put("equipmentName", item.getEquipmentName());
        values.put("serialNumber", item.getSerialNumber());
        values.put("systemType", item.getSystemType());
        values.put("equipmentAddress", item.getEquipmentAddress());
        values.put("status", item.getStatus());
        values.put("createdDate", item.getCreatedDate());
        values.put("modifiedDate", item.getModifiedDate());


        // updating row
        db.update("tbl_equipment", //table
                values, // column/value
                "equipmentId = ?", // selections
                new String[]{String.valueOf(item.getEquipmentId())}); //selection args
    }

    // INSERT ######################################################################
    public void insert_equipment(EquipmentModel item) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("equipmentId", item.getEquipmentId());
            values.put("equipmentName", item.getEquipmentName());
            values.put("siteId", item.getSiteId());
            values.put("customerId", item.getCustomerId());
            values.put("modelNo", item.getModelNo());
            values.put("equipmentName", item.getEquipmentName());
            values.put("serialNumber", item.getSerialNumber());
            values.put("systemType", item.getSystemType());
            values.put("equipmentAddress", item.getEquipmentAddress());
            values.put("status", item.getStatus());
            values.put("createdDate", item.getCreatedDate());
            values.put("modifiedDate", item.getModifiedDate());
            values.put("isfavorite", item.getIsfavorite());


            db.insert("tbl_equipment", null, values);
            db.close(); // Close database
        } catch (Exception e) {

        }
    }

    /**
     * Returns the largest value of a column in a table. Names are spliced into the SQL because
     * identifiers cannot be bound as parameters. MAX over an empty table gives NULL, which getInt
     * reads as 0: ids 1, 2 and 7 give 7, and no rows gives 0.
     */
    public int getMaxID(String primary_key, String table_name) {
        int max_id = 0;

        try {
            String selectquery = "SELECT max(" + primary_key + ")" + " FROM " + table_name;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectquery, null);
            cursor.moveToFirst();
            max_id = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            Log.e("@getMaxID()", e.getMessage());
        }
        Log.d("max_id", "" + max_id);
        return max_id;
    }

    /**
     * Sets isfavorite on the row with this local Id in any table that has Id and isfavorite
     * columns, which is every master table. Passing a report table, whose key is local_id, throws
     * inside update; the exception is caught and only logged.
     */
    public void update_isfavorite(String table_name, int id, int isfavorite) {
        try {
            Log.d("table_name", table_name);
            Log.d("Id", "" + id);
            Log.d("isfavorite", "" + isfavorite);

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("isfavorite", isfavorite);

            db.update(table_name, //table
                    values, // column/value
                    "Id = ?", // selections
                    new String[]{String.valueOf(id)}); //selection args

        } catch (Exception e) {
            Log.e("@update_isfavorite()", e.getMessage());
        }
    }

    /**
     * Same as update_isfavorite but matched on userId, since UserModel carries userId and not the
     * local Id of tbl_users.
     */
    public void update_user_isfavorite(String table_name, int id, int isfavorite) {
        try {
            Log.d("table_name", table_name);
            Log.d("Id", "" + id);
            Log.d("isfavorite", "" + isfavorite);

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("isfavorite", isfavorite);

            db.update(table_name, //table
                    values, // column/value
                    "userId = ?", // selections
                    new String[]{String.valueOf(id)}); //selection args

        } catch (Exception e) {
            Log.e("@update_isfavorite()", e.getMessage());
        }
    }

    /**
     * Counts rows in the named table; COUNT(*) always yields one row. An unknown table name
     * throws, the exception is swallowed and 0 is returned, so 0 means either empty or unreadable.
     */
    public int get_total_record(String table_name) {
        int count = 0;

        try {
            String selectquery = "SELECT COUNT(*) FROM " + table_name;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectquery, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {

        }
        Log.d("COUNT", "" + count);
        return count;
    }

    /**
     * SQLLITE_REPORT
     * --------------------------------------------------------------------------
     */

    public ReportBaseModel get_base_report_by_job_id(int job_id) {
        ReportBaseModel item = null;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectquery = "SELECT * FROM tbl_report_base WHERE job_id = " + job_id;
            Cursor cursor = db.rawQuery(selectquery, null);
            cursor.moveToFirst(); // Start at first row

            // moveToFirst on an empty cursor returns false; this getCount check is what keeps the
            // column reads from running on a missing row.
            if (cursor.getCount() > 0) {
                item = new ReportBaseModel(
                        cursor.getInt(cursor.getColumnIndex("local_id")),
                        cursor.getInt(cursor.getColumnIndex("central_id")),
                        cursor.getInt(cursor.getColumnIndex("job_id")),
                        cursor.getString(cursor.getColumnIndex("description")),
                        cursor.getString(cursor.getColumnIndex("created_date")),
                        cursor.getString(cursor.getColumnIndex("modified_date")),
                        cursor.getString(cursor.getColumnIndex("last_synch")),
                        cursor.getInt(cursor.getColumnIndex("report_status")));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("@get_base_report_by", e.getMessage());
        }
        return item;
    }

    /**
     * Returns the description of the job's first report row; null when there is no row, when the
     * column is NULL, or on any error, which is swallowed.
     */
    public String get_description(int job_id) {
        String description = null;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectquery = "SELECT * FROM tbl_report_base WHERE job_id = " + job_id;
            Cursor cursor = db.rawQuery(selectquery, null);
            cursor.moveToFirst(); // Start at first row

            if (cursor.getCount() > 0) {
                description = cursor.getString(cursor.getColumnIndex("description"));
            }
            cursor.close();
        } catch (Exception e) {

        }
        return description;
    }

    /**
     * Every image row of the job, whatever its class or sync status. A failure returns an empty or
     * partial list with nothing logged.
     */
    public List<ReportImageModel> get_all_report_image_by_job_id(int job_id) {
        List<ReportImageModel> list = new ArrayList<ReportImageModel>();

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String selectquery = "SELECT * FROM tbl_report_image WHERE job_id = " + job_id;
            Cursor cursor = db.rawQuery(selectquery, null);

            if (cursor.moveToFirst()) {
                do {
                    list.add(new ReportImageModel(
                            cursor.getInt(cursor.getColumnIndex("local_id")),
                            cursor.getInt(cursor.getColumnIndex("central_id")),
                            cursor.getInt(cursor.getColumnIndex("local_report_id")),
                            cursor.getInt(cursor.getColumnIndex("central_report_id")),
                            cursor.getInt(cursor.getColumnIndex("job_id")),
                            cursor.getString(cursor.getColumnIndex("image_class")),
                            cursor.getString(cursor.getColumnIndex("tag_name")),
                            cursor.getString(cursor.getColumnIndex("file")),
                            cursor.getString(cursor.getColumnIndex("url")),
                            cursor.getString(cursor.getColumnIndex("created_date")),
                            cursor.getString(cursor.getColumnIndex("modified_date")),
                            cursor.getString(cursor.getColumnIndex("last_synch")),
                            cursor.getInt(cursor.getColumnIndex("status"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Only rows whose image_class is exactly 'GEN IMG'; rows of any other class for the same job
     * are excluded.
     */
    public List<ReportImageModel> get_all_general_image_by_job_id(int job_id) {
        List<ReportImageModel> list = new ArrayList<ReportImageModel>();

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String selectquery = "SELECT * FROM tbl_report_image WHERE job_id = " + job_id +
                    " AND image_class = 'GEN IMG'";
            Cursor cursor = db.rawQuery(selectquery, null);

            if (cursor.moveToFirst()) {
                do {
                    list.add(new ReportImageModel(
                            cursor.getInt(cursor.getColumnIndex("local_id")),
                            cursor.getInt(cursor.getColumnIndex("central_id")),
                            cursor.getInt(cursor.getColumnIndex("local_report_id")),
                            cursor.getInt(cursor.getColumnIndex("central_report_id")),
                            cursor.getInt(cursor.getColumnIndex("job_id")),
                            cursor.getString(cursor.getColumnIndex("image_class")),
                            cursor.getString(cursor.getColumnIndex("tag_name")),
                            cursor.getString(cursor.getColumnIndex("file")),
                            cursor.getString(cursor.getColumnIndex("url")),
                            cursor.getString(cursor.getColumnIndex("created_date")),
                            cursor.getString(cursor.getColumnIndex("modified_date")),
                            cursor.getString(cursor.getColumnIndex("last_synch")),
                            cursor.getInt(cursor.getColumnIndex("status"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Image rows of the job still at status 0, the column default for a new row and the value
     * update_sign_or_image_tag resets to; rows whose status was set to something else by a server
     * update drop out.
     */
    public List<ReportImageModel> get_all_non_sync_report_image_by_job_id(int job_id) {
        List<ReportImageModel> list = new ArrayList<ReportImageModel>();

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String selectquery = "SELECT * FROM tbl_report_image WHERE job_id = " + job_id +
                    " AND status = 0";
            Cursor cursor = db.rawQuery(selectquery, null);

            if (cursor.moveToFirst()) {
                do {
                    list.add(new ReportImageModel(
                            cursor.getInt(cursor.getColumnIndex("local_id")),
                            cursor.getInt(cursor.getColumnIndex("central_id")),
                            cursor.getInt(cursor.getColumnIndex("local_report_id")),
                            cursor.getInt(cursor.getColumnIndex("central_report_id")),
                            cursor.getInt(cursor.getColumnIndex("job_id")),
                            cursor.getString(cursor.getColumnIndex("image_class")),
                            cursor.getString(cursor.getColumnIndex("tag_name")),
                            cursor.getString(cursor.getColumnIndex("file")),
                            cursor.getString(cursor.getColumnIndex("url")),
                            cursor.getString(cursor.getColumnIndex("created_date")),
                            cursor.getString(cursor.getColumnIndex("modified_date")),
                            cursor.getString(cursor.getColumnIndex("last_synch")),
                            cursor.getInt(cursor.getColumnIndex("status"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Returns the local_id of the first row in the given table with this job_id, or 0 when there
     * is none. Both report tables have local_id and job_id. AUTOINCREMENT ids start at 1, so 0
     * cannot be confused with a real row.
     */
    public int is_allocat(int job_id, String table_name) {
        String query = "SELECT * FROM " + table_name + " WHERE job_id = " + job_id;

        Log.d("SELECT_QUERY", query);

        int local_id = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(query, null);

            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                local_id = cursor.getInt(cursor.getColumnIndex("local_id"));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        return local_id;
    }

    /**
     * Inserts a row holding only job_id and the same timestamp for created_date and modified_date.
     * Every other column takes its default, so in tbl_report_base central_id, report_status and
     * close_status start at 0. Returns the new local_id, -1 if rejected, or 0 on exception.
     */
    public long allocate_report(int job_id, String date_time, String table_name) {
        long row_id = 0;

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("job_id", job_id);
            values.put("created_date", date_time);
            values.put("modified_date", date_time);

            row_id = db.insert(table_name, null, values);
            db.close();
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        return row_id;
    }

    /**
     * Writes one column, named by field, for every row of the table with this job_id. For example
     * ("Pump replaced", "description", "tbl_report_base", 12) sets job 12's description. Returns
     * the number of rows changed, 0 when no row matches or the column does not exist.
     */
    public long update_report_field(String value, String field, String table_name, int job_id) {

        long rows_updated = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            // The value is always put as a string; in an INTEGER column SQLite converts numeric
            // text such as "1" back to an integer.
            values.put(field, value);

            // updating row
            rows_updated = db.update(table_name,
                    values,
                    "job_id=?",
                    new String[]{String.valueOf(job_id)});

            db.close();

        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return rows_updated;
    }

    /**
     * Finds the first image row of a local report with this central id, or returns null. A new
     * local row has central_id 0, so passing 0 matches any row of that report not yet given a
     * server id.
     */
    public ReportImageModel is_existing_report_image(int central_id, int report_id) {
        ReportImageModel item = null;

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String selectquery = "SELECT * FROM tbl_report_image WHERE central_id = " + central_id +
                    " AND local_report_id = " + report_id;

            Log.d("SELECT_QUERY", selectquery);

            Cursor cursor = db.rawQuery(selectquery, null);
            cursor.moveToFirst(); // Start at first row

            if (cursor.getCount() > 0) {
                item = new ReportImageModel(
                        cursor.getInt(cursor.getColumnIndex("local_id")),
                        cursor.getInt(cursor.getColumnIndex("central_id")),
                        cursor.getInt(cursor.getColumnIndex("local_report_id")),
                        cursor.getInt(cursor.getColumnIndex("central_report_id")),
                        cursor.getInt(cursor.getColumnIndex("job_id")),
                        cursor.getString(cursor.getColumnIndex("image_class")),
                        cursor.getString(cursor.getColumnIndex("tag_name")),
                        cursor.getString(cursor.getColumnIndex("file")),
                        cursor.getString(cursor.getColumnIndex("url")),
                        cursor.getString(cursor.getColumnIndex("created_date")),
                        cursor.getString(cursor.getColumnIndex("modified_date")),
                        cursor.getString(cursor.getColumnIndex("last_synch")),
                        cursor.getInt(cursor.getColumnIndex("status")));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("@get_report_image_id", e.getMessage());
        }
        return item;
    }

    /**
     * First row of the job with the given image_class, or null. image_class is bound as a
     * parameter while job_id is concatenated, so a class string with quotes cannot alter the
     * query.
     */
    public ReportImageModel get_report_image_or_sign_by_job_id_image_class(int job_id, String image_class) {
        ReportImageModel item = null;

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String selectquery = "SELECT * FROM tbl_report_image WHERE job_id = " + job_id +
                    " AND image_class = ?";

            Log.d("SELECT_QUERY", selectquery);

            Cursor cursor = db.rawQuery(selectquery, new String[]{image_class});
            cursor.moveToFirst(); // Start at first row

            if (cursor.getCount() != 0) {
                item = new ReportImageModel(
                        cursor.getInt(cursor.getColumnIndex("local_id")),
                        cursor.getInt(cursor.getColumnIndex("central_id")),
                        cursor.getInt(cursor.getColumnIndex("local_report_id")),
                        cursor.getInt(cursor.getColumnIndex("central_report_id")),
                        cursor.getInt(cursor.getColumnIndex("job_id")),
                        cursor.getString(cursor.getColumnIndex("image_class")),
                        cursor.getString(cursor.getColumnIndex("tag_name")),
                        cursor.getString(cursor.getColumnIndex("file")),
                        cursor.getString(cursor.getColumnIndex("url")),
                        cursor.getString(cursor.getColumnIndex("created_date")),
                        cursor.getString(cursor.getColumnIndex("modified_date")),
                        cursor.getString(cursor.getColumnIndex("last_synch")),
                        cursor.getInt(cursor.getColumnIndex("status")));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("@get_report_image_id", e.getMessage());
        }
        return item;
    }

    /**
     * Records a new image or signature captured on the device: central_id and central_report_id
     * default to 0 and status to 0, so the row shows up in
     * get_all_non_sync_report_image_by_job_id; url and last_synch stay NULL. Errors return 0
     * silently.
     */
    public long insert_sign_or_image(int local_report_id,
                                     int job_id,
                                     String image_class,
                                     String tag_name,
                                     String file,
                                     String date_time) {
        long row_id = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("local_report_id", local_report_id);
            values.put("job_id", job_id);
            values.put("image_class", image_class);
            values.put("tag_name", tag_name);
            values.put("file", file);
            values.put("created_date", date_time);
            values.put("modified_date", date_time);

            row_id = db.insert("tbl_report_image", null, values);
            db.close();
        } catch (Exception e) {

        }

        return row_id;
    }

    /**
     * Inserts an image row from a JSON object whose keys are exactly the twelve column names; any
     * missing key throws before the insert, so no row is stored and 0 is returned.
     */
    public long insert_sign_or_image_from_json(JSONObject data) {
        long row_id = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("central_id", data.getInt("central_id"));
            values.put("local_report_id", data.getInt("local_report_id"));
            values.put("central_report_id", data.getInt("central_report_id"));
            values.put("job_id", data.getInt("job_id"));
            values.put("image_class", data.getString("image_class"));
            values.put("tag_name", data.getString("tag_name"));
            values.put("file", data.getString("file"));
            values.put("url", data.getString("url"));
            values.put("created_date", data.getString("created_date"));
            values.put("modified_date", data.getString("modified_date"));
            values.put("last_synch", data.getString("last_synch"));
            values.put("status", data.getInt("status"));

            row_id = db.insert("tbl_report_image", null, values);
            db.close();

        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        return row_id;
    }

    /**
     * Replaces only the file value of the row with this local_id; status is left as it was. The id
     * arrives as a string and is bound directly.
     */
    public long update_single_image(String local_id, String file) {
        long rows_updated = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("file", file);

            // updating row
            rows_updated = db.update("tbl_report_image",
                    values,
                    "local_id = ?",
                    new String[]{local_id});
            db.close();

        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return rows_updated;
    }

    /**
     * Inserts an image row that the server already knows, with every id, date and status supplied
     * by the caller; a status other than 0 keeps it out of the non-synced list. The file argument
     * goes into the file column, and url is left NULL.
     */
    public long insert_image_or_sign_from_server(int central_id,
                                                 int local_report_id,
                                                 int central_report_id,
                                                 int job_id,
                                                 String image_class,
                                                 String tag_name,
                                                 String file,
                                                 String created_date,
                                                 String last_modified_date,
                                                 String last_synch,
                                                 int status) {
        long row_id = 0;

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("central_id", central_id);
            values.put("local_report_id", local_report_id);
            values.put("central_report_id", central_report_id);
            values.put("job_id", job_id);
            values.put("image_class", image_class);
            values.put("tag_name", tag_name);
            values.put("file", file);
            values.put("created_date", created_date);
            values.put("modified_date", last_modified_date);
            values.put("last_synch", last_synch);
            values.put("status", status);

            row_id = db.insert("tbl_report_image", null, values);
            db.close();
        } catch (Exception e) {
            Log.e("ins_image_sign_from_srv", e.getMessage());
        }
        return row_id;
    }

    /**
     * Inserts an image row that already has a server id; central_report_id keeps its default 0,
     * and date_time fills created_date, modified_date and last_synch alike. Exceptions are
     * swallowed and give 0.
     */
    public long insert_sign_or_image_with_central_id(int central_id,
                                                     int report_id,
                                                     int job_id,
                                                     String image_class,
                                                     String tag_name,
                                                     String file,
                                                     String date_time,
                                                     int status) {
        long row_id = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("central_id", central_id);
            values.put("local_report_id", report_id);
            values.put("job_id", job_id);
            values.put("image_class", image_class);
            values.put("tag_name", tag_name);
            values.put("file", file);
            values.put("created_date", date_time);
            values.put("modified_date", date_time);
            values.put("modified_date", date_time);
            values.put("last_synch", date_time);
            values.put("status", status);

            row_id = db.insert("tbl_report_image", null, values);
            db.close();
        } catch (Exception e) {

        }

        return row_id;
    }

    /**
     * Applies a server image record to the local row named by mobLocId, which is matched against
     * local_id. The server's file value goes into url, while the local file column is kept.
     * createdDate fills all three date columns. central_id is not written here.
     */
    public long update_sign_or_image_with_central_id(JSONObject data) {

        long rows_updated = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("image_class", data.getString("imageClass"));
            values.put("tag_name", data.getString("tagName"));
            values.put("url", data.getString("file"));
            values.put("created_date", data.getString("createdDate"));
            values.put("modified_date", data.getString("createdDate"));
            values.put("last_synch", data.getString("createdDate"));
            values.put("status", data.getInt("status"));

            // updating row
            rows_updated = db.update("tbl_report_image",
                    values,
                    "local_id = ?",
                    new String[]{String.valueOf(data.getInt("mobLocId"))});
            db.close();

        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return rows_updated;
    }

    /**
     * Removes every image and signature row of a job and returns how many were deleted. There is
     * no try block, so a database error reaches the caller.
     */
    public int delete_sign_or_image_with_job_id(int job_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int deleted = db.delete("tbl_report_image", "job_id = ?",
                new String[]{String.valueOf(job_id)});
        Log.d("deleted", "" + deleted);
        db.close(); // Close database
        return deleted;
    }

    /**
     * Rewrites class, tag, file and status of rows matching report, job and class together; job_id
     * and image_class are rewritten with the same values they were matched on. Returns the count
     * changed, 0 when nothing matches.
     */
    public long update_sign_or_image(int local_report_id,
                                     int job_id,
                                     String image_class,
                                     String tag_name,
                                     String file,
                                     int status) {
        long rows_updated = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("job_id", job_id);
            values.put("image_class", image_class);
            values.put("tag_name", tag_name);
            values.put("file", file);
            values.put("status", status);

            // updating row
            rows_updated = db.update("tbl_report_image",
                    values,
                    "local_report_id = ? AND job_id = ? AND image_class = ? ",
                    new String[]{String.valueOf(local_report_id), String.valueOf(job_id), image_class});
            db.close();

        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return rows_updated;
    }

    /**
     * Deletes the single row with this local_id and returns 1, or 0 when it does not exist; errors
     * are not caught.
     */
    public int delete_sign_or_image(int local_id) {

        SQLiteDatabase db = this.getWritableDatabase();

        int deleted = db.delete("tbl_report_image", "local_id = ?",
                new String[]{String.valueOf(local_id)});
        Log.d("deleted", "" + deleted);
        db.close(); // Close database
        return deleted;
    }

    /**
     * Changing the tag also resets status to 0, which puts the row back into
     * get_all_non_sync_report_image_by_job_id so the changed tag is picked up there again.
     */
    public long update_sign_or_image_tag(int local_id, String tag_name) {
        long rows_updated = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("tag_name", tag_name);
            values.put("status", 0);

            // updating row
            rows_updated = db.update("tbl_report_image",
                    values,
                    "local_id = ?",
                    new String[]{String.valueOf(local_id)});
            db.close();

        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return rows_updated;
    }

    /**
     * Stores the server's answer for a report: central id, status, last sync time and description.
     * The row must match both local_id and job_id; a mismatched pair updates nothing and returns
     * 0.
     */
    public long update_report_status(int local_id,
                                     int central_id,
                                     int job_id,
                                     int report_status,
                                     String last_sync,
                                     String desc) {
        long rows_updated = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("description", desc);
            values.put("central_id", central_id);
            values.put("report_status", report_status);
            values.put("last_synch", last_sync);

            // updating row
            rows_updated = db.update("tbl_report_base",
                    values,
                    "local_id = ? AND job_id = ? ",
                    new String[]{String.valueOf(local_id), String.valueOf(job_id)});

            db.close();
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        return rows_updated;
    }

    /**
     * Marks a local image row with server ids and a status after an upload; last_synch is the
     * handler's current calendar date-time run through convertDateTimeStringToMillsec and stored
     * as text. Returns rows changed, 0 if local_id is unknown or an error was caught.
     */
    public long update_image_report_status(int local_id,
                                           int central_id,
                                           int local_report_id,
                                           int central_report_id,
                                           String tag_name,
                                           String file,
                                           int status) {

        long rows_updated = 0;

        try {
            Log.d("update_image_report", "started");

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("central_id", central_id);
            values.put("local_report_id", local_report_id);
            values.put("central_report_id", central_report_id);
            values.put("tag_name", tag_name);
            values.put("file", file);
            // The timestamp is taken when this line runs, not from any argument, so last_synch
            // reflects the moment the update was made on the device.
            values.put("last_synch", "" + date_time_handler.convertDateTimeStringToMillsec(date_time_handler.getCalendarDateTime()));
            values.put("status", status);

            // updating row
            rows_updated = db.update("tbl_report_image",
                    values,
                    "local_id = ?",
                    new String[]{String.valueOf(local_id)});
            db.close();

        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        Log.d("ret_val", "" + rows_updated);

        return rows_updated;
    }

    /**
     * Applies an upload reply: imageId becomes central_id, the server's file value goes into url,
     * and status is copied; the row is chosen by mobLocId against local_id. A missing key throws
     * before the update, leaving the row unchanged and returning 0.
     */
    public long update_image_report_from_server(JSONObject data) {
        long rows_updated = 0;

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("central_id", data.getInt("imageId"));
            values.put("url", data.getString("file"));
            values.put("status", data.getInt("status"));

            // updating row
            rows_updated = db.update("tbl_report_image",
                    values,
                    "local_id = ?",
                    new String[]{String.valueOf(data.getString("mobLocId"))});
            db.close();
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        Log.d("ret_val", "" + rows_updated);

        return rows_updated;
    }

    /**
     * Returns close_status of the job's first report row; 0 when no report exists, when the value
     * is NULL, or on error, so 0 cannot tell a missing report from an open one.
     */
    public int get_close_status(int job_id) {
        int close_status = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectquery = "SELECT * FROM tbl_report_base WHERE job_id = " + job_id;

            Cursor cursor = db.rawQuery(selectquery, null);
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                close_status = cursor.getInt(cursor.getColumnIndex("close_status"));
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        return close_status;
    }
}
