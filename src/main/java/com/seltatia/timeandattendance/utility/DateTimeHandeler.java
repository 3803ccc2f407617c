/*
 * Converts between epoch times and the app's display strings (day-first dates, 12-hour clock with
 * an AM/PM marker) and the server's ISO-style local timestamps. It also derives relative values
 * such as minute, hour and day differences, sync-age wording, and yesterday or tomorrow at
 * midnight. Only text in calendarDateFormat is parsed back by convertDateTimeStringToMillsec, so
 * minute-precision display strings also serve as the way to get "now" in milliseconds. Parameters
 * named timestampInSeconds are multiplied by 1000, while timemillsec values are used as
 * milliseconds directly. Where a method has a try block, failures are logged and it returns null
 * or 0 instead of throwing.
 */
package com.seltatia.timeandattendance.utility;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Formats and parses times in the device's default time zone and locale, except that the server
 * formats are written in Locale.US so that their digits stay ASCII. Every method builds a new
 * SimpleDateFormat, so no formatter instance is shared between calls or threads.
 */
public class DateTimeHandeler {
    private Context context;
    /**
     * Second precision; current_Date_Time is its only user.
     */
    private static String defaultDateFormat = "dd/MM/yyyy hh:mm:ss aa";
    /**
     * Minute precision, and the only pattern parsed back to milliseconds, so a string meant for
     * convertDateTimeStringToMillsec or convertDateToServerFormat must be produced with it.
     */
    private static String calendarDateFormat = "dd/MM/yyyy hh:mm aa";
    private static String scheduleTimeFormat = "hh:mm aa";
    /**
     * Local wall-clock time with no zone offset; the T is a quoted literal, not a pattern letter.
     */
    public static String severDateFormatwithTime = "yyyy-MM-dd'T'HH:mm:ss";
    public static String severDateFormat = "yyyy-MM-dd";
    private static String defaultCalendarDateFormat = "dd/MM/yyyy";

    public DateTimeHandeler(Context context) {
        this.context = context;
    }

