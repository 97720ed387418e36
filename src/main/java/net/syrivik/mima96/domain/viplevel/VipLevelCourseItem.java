/*
 * Holds one course entry of a VIP level, read from JSON with unknown keys ignored, and derives an
 * image address from its phase ID.
 */
package net.syrivik.mima96.domain.viplevel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VipLevelCourseItem implements Serializable {
  @JsonProperty("courseID")
  private String courseID;

  @JsonProperty("title")
  private String title;

  @JsonProperty("phaseID")
  private String phaseID;

  public String getCourseID() {
    return courseID;
  }

  /**
   * Built on every call from phaseID and never stored: for phaseID 12 the result ends in
   * /img/12.png, and a null phaseID yields null.png.
   */
  public String getCoverpath() {
    return "https://oss.app.example/upload/app/viplevel2401/img/" + phaseID + ".png";
  }

  public String getPhaseID() {
    return phaseID;
  }

  public String getTitle() {
    return title;
  }

  public void setCourseID(String courseID) {
    this.courseID = courseID;
  }

  public void setPhaseID(String phaseID) {
    this.phaseID = phaseID;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
