/*
 * Data holder pairing a numeric id and event id with a string item id, set and read through plain
 * getters and setters with no validation.
 */
package com.ixrelia.mobile.Models;

public class CalendarEvent {
    int _id;
    int _event_id;
    String _item_id;

    public CalendarEvent(){
    }

    public int getID() {
        return _id;
    }
    public void setID(int id){
        _id = id;
    }

    public int getEventID(){
        return _event_id;
    }
    public void setEventID(int event_id){
        _event_id = event_id;
    }

    public String getItemID(){
        return _item_id;
    }
    public void setItemID(String item_id){
        _item_id = item_id;
    }
}