    public String current_Date_Time() {
        String currentDateTime = null;
        try {
            currentDateTime = new SimpleDateFormat(defaultDateFormat, Locale.getDefault()).format(new Date());
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
        return currentDateTime;
    }

    public String current_Date_Time_calendarDateFormat() {
        String currentDateTime = null;
        try {
            currentDateTime = new SimpleDateFormat(calendarDateFormat, Locale.getDefault()).format(new Date());
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
        return currentDateTime;
    }

    /**
     * Takes epoch milliseconds and has no try block, so a null Long throws NullPointerException on
     * unboxing.
     */
    public String convertLongToCalendarFormat(Long timemillsec) {
        Date date = new Date(timemillsec);
        DateFormat formatter = new SimpleDateFormat(defaultCalendarDateFormat, Locale.getDefault());
        Log.d("converted_date", formatter.format(date));

        return formatter.format(date);
    }

    public String convertLongToTimeFormat(Long timemillsec) {
        Date date = new Date(timemillsec);
        DateFormat formatter = new SimpleDateFormat(scheduleTimeFormat, Locale.getDefault());
        Log.d("converted_date", formatter.format(date));

        return formatter.format(date);
    }

    /**
     * The argument is in seconds and is scaled in long arithmetic, so 90 becomes 90,000 ms before
     * the hour and minute are shown in the device's zone.
     */
    public String convertLongToScheduleTimeFormat(Long timestampInSeconds) {
        String ret_data;
        Date date = new Date();
        date.setTime(timestampInSeconds * 1000L);
        DateFormat formatter = new SimpleDateFormat(scheduleTimeFormat, Locale.getDefault());
        ret_data = formatter.format(date);
        Log.d("asd_date", ret_data);

        return ret_data;
    }

    public String convertLongToScheduleDateFormat(Long timestampInSeconds) {
        String ret_data;
        Log.d("selected_date", timestampInSeconds + "");
        Date date = new Date();
        date.setTime(timestampInSeconds * 1000L);
        DateFormat formatter = new SimpleDateFormat(defaultCalendarDateFormat, Locale.getDefault());
        ret_data = formatter.format(date);
        Log.d("asd_date", ret_data);

        return ret_data;
    }

    public String convertLongToScheduleDateTimeFormat(Long timestampInSeconds) {
        String ret_data;
        Log.d("DateTimeFormat", timestampInSeconds + "");
        Date date = new Date();
        date.setTime(timestampInSeconds * 1000L);
        DateFormat formatter = new SimpleDateFormat(calendarDateFormat, Locale.getDefault());
        ret_data = formatter.format(date);
        Log.d("asd_date", ret_data);

        return ret_data;
    }


    /**
     * Takes the same seconds input as the schedule methods. It writes in Locale.US so the digits
     * stay ASCII, and because the output has no offset it carries the device's local time.
     */
    public String severDateFormatwithTime(Long timestampInSeconds) {
        String ret_data;
        Date date = new Date();
        date.setTime(timestampInSeconds * 1000L);
        DateFormat formatter = new SimpleDateFormat(severDateFormatwithTime, Locale.US);
        ret_data = formatter.format(date);
        Log.d("asd_date", ret_data);

        return ret_data;
    }

    /**
     * Returns the same text as current_Date_Time_calendarDateFormat. InternetConnection and
     * local_time_with_GMT pass it to convertDateTimeStringToMillsec to get the current time
     * truncated to the minute.
     */
    public String getCalendarDateTime() {
        String currentDateTime = null;
        try {
            currentDateTime = new SimpleDateFormat(calendarDateFormat, Locale.getDefault()).format(new Date());
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
        return currentDateTime;
    }

    public String showTimeFormat(int hr, int min) {

        String aM_PM;
        // Converts a 0–23 hour to 12-hour form: (0,5) gives "12:05 AM", (12,0) gives "12:00 PM"
        // and (13,7) gives "01:07 PM". It expects hr in 0–23 and min in 0–59, and nothing checks
        // this.
        if (hr == 0) {
            hr = hr + 12;
            aM_PM = "AM";
        } else if (hr == 12) {
            aM_PM = "PM";
        } else if (hr > 12) {
            hr = hr - 12;
            aM_PM = "PM";
        } else {
            aM_PM = "AM";
        }
        String hourstring = hr + "";
        // Zero-pads single digits so the result lines up with the hh:mm of scheduleTimeFormat.
        if (hr < 10) hourstring = "0" + hr;
        String minstring = min + "";
        if (min < 10) minstring = "0" + min;
        Log.d("h", hourstring);
        Log.d("m", minstring);
        return hourstring + ":" + minstring + " " + aM_PM;
    }

    /**
     * Parses minute-precision display text in the device's zone into epoch milliseconds; null or
     * unparseable input is logged and gives 0.
     */
    public long convertDateTimeStringToMillsec(String datetime) {
        long millis = 0;
        try {
            millis = new SimpleDateFormat(calendarDateFormat, Locale.getDefault()).parse(datetime).getTime();
            Log.d("millis", millis + "");
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
        return millis;
    }

    public int timeDifference_in_minute(long time1, long time2) {
        // toMinutes truncates toward zero before the cast to int: time1 - time2 = 150,000 ms gives
        // 2, and -150,000 gives -2.
        long diffInMinutes= TimeUnit.MILLISECONDS.toMinutes(time1-time2);
        return (int)diffInMinutes;
    }

    public int timeDifference_in_hours(long time1, long time2) {
        // Truncates the same way, so 5,400,000 ms (an hour and a half) gives 1.
        long diffInHours= TimeUnit.MILLISECONDS.toHours(time1-time2);
        return (int)diffInHours;
    }

    public long daysBetween(long startDate, long endDate) {
        // Counts fixed 24-hour blocks and truncates the partial day before taking the absolute
        // value, so 129,600,000 ms apart gives 1 in either argument order.
        return Math.abs((startDate - endDate) / (86400000L));
    }

    public String show_time_diff_in_words(long endtime, long startime) {
        String ret_value = "";
        // Both arguments are epoch milliseconds, and endtime is taken as the later one.
        long difference = endtime - startime;

        final int ONE_SECOND = 1000;

        int seconds = (int) (difference / ONE_SECOND);
        long days = TimeUnit.MILLISECONDS.toDays(difference);
        // hours is the total number of hours, not the remainder after whole days, so it can reach
        // 24 and select the date branch. A difference of 5,400,000 ms gives 5400 seconds, hours 1
        // and minutes 30, and so "Last sync in 1 Hours ago"; 45,000 ms gives "Just Now".
        int hours =   seconds / 3600;
        int minutes = (seconds % 3600 ) / 60;
        seconds = (seconds % 60);


        System.out.println("timestamp1: "+endtime);
        System.out.println("timestamp2: "+startime);
        System.out.println("Difference: ");
        System.out.println(" Days: "+days);
        System.out.println(" Hours: "+hours);
        System.out.println(" Minutes: "+minutes);
        System.out.println(" Seconds: "+seconds);

        if(hours>=24){
            // For a day or more the text shows the date of startime, read as milliseconds by
            // convertLongToCalendarFormat, instead of an age. A negative difference leaves hours
            // and minutes at zero or below and ends in "Just Now".
            ret_value="synched on "+convertLongToCalendarFormat(startime);
        }else if(hours>0) {
            ret_value="Last sync in "+hours+" Hours ago";
        }else if(minutes>0){
            ret_value="Last sync in "+minutes+" Minutes ago";
        }else {
            ret_value="Just Now";
        }
        return ret_value;
    }

    public String convertDateToServerFormat(String date) {
        String ret_val=null;
        try {
            // Input must match calendarDateFormat. The seconds in the output are always 00 because
            // the input has none, and a parse failure returns null.
            Date intime= new SimpleDateFormat(calendarDateFormat,Locale.getDefault()).parse(date);
            System.out.println("out.."+intime);
            ret_val=new SimpleDateFormat(severDateFormatwithTime,Locale.US).format(intime);
            Log.d("ret_val",ret_val);
        }catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
        return ret_val;
    }

    /**
     * Same as convertLongToCalendarFormat but keeps the hour and minute; the input is
     * milliseconds.
     */
    public String convertLongTofullCalendarFormat(Long timemillsec) {
        Date date = new Date(timemillsec);
        DateFormat formatter = new SimpleDateFormat(calendarDateFormat, Locale.getDefault());
        Log.d("converted_date", formatter.format(date));

        return formatter.format(date);
    }

    public String current_Date_in_server_format() {
        String currentDateTime = null;
        try {
            // Date only, in Locale.US so the digits stay ASCII for the server.
            currentDateTime = new SimpleDateFormat(severDateFormat, Locale.US).format(new Date());
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
        return currentDateTime;
    }

    public String convertServerDateTimeToDateFormat(String date) {
        String ret_val=null;
        try {
            // Reads the server's zone-less timestamp as device-local time and keeps only the
            // day-first date. parse(String) stops after the seconds field, so trailing text such
            // as fractional seconds is ignored.
            Date intime= new SimpleDateFormat(severDateFormatwithTime,Locale.getDefault()).parse(date);
            System.out.println("out.."+intime);
            ret_val=new SimpleDateFormat(defaultCalendarDateFormat,Locale.getDefault()).format(intime);
            Log.d("ret_val",ret_val);
        }catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
        return ret_val;
    }

    public String convertServerDateTimeToDateTimeFormat(String date) {
        String ret_val=null;
        try {
            // Same parse as above, but the output keeps hours and minutes and drops the seconds.
            Date intime= new SimpleDateFormat(severDateFormatwithTime,Locale.getDefault()).parse(date);
            System.out.println("out.."+intime);
            ret_val=new SimpleDateFormat(calendarDateFormat,Locale.getDefault()).format(intime);
            Log.d("ret_val",ret_val);
        }catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
        return ret_val;
    }



    public String getTomorrow() {
        String tomorrow = null;
        try {
            Date todays_date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(todays_date);
            // Hours, minutes and seconds are zeroed but milliseconds are not; the pattern prints
            // no milliseconds, so the string still reads 00:00:00.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // Calendar.add carries into the month and year, so the last day of a month becomes the
            // first day of the next.
            calendar.add(calendar.DATE, 1);
            Date dt_tomorrow = calendar.getTime();
            tomorrow = new SimpleDateFormat(severDateFormatwithTime, Locale.US).format(dt_tomorrow);
        }catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
        Log.d("tomorrow",tomorrow);
        return tomorrow;
    }

    public String getYesterday() {
        String yesterdayString = null;

        try {
            Date todays_date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(todays_date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.add(calendar.DATE, -1);
            Date dt_yesterday = calendar.getTime();
            yesterdayString = new SimpleDateFormat(severDateFormatwithTime, Locale.US).format(dt_yesterday);
        }catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
        Log.d("yesterday",yesterdayString);
        return yesterdayString;
    }

    public String getYesterdayInLocalFormat() {
        String yesterdayString = null;

        try {
            Date todays_date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(todays_date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.add(calendar.DATE, -1);
            Date dt_yesterday = calendar.getTime();
            // Same midnight of yesterday, but in the display format, so
            // convertDateTimeStringToMillsec can parse it back.
            yesterdayString = new SimpleDateFormat(calendarDateFormat, Locale.getDefault()).format(dt_yesterday);
        }catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
        Log.d("yesterday",yesterdayString);
        return yesterdayString;
    }

    public long local_time_with_GMT(long time_in_sec){
        long ret_val = 0,responsetime=0,gmt_time=0,local_time=0,diff=0;
        try {
        SimpleDateFormat sdf = new SimpleDateFormat(calendarDateFormat);
        // Formats now as GMT wall-clock text and parses it back as if it were local. local_time
        // minus gmt_time is therefore the device's zone offset at minute precision.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        gmt_time=convertDateTimeStringToMillsec(sdf.format(new Date()));
            local_time=convertDateTimeStringToMillsec(getCalendarDateTime());

        diff=local_time-gmt_time;
         responsetime=time_in_sec*1000;
        // In a zone at GMT+05:30, diff is 19,800,000 ms, so time_in_sec 60 gives 60,000 +
        // 19,800,000 = 19,860,000.
        ret_val= responsetime+diff;
        }catch(Exception ex){
            return local_time;
        }
        Log.d("RESPONSE_TIME",responsetime+"");
        Log.d("LOCAL_TIME",local_time+"");
        Log.d("GMT_TIME",gmt_time+"");
        Log.d("LOCAL-GMT",diff+"");
        Log.d("converted_time",ret_val+"");
        return ret_val;
    }

    public String captureImageFileName() {
        // Uses the current local time with the server pattern, so the name changes once per second
        // and two calls within the same second yield the same name.
        String imageFileName=new SimpleDateFormat(severDateFormatwithTime).format(new Date());
        return imageFileName;
    }
}
