/*
 * Plain bean for a labelled entry with a city, a date-range string and a start date, filled from
 * JSON with unknown keys ignored. Identity rests on id alone: equals compares ids as strings, so
 * two instances with null ids are equal, and hashCode hashes only id to match.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberNumber implements Serializable {
    /**
     * 所属城市
     */
    private String city;
    /**
     * 时间段
     */
    private String dateBetween;
    private Integer id;
    private String label;

    /**
     * Held as a Date, while dateBetween stays free text; nothing in this class ties the two
     * together.
     */
    private Date startDate;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MemberNumber) {
            return String.valueOf(((MemberNumber) obj).getId()).equals(
                    String.valueOf(this.getId()));
        }
        // An argument that isn't a MemberNumber falls back to Object identity, which can't match.
        return super.equals(obj);
    }


    public String getCity() {
        return city;
    }

    public String getDateBetween() {
        return dateBetween;
    }

    public Integer getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Date getStartDate() {
        return startDate;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }


    public void setCity(String city) {
        this.city = city;
    }

    public void setDateBetween(String dateBetween) {
        this.dateBetween = dateBetween;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }


}
