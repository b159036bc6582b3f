/*
 * List row model for a sectioned list, where type is SECTION or ITEM. A section row carries a
 * title, and an item row carries the index of the section it belongs to.
 */
package com.dalrebex.android.stockphoto.model;

public class Item {
	public static final int SECTION = 1;
	public static final int ITEM = 2;

	public int type;
	public String sectionTitle;
	public int underSection;

	/**
	 * Leaves sectionTitle null, so this form suits ITEM rows.
	 */
	public Item(int type, int underSection) {
		this.type = type;
		this.underSection = underSection;
	}

	/**
	 * Leaves underSection at 0, so this form suits SECTION rows.
	 */
	public Item(int type, String sectionTitle) {
		this.type = type;
		this.sectionTitle = sectionTitle;
	}
}
