/*
 * Selectable item carrying an id, a name, two image references and a checked flag.
 */
package com.zalrivio.client.model;

@SuppressWarnings("serial")
public class DateContentEntity {
    
    public String id;
    public String name;
    public String normalImg;
    public String selectImg;
    public boolean isChecked;
    
}
