/*
 * Answers whether the device has an active network and whether that network is Wi-Fi, and
 * snapshots this app's traffic byte counters into a JSON object. Each call fetches the
 * ConnectivityManager again and keeps the results in fields. iswifi and getcurrentDatausage clear
 * those fields before returning.
 */
package com.seltatia.timeandattendance.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.util.Log;

import org.json.JSONObject;

public class InternetConnection {
    private Context context=null;
    private ConnectivityManager connectivityManager=null;
    private NetworkInfo networkInfo=null;
    private ApplicationInfo applicationInfo=null;
    private DateTimeHandeler dateTimeHandeler=null;

    public InternetConnection(Context context) {
        this.context = context;
    }
    /**
     * Returns true while a connection is still being set up as well as once it is up, and false
     * when there is no active network.
     */
    public boolean intenetConnectivity() {//will check internet is connected
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
    public boolean iswifi(){//will return true if internet connection is by WiFi
        boolean ret_val = false;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only the Wi-Fi type counts; mobile and any other transport give false.
        if(networkInfo!=null && networkInfo.getType()==ConnectivityManager.TYPE_WIFI)
        ret_val = true;
        connectivityManager=null;
        networkInfo=null;
   return  ret_val;
    }

    public JSONObject getcurrentDatausage(){//will return current data usage as json object
        JSONObject data = new JSONObject();
        try {
            dateTimeHandeler = new DateTimeHandeler(context);
             applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                // created_on is the current time truncated to the minute, obtained by a
                // display-format round trip, and is 0 if that parse fails.
                data.put("created_on", dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()));
                // Both counts are TrafficStats totals for this app's uid, not the change since the
                // previous call.
                data.put("Received_Bytes", TrafficStats.getUidRxBytes(applicationInfo.uid));
                data.put("Transmitted_Bytes", TrafficStats.getUidTxBytes(applicationInfo.uid));
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
        dateTimeHandeler=null;
        applicationInfo=null;
        return data;
    }
}
