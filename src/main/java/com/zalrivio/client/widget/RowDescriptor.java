/*
 * Row data applied by notifyDataChanged: lable and iconRes fill the row, and a non-null action
 * adds the selector.
 */
package com.zalrivio.client.widget;

public class RowDescriptor {
    public RowActionEnum action;
    public String lable;
    public int iconRes;
}
