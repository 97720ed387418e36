/*
 * A help entry bound by Jackson: a title and its content text, with an Integer id that stays null
 * when the key is absent. Unknown keys are skipped.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpQuestion implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private Integer id;
    private String title;

    public String getContent() {
        return content;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
