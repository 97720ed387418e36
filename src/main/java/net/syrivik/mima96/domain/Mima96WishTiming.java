package net.syrivik.mima96.domain;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A birthday-greeting SMS scheduled for a contact, kept in the local ORMLite database. id doubles
 * as the request code of the alarm's PendingIntent; time is the alarm time in milliseconds.
 */
public class Mima96WishTiming implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public long time;

    @DatabaseField
    public String date;

    @DatabaseField
    public String timeDetil;

    @DatabaseField
    public String contant;

    @DatabaseField
    public String name;

    @DatabaseField
    public String phone;

    @DatabaseField
    public String addressBook_id;

    @DatabaseField
    public Integer year;

    @DatabaseField
    public Integer month;

    @DatabaseField
    public Integer day;

    @DatabaseField
    public boolean is_lunar;

}
