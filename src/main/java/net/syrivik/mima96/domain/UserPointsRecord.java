/*
 * Holds one points history entry: score, source, name, remark, thumbnails, type and user ids, and
 * creation time. Two values exist in both camel case and underscore form, createdAt/created_at and
 * recordCalc/record_calc, each a separate field bound to its own JSON key, so a payload fills
 * whichever spelling it uses and the other stays null. All fields are boxed or objects, so absent
 * keys leave null, and unknown keys are skipped on read.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserPointsRecord implements Serializable {

    /**
     * Pins the serialization version, so changing fields in a compatible way does not make earlier
     * serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A Date, unlike created_at which keeps text; how a JSON value becomes this Date depends on
     * the mapper's date handling, not on this class.
     */
    private Date createdAt;

    private Integer id;

    private String name;

    /**
     * Nothing copies between record_calc and recordCalc, so a caller that reads one may get null
     * while the other is set and must check both.
     */
    private String record_calc;
    private String recordCalc;

    private String remark;

    /**
     * Boxed, so null means the key was absent and must not be unboxed straight into a boolean.
     */
    private Boolean reproducible;

    private Integer score;

    private String source;

    private String thumb;
    /**
     * Separate from thumb; neither falls back to the other here.
     */
    private String thumb_def;
    private String created_at;

    private Integer typeId;

    private Integer userId;

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRecordCalc() {
        return recordCalc;
    }

    public String getRecord_calc() {
        return record_calc;
    }

    public String getRemark() {
        return remark;
    }

    public Boolean getReproducible() {
        return reproducible;
    }

    public Integer getScore() {
        return score;
    }

    public String getSource() {
        return source;
    }

    public String getThumb() {
        return thumb;
    }

    public String getThumb_def() {
        return thumb_def;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecordCalc(String recordCalc) {
        this.recordCalc = recordCalc;
    }

    public void setRecord_calc(String record_calc) {
        this.record_calc = record_calc;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReproducible(Boolean reproducible) {
        this.reproducible = reproducible;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThumb_def(String thumb_def) {
        this.thumb_def = thumb_def;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
