/*
 * Keeps session data in one private SharedPreferences file: the user JSON, API key, device id,
 * permissions, selected members and equipment, a profile picture and assorted flags. Each setter
 * takes a fresh editor into the shared editor field and commits synchronously, and each getter
 * reads with a fixed default. JSON values are saved as their toString text and parsed back on
 * read; most parse failures are logged and give null. set_logout wipes every key and deletes the
 * Query.DATABASE_NAME database, so afterwards getters return their defaults. StringHandler reads
 * the user, API key and device id from here to build request headers.
 */
package com.seltatia.timeandattendance.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedpreferencesHandler {

    /**
     * Name of the preferences file, opened in private mode; every accessor here reads and writes
     * this one file.
     */
    private String MyPREFERENCES = "timeandattendance";
    Context context = null;
    SharedPreferences sharedPreferences = null;
    /**
     * Reassigned by each setter from sharedPreferences.edit() and committed in the same call, so
     * no change stays pending between calls.
     */
    SharedPreferences.Editor editor = null;

    public SharedpreferencesHandler(Context context){
        super();

        this.context = context;

        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * count is unboxed by putInt, so passing null throws a NullPointerException that is not
     * caught; getNotificationCount returns 0 until a value is stored.
     */
    public void setUnreadNotificationCount(Integer count) {
        editor = sharedPreferences.edit();
        editor.putInt("NotificationCount", count);
        editor.commit();
    }

    public Integer getNotificationCount() {
        return sharedPreferences.getInt("NotificationCount", 0);
    }

    public void set_direction(int direction) {
        editor = sharedPreferences.edit();
        editor.putInt("direction", direction);
        editor.commit();
    }

    public int get_direction() {
        return sharedPreferences.getInt("direction", 0);
    }

    /**
     * Stored as a long; get_last_data_sync_date returns 0 when nothing has been saved or after
     * set_logout.
     */
    public void set_last_data_sync_date(long date){
        editor = sharedPreferences.edit();
        editor.putLong("last_data_sync_date", date);
        editor.commit();
    }

    public long get_last_data_sync_date(){
        return sharedPreferences.getLong("last_data_sync_date", 0);
    }

    /**
     * The user is stored as JSON text under "loged_user"; a null user throws inside the try and is
     * swallowed, leaving the previous value in place.
     */
    public void set_user(JSONObject user){
        try{
            editor = sharedPreferences.edit();
            editor.putString("loged_user", user.toString());
            editor.commit();
        }catch (Exception e){

        }
    }

    public JSONObject get_user(){
        JSONObject user = null;

        try {
            // When no user is stored, the default "0" is not a JSON object, so the constructor
            // throws, the message is logged and null is returned; callers such as
            // StringHandler.header_data have to cope with that.
            user = new JSONObject(sharedPreferences.getString("loged_user", "0"));
        } catch (Exception e) {
            Log.e("Exception",e.getMessage());
        }

        return user;
    }

    public void set_dutyStatus(String dutyStatus){
        editor = sharedPreferences.edit();
        editor.putString("dutyStatus", dutyStatus);
        editor.commit();
    }

    /**
     * Defaults to "INACTIVE" when no duty status has been stored.
     */
    public String get_dutyStatus(){
        return sharedPreferences.getString("dutyStatus", "INACTIVE");
    }

    public void set_apikey(String api_key){
        try{
            editor = sharedPreferences.edit();
            editor.putString("apikey", api_key);
            editor.commit();
        }catch (Exception e){

        }
    }

    /**
     * Returns "0" when no key is stored, and StringHandler.get_authSecretKey then hashes that
     * default into the header signature.
     */
    public String get_apikey(){
        return sharedPreferences.getString("apikey", "0");
    }

    /**
     * Deletes the Query.DATABASE_NAME database and clears every key in this file, so all getters
     * fall back to their defaults afterwards.
     */
    public void set_logout(){
        context.deleteDatabase(Query.DATABASE_NAME);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * The bitmap is compressed to PNG, which ignores the quality 100 and is lossless, and saved as
     * Base64 text; pic must not be null.
     */
    public void setProfilePic(Bitmap pic){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        pic.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();

        editor = sharedPreferences.edit();
        editor.putString("profile_pic", Base64.encodeToString(imageBytes, Base64.DEFAULT));
        editor.commit();
    }

    public Bitmap getProfilePic(){
        Bitmap pic = null;

        try {
            // Any decoding failure is swallowed and null is returned; BitmapFactory also returns
            // null when the bytes are not an image.
            byte[] imageBytes = Base64.decode(sharedPreferences.getString("profile_pic", "0"), Base64.DEFAULT);
            pic = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }catch (Exception e){

        }

        return pic;
    }

    public void set_members(JSONArray members) {
        editor = sharedPreferences.edit();
        editor.putString("selected_members", members.toString());
        editor.commit();
    }

    /**
     * A missing key gives an empty array through the "[]" default; null comes back only when the
     * stored text is not a valid JSON array.
     */
    public JSONArray get_Members(){
        JSONArray members = null;
        try{
            JSONArray default_array = new JSONArray();
            members = new JSONArray(sharedPreferences.getString(
                    "selected_members",
                    default_array.toString()));
        }catch(Exception e){
            Log.e("Exception",e.getMessage());
        }

        return members;
    }

    /**
     * Writes an empty array instead of removing the key, so get_Members returns an empty array
     * either way.
     */
    public void reset_Members(){
        editor = sharedPreferences.edit();
        JSONArray members =  new JSONArray();
        editor.putString("selected_members", members.toString());
        editor.commit();
    }

    public void set_Equipment(JSONArray equipment) {
        editor = sharedPreferences.edit();
        editor.putString("selected_equipment", equipment.toString());
        editor.commit();
    }

    /**
     * Same rule as get_Members under the "selected_equipment" key: an empty array when unset, null
     * when unparsable.
     */
    public JSONArray get_Equipment(){
        JSONArray equipment = null;
        try{
            JSONArray default_array = new JSONArray();
            equipment = new JSONArray(sharedPreferences.getString(
                    "selected_equipment",
                    default_array.toString()));
        }catch(Exception e){
            Log.e("Exception",e.getMessage());
        }

        return equipment;
    }

    public void reset_Equipment(){
        editor = sharedPreferences.edit();
        JSONArray equipment =  new JSONArray();
        editor.putString("selected_equipment", equipment.toString());
        editor.commit();
    }

    /**
     * Collects fields from android.os.Build into one JSON object and stores it as text under
     * "device_detail"; any failure is swallowed and nothing is saved.
     */
    public void set_device_details() {

        try{

            JSONObject details = new JSONObject();

            details.put("BOARD",Build.BOARD);
            details.put("BRAND",Build.BRAND);
            details.put("DEVICE",Build.DEVICE);
            details.put("DISPLAY",Build.DISPLAY);
            details.put("BOOTLOADER",Build.BOOTLOADER);
            details.put("FINGERPRINT",Build.FINGERPRINT);
            details.put("HARDWARE",Build.HARDWARE);
            details.put("HOST",Build.HOST);
            details.put("ID",Build.ID);
            details.put("MANUFACTURER",Build.MANUFACTURER);
            details.put("MODEL",Build.MODEL);
            details.put("PRODUCT", Build.PRODUCT);
            details.put("SERIAL", Build.SERIAL);
            details.put("TYPE", Build.TYPE);
            details.put("UNKNOWN", Build.UNKNOWN);
            details.put("USER", Build.USER);
            details.put("CPU_ABI",Build.CPU_ABI);
            details.put("CPU_ABI2",Build.CPU_ABI2);
            details.put("RADIO", Build.RADIO);


            editor = sharedPreferences.edit();
            editor.putString("device_detail", details.toString());
            editor.commit();

        }catch(Exception e){

        }

    }

    /**
     * Returns an empty object when set_device_details has never succeeded.
     */
    public JSONObject get_device_details(){
        JSONObject device_details = null;
        try{
            JSONObject default_object = new JSONObject();
            device_details = new JSONObject(sharedPreferences.getString(
                    "device_detail",
                    default_object.toString()));
        }catch(Exception e){
            Log.e("Exception",e.getMessage());
        }

        return device_details;
    }

    public void set_device_id(String device_id) {
        try{
            editor = sharedPreferences.edit();
            editor.putString("device_id", device_id);
            editor.commit();
        }catch (Exception e){

        }
    }

    /**
     * Returns "0" when no device id has been stored; this value fills slot 2 of
     * StringHandler.header_data.
     */
    public String get_device_id() {
        return sharedPreferences.getString("device_id", "0");
    }

    public void set_userPermission(JSONArray permission) {
        editor = sharedPreferences.edit();
        editor.putString("permission_array", permission.toString());
        editor.commit();
    }

    /**
     * The permission array and the map and report permission objects follow the same read rule:
     * empty JSON when the key is absent, logged null when the text cannot be parsed.
     */
    public JSONArray get_userPermission(){
        JSONArray permission = null;
        try{
            JSONArray default_array = new JSONArray();
            permission = new JSONArray(sharedPreferences.getString(
                    "permission_array",
                    default_array.toString()));
        }catch(Exception e){
            Log.e("Exception",e.getMessage());
        }

        return permission;
    }

    public void set_mapPermission(JSONObject map_permission) {
        editor = sharedPreferences.edit();
        editor.putString("map_permission", map_permission.toString());
        editor.commit();
    }

    public JSONObject get_mapPermission(){
        JSONObject map_permission = null;
        try{
            JSONObject default_object = new JSONObject();
            map_permission = new JSONObject(sharedPreferences.getString(
                    "map_permission",
                    default_object.toString()));
        }catch(Exception e){
            Log.e("Exception",e.getMessage());
        }

        return map_permission;
    }

    public void set_reportPermission(JSONObject report_permission) {
        editor = sharedPreferences.edit();
        editor.putString("report_permission", report_permission.toString());
        editor.commit();
    }

    public JSONObject get_reportPermission(){
        JSONObject report_permission = null;
        try{
            JSONObject default_object = new JSONObject();
            report_permission = new JSONObject(sharedPreferences.getString(
                    "report_permission",
                    default_object.toString()));
        }catch(Exception e){
            Log.e("Exception",e.getMessage());
        }

        return report_permission;
    }

    /**
     * The key is chosen by the caller and shares this file with the fixed keys above, so a caller
     * key equal to one of them, such as "apikey", overwrites that entry.
     */
    public void set_add_or_remove_members(String key, JSONArray addOrRemoveMember) {
        editor = sharedPreferences.edit();
        editor.putString(key, addOrRemoveMember.toString());
        editor.commit();
    }

    /**
     * Unlike the other JSON getters, a parse failure here is not logged; the method just returns
     * null.
     */
    public JSONArray get_add_or_remove_members(String key){
        JSONArray addOrRemoveMember = null;
        try{
            JSONArray default_array = new JSONArray();
            addOrRemoveMember = new JSONArray(sharedPreferences.getString(
                    key,
                    default_array.toString()));

        }catch(Exception e){

        }

        return addOrRemoveMember;
    }

    public void set_sign_change(String key, boolean value) {
        editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns false for any key never written through set_sign_change.
     */
    public boolean get_sign_change(String key){
        return sharedPreferences.getBoolean(key,
                    false);
    }
}
