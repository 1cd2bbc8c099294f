package com.dodola.model;

import java.io.Serializable;

/**
 * 瀑布流的一项: filled from a WaterfallList row, handed to the detail screen.
 */
public class DuitangInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int itemId;
	private String title;
	private String image;
	private float width;
	private float height;
	private int loveNum;
	private int commentNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public int getLoveNum() {
		return loveNum;
	}

	public void setLoveNum(int loveNum) {
		this.loveNum = loveNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
}
