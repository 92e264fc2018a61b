/*
 * Holds one log entry (an int id, its timestamp, text and type) set through the constructor and
 * changeable through setters.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class LogDataEntity {
    /**
     * These fields have package access, so classes in the entities package can read and write them
     * without the accessors.
     */
    int _LogID;
    String _Text;
    String _Type;
    Date _Datetime;

    /**
     * Text and type are both strings, so swapping those two arguments still compiles.
     */
    public LogDataEntity(int logID , Date dateTime, String text, String type ){
        this._LogID = logID;
        this._Text = text;
        this._Type = type;
        this._Datetime = dateTime;
    }

    public Date get_Datetime() {
        return _Datetime;
    }

    public int get_LogID() {
        return _LogID;
    }

    public String get_Text() {
        return _Text;
    }

    public String get_Type() {
        return _Type;
    }

    public void set_Datetime(Date _Datetime) {
        this._Datetime = _Datetime;
    }

    public void set_LogID(int _LogID) {
        this._LogID = _LogID;
    }

    public void set_Text(String _Text) {
        this._Text = _Text;
    }

    public void set_Type(String _Type) {
        this._Type = _Type;
    }
}
