package com.melrevio.mobile.passenger.ui;

/**
 * Entry of the navigation drawer: its title and its icon.
 */
public class Item {
	private final String title;
	private final int icon;

	public Item(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
