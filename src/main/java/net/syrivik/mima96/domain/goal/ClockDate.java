/*
 * Carries one day entry read from JSON, with unknown keys skipped. It is a plain holder with no
 * logic, and its three booleans use getIs/setIs pairs, so their JSON keys are isIn, isSign and
 * isToday.
 */
package net.syrivik.mima96.domain.goal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClockDate implements Serializable {
    private String date;
    private String day;
    private String dayName;
    /**
     * dayOfWeek and the flags are primitives, so a day entry missing them in the JSON reads as 0
     * and false rather than null.
     */
    private int dayOfWeek;
    private boolean isIn;
    private boolean isSign;
    private boolean isToday;

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public String getDayName() {
        return dayName;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public boolean getIsIn() {
        return isIn;
    }

    public boolean getIsSign() {
        return isSign;
    }

    public boolean getIsToday() {
        return isToday;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setIsIn(boolean in) {
        isIn = in;
    }

    public void setIsSign(boolean sign) {
        isSign = sign;
    }

    public void setIsToday(boolean today) {
        isToday = today;
    }
}
