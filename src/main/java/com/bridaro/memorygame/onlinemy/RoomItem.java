/*
 * Holds one room name string, returned unchanged by getName.
 */
package com.bridaro.memorygame.onlinemy;

public class RoomItem {

	private String name;

	public RoomItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
