/*
 * Holds one image entry of an event: the event id, the image's own id and an image string. It has
 * an empty and a full constructor, plain accessors and a toString that prints all three.
 */
package com.mellezo.ejianli.bean;

public class BigEvent_details_imgs {
	
	private int event_id;
	private int event_img_id;
	private String img;
	
	public BigEvent_details_imgs() {
		super();
	}

	/**
	 * Argument order matches field order; the two ints can be swapped without a compile error.
	 */
	public BigEvent_details_imgs(int event_id, int event_img_id, String img) {
		super();
		this.event_id = event_id;
		this.event_img_id = event_img_id;
		this.img = img;
	}

	public int getEvent_id() {
		return event_id;
	}

	public void setEvent_id(int event_id) {
		this.event_id = event_id;
	}

	public int getEvent_img_id() {
		return event_img_id;
	}

	public void setEvent_img_id(int event_img_id) {
		this.event_img_id = event_img_id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	@Override
	public String toString() {
		return "BigEvent_details_imgs [event_id=" + event_id + ", event_img_id=" + event_img_id + ", img=" + img + "]";
	}

	
}
