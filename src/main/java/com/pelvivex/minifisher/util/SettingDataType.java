/*
 * Holds an id, a display name and a selected flag for a list row; the id can be set but has no
 * getter here.
 */
package com.pelvivex.minifisher.util;

/**
 * One row of a single-choice settings list.
 */
public class SettingDataType {
	private int id;
	private String name;
	private boolean selected;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
