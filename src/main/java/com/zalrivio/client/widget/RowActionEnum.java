/*
 * Values for RowDescriptor.action; the rows only test whether it is non-null.
 */
package com.zalrivio.client.widget;

public enum RowActionEnum {
    action, POSTS
}
