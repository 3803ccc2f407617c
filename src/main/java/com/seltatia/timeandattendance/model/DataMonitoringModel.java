/*
 * Holds one row of eight numeric values as a mutable bean: two int identifiers, four long
 * counters, a long time value and an int flag, each with a getter and a setter. Values pass
 * through unchanged, with no validation, range check or derived field, so any sign or overflow
 * rule must be kept by the code that fills the object.
 */
package com.seltatia.timeandattendance.model;

public class DataMonitoringModel {
    private int id;
    private int s_id;
    private long Meter_Send;
    private long Meter_Receive;
    private long Usage_Send;
    private long Usage_Receive;
    private long time;
    private int issynch;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getS_id() {
        return s_id;
    }

    public void setS_id(int s_id) {
        this.s_id = s_id;
    }

    public long getMeter_Send() {
        return Meter_Send;
    }

    public void setMeter_Send(long meter_Send) {
        Meter_Send = meter_Send;
    }

    public long getMeter_Receive() {
        return Meter_Receive;
    }

    public void setMeter_Receive(long meter_Receive) {
        Meter_Receive = meter_Receive;
    }

    public long getUsage_Send() {
        return Usage_Send;
    }

    public void setUsage_Send(long usage_Send) {
        Usage_Send = usage_Send;
    }

    public long getUsage_Receive() {
        return Usage_Receive;
    }

    public void setUsage_Receive(long usage_Receive) {
        Usage_Receive = usage_Receive;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getIssynch() {
        return issynch;
    }

    public void setIssynch(int issynch) {
        this.issynch = issynch;
    }

    /**
     * The no-argument constructor leaves every int and long field at 0, so a caller can build the
     * object one field at a time through the setters.
     */
    public DataMonitoringModel() {
    }

    /**
     * Arguments map one to one onto fields in declaration order. The four long counters are
     * adjacent and share a type, so swapping two of them still compiles.
     */
    public DataMonitoringModel(int id, int s_id, long meter_Send, long meter_Receive, long usage_Send, long usage_Receive, long time, int issynch) {
        this.id = id;
        this.s_id = s_id;
        Meter_Send = meter_Send;
        Meter_Receive = meter_Receive;
        Usage_Send = usage_Send;
        Usage_Receive = usage_Receive;
        this.time = time;
        this.issynch = issynch;
    }
}
