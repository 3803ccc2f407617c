/*
 * Text helpers and request header building. The constructor creates a SharedpreferencesHandler and
 * a ValidationHandler on the same context; header_data reads the stored user, device id and API
 * key, and signs the current second with md5 through get_authSecretKey. The other methods turn
 * streams, location parts, byte counts, resource ids and image files into strings. Most of them
 * catch their own exceptions and return null, or a partly filled array, instead of throwing.
 */
package com.seltatia.timeandattendance.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;

import com.seltatia.timeandattendance.R;
import com.seltatia.timeandattendance.model.LocationDetailsModel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringHandler {

    private Context context = null;

    ValidationHandler validationHandler = null;
    SharedpreferencesHandler sharedpreferencesHandler = null;

    public StringHandler(Context ctx){
        super();

        context = ctx;
        validationHandler = new ValidationHandler(ctx);
        sharedpreferencesHandler = new SharedpreferencesHandler(ctx);
    }

    /**
     * Lines are appended with no separator because readLine strips line terminators, so "a\nb"
     * becomes "ab"; an IOException mid-read is printed and the text read so far is returned.
     */
    public String convertInputStreamToString(InputStream inputStream){
        String result = null;
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";


            StringBuilder stringBuilder = new StringBuilder();

            try {
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            result = stringBuilder.toString();
        } catch (Exception e) {

            Log.e("Exception",e.getMessage());
        }
        return result;
    }

    /**
     * Appends known name, address, city, state, country and postal code in that order, each
     * non-empty part followed by a space except the postal code; for example, only city "Paris"
     * and country "France" give "Paris France " with a trailing space. A null model throws inside
     * the try, is logged, and null is returned.
     */
    public String locationToaddressConvertion(LocationDetailsModel locationDetailsModel){
        String address = null;

        try{

            StringBuilder builder = new StringBuilder();

            if(ValidationHandler.isNotNullOrEmpty(locationDetailsModel.getKnownName()))
                builder.append(locationDetailsModel.getKnownName()+" ");

            if(ValidationHandler.isNotNullOrEmpty(locationDetailsModel.getAddress()))
                builder.append(locationDetailsModel.getAddress()+" ");

            if(ValidationHandler.isNotNullOrEmpty(locationDetailsModel.getCity()))
                builder.append(locationDetailsModel.getCity()+" ");

            if(ValidationHandler.isNotNullOrEmpty(locationDetailsModel.getState()))
                builder.append(locationDetailsModel.getState()+" ");

            if(ValidationHandler.isNotNullOrEmpty(locationDetailsModel.getCountry()))
                builder.append(locationDetailsModel.getCountry()+" ");

            if(ValidationHandler.isNotNullOrEmpty(locationDetailsModel.getPostalCode()))
                builder.append(locationDetailsModel.getPostalCode());

            address = builder.toString();

        }catch(Exception e){

            Log.e("Exception",e.getMessage());
        }

        return address;
    }

    /**
     * Drops everything from the last comma on, so "1,2,3," becomes "1,2,3"; with no comma
     * lastIndexOf gives -1, substring throws, and null is returned.
     */
    public String furnish_selected_equipment(String selected_equipments){
        String parsed_array = null;
        try{
            Log.d("orginal",selected_equipments);
            parsed_array = selected_equipments.substring(0, selected_equipments.lastIndexOf(","));
        }catch(Exception e){
            Log.e("Exception",e.getMessage());
        }

        return parsed_array;
    }

    /**
     * Slots are 0 timestamp in seconds, 1 userId, 2 device id, 3 auth key and 4 app versionCode;
     * if a step throws, the slots after it stay null, so with no stored user slots 1 to 4 are
     * null.
     */
    public String[] header_data(){
        String[] header_data = new String[5];

        try{

            PackageInfo pInfo = context.getPackageManager().getPackageInfo
                    (context.getPackageName(), 0);


            Log.d("versionName", pInfo.versionName);
            Log.d("versionCode", "" + pInfo.versionCode);

            // Dividing milliseconds by 1000 truncates to whole seconds, e.g. 1234567 ms gives
            // 1234; the same value fills slot 0 and goes into the hash.
            Long timestamp = System.currentTimeMillis()/1000;

            header_data[0] = timestamp+"";
            header_data[1] = sharedpreferencesHandler.get_user().getString("userId");
            header_data[2] = sharedpreferencesHandler.get_device_id();
            header_data[3] = get_authSecretKey(timestamp);
            header_data[4] = pInfo.versionCode+"";

        }catch(Exception e){

        }

        return header_data;
    }

    // MD5 of api key + timestamp + user id
    private String get_authSecretKey(Long timestamp){
        String authSecretKey = null;

        try{

            String secretKey = sharedpreferencesHandler.get_apikey();
            String stsp = timestamp.toString();
            // Joins the API key, the timestamp text and the numeric userId with no separators, so
            // key "k", timestamp 1234 and user 7 hash "k12347"; any failure leaves the result
            // null.
            String enPart = secretKey+stsp+sharedpreferencesHandler.get_user().getInt("userId");
            authSecretKey = md5(enPart);
        }catch(Exception e){

        }

        return authSecretKey;
    }

    private static String md5(String s) {

        String digest = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // US-ASCII gives one byte per character, so s.length() equals the number of bytes
            // being hashed.
            md.update(s.getBytes(Charset.forName("US-ASCII")),0,s.length());
            byte[] magnitude = md.digest();
            BigInteger bi = new BigInteger(1, magnitude);
            // The 16-byte digest yields the format "%032x", which left-pads the hex with zeros so
            // the result always has 32 characters.
            digest = String.format("%0" + (magnitude.length<<1) + "x", bi);
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }

    //------------------get eql format from bytes-----------------------------------------

    public String bytes_to_equal(long file_bytes){
        // Formatter.formatFileSize turns the byte count into a locale-aware size string with a
        // unit such as kilobytes or megabytes.
        String ret_val = null;
        try{
            Log.d("orginal_bytes", file_bytes + "");
            ret_val = Formatter.formatFileSize(context, file_bytes);
        }catch(Exception e){
            Log.e("Exception",e.getMessage());
        }

        Log.d("ret_val",ret_val);

        return ret_val;
    }

    //------------------get URL for resource (uri schema conv.)-----------------------------------------

    public String getURLForResource (int resourceId) {
        return Uri.parse("android.resource://"+R.class.getPackage().getName()+"/" +resourceId).toString();
    }

    public String convert_image_to_base64(File file){
        String base64 = null;
        try{
            // decodeFile returns null for a file it cannot decode, which makes compress throw; the
            // exception is logged and null is returned.
            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            base64 = Base64.encodeToString(b, Base64.DEFAULT);
        }catch (Exception e){
            Log.e("Exception", e.getMessage());
        }

        Log.d("image_base64", "" + base64);

        return base64;
    }
}
