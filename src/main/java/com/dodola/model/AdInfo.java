/*
 * Serializable data record with an integer id and two public string fields, adImage and adUrl.
 */
package com.dodola.model;

import java.io.Serializable;

public class AdInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public String adImage;
	public String adUrl;
}
