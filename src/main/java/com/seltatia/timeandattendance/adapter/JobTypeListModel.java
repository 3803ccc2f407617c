/*
 * Declares an empty class with no fields or methods.
 */
package com.seltatia.timeandattendance.adapter;

public class JobTypeListModel {
}
