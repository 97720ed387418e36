package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A tag of a question (QuestionTagRelation rows join the two). Questions only holds a list of
 * them; nothing reads a tag's fields, so unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionTag implements Serializable {

	private static final long serialVersionUID = 1L;

}
