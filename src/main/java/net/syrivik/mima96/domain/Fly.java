/*
 * Holds thirteen string fields, each read and written through a plain getter and setter with no
 * conversion or checks. It is Serializable and, when bound by Jackson, skips JSON keys it does not
 * declare.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Because of ignoreUnknown, input may carry extra keys beyond the thirteen declared here without
 * failing the read; keys that are absent simply leave the matching field null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Fly implements Serializable {
	

	/**
	 * Each field maps to the JSON key of the same lowercase spelling through its accessor pair,
	 * for example getNe1 and setNe1 to ne1.
	 */
	private String e;
	private String n;
	private String ne1;
	private String ne2;
	private String nw1;
	
	private String nw2;
	
	private String s;
	
	private String se1;
	private String se2;
	private String sw1;
	private String sw2;
	private String w;
	
	private String x;
	
	public String getE() {
		return e;
	}

	public String getN() {
		return n;
	}

	public String getNe1() {
		return ne1;
	}

	public String getNe2() {
		return ne2;
	}

	public String getNw1() {
		return nw1;
	}

	public String getNw2() {
		return nw2;
	}

	public String getS() {
		return s;
	}

	public String getSe1() {
		return se1;
	}

	public String getSe2() {
		return se2;
	}

	public String getSw1() {
		return sw1;
	}

	public String getSw2() {
		return sw2;
	}

	public String getW() {
		return w;
	}

	public String getX() {
		return x;
	}

	public void setE(String e) {
		this.e = e;
	}

	public void setN(String n) {
		this.n = n;
	}

	public void setNe1(String ne1) {
		this.ne1 = ne1;
	}

	public void setNe2(String ne2) {
		this.ne2 = ne2;
	}

	public void setNw1(String nw1) {
		this.nw1 = nw1;
	}

	public void setNw2(String nw2) {
		this.nw2 = nw2;
	}

	public void setS(String s) {
		this.s = s;
	}

	public void setSe1(String se1) {
		this.se1 = se1;
	}

	public void setSe2(String se2) {
		this.se2 = se2;
	}

	public void setSw1(String sw1) {
		this.sw1 = sw1;
	}

	public void setSw2(String sw2) {
		this.sw2 = sw2;
	}

	public void setW(String w) {
		this.w = w;
	}

	public void setX(String x) {
		this.x = x;
	}
	
	
}
