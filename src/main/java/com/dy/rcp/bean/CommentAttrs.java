/*
 * Holds an image string and four float ratings as public fields, each with a matching getter and
 * setter.
 */
package com.dy.rcp.bean;

public class CommentAttrs {
	/**
	 * Starts as an empty string rather than null; the four float ratings start at 0.
	 */
	public String IMG="";
	public String getIMG() {
		return IMG;
	}
	public void setIMG(String iMG) {
		IMG = iMG;
	}
	public float DESC;
	public float QUALITY;
	public float SCORE;
	public float SERVICE;
	public float getDESC() {
		return DESC;
	}
	public void setDESC(float dESC) {
		DESC = dESC;
	}
	public float getQUALITY() {
		return QUALITY;
	}
	public void setQUALITY(float qUALITY) {
		QUALITY = qUALITY;
	}
	public float getSCORE() {
		return SCORE;
	}
	public void setSCORE(float sCORE) {
		SCORE = sCORE;
	}
	public float getSERVICE() {
		return SERVICE;
	}
	public void setSERVICE(float sERVICE) {
		SERVICE = sERVICE;
	}
}
