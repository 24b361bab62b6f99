package com.evvenix.brainpopjuniorandroid;

/**
 * A subject, unit or topic as the lists show it. A plain item has no subject (-1); a subject item
 * carries only its index.
 */
public class Item {

	public String name;
	public String iconUrl;
	public String dataUrl;
	public int subjectIndex = -1;

	public Item(String name, String iconUrl, String dataUrl) {
		this.name = name;
		this.iconUrl = iconUrl;
		this.dataUrl = dataUrl;
	}

	public Item(int subjectIndex) {
		this.subjectIndex = subjectIndex;
	}

	public Item(Item other) {
		this(other.name, other.iconUrl, other.dataUrl);
		this.subjectIndex = other.subjectIndex;
	}
}
