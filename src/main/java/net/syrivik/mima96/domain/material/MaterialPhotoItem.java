/*
 * Holds one material photo as a single path String bound from JSON. The path is null when the key
 * is absent.
 */
package net.syrivik.mima96.domain.material;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MaterialPhotoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
