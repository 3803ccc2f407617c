/*
 * Pairs an int id and a title with a last-sync text and an int record count for one list row. All
 * four values are set through the constructor and can be changed through the setters.
 */
package com.seltatia.timeandattendance.model;

public class SynchListModel {
    private int id;
    private String title;
    private String last_synch;
    private int totla_rec;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLast_synch() {
        return last_synch;
    }

    public void setLast_synch(String last_synch) {
        this.last_synch = last_synch;
    }

    public int getTotla_rec() {
        return totla_rec;
    }

    public void setTotla_rec(int totla_rec) {
        this.totla_rec = totla_rec;
    }

    /**
     * Stores the four values unchanged; totla_rec is not checked, so a negative count passes
     * through.
     */
    public SynchListModel(int id, String title, String last_synch, int totla_rec) {
        this.id = id;
        this.title = title;
        this.last_synch = last_synch;
        this.totla_rec = totla_rec;
    }
}
