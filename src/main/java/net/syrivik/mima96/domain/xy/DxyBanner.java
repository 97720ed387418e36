package net.syrivik.mima96.domain.xy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DxyBanner implements Serializable {

    private static final long serialVersionUID = 1L;

    private String img;
    private String label;
    private String name;

    public String getImg() {
        return img;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

}
