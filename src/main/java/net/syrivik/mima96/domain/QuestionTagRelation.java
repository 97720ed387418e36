/*
 * Links one question id to one tag id under its own id, all primitive ints that default to 0.
 */
package net.syrivik.mima96.domain;

import java.io.Serializable;

public class QuestionTagRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private int question_id;

	private int tag_id;

	public int getId() {
		return this.id;
	}

	public int getQuestion_id() {
		return this.question_id;
	}

	public int getTag_id() {
		return this.tag_id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setQuestion_id(int question_id) {
		this.question_id = question_id;
	}

	public void setTag_id(int tag_id) {
		this.tag_id = tag_id;
	}

	/**
	 * Prints all three ids, e.g. "Question_Tag_Relation [id=1, question_id=4, tag_id=9]".
	 */
	@Override
	public String toString() {
		return "Question_Tag_Relation [id=" + id + ", question_id=" + question_id + ", tag_id=" + tag_id + "]";
	}

}
