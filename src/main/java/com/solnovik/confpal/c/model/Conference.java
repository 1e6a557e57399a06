/*
 * Immutable id and name of a conference; id 0 marks that none is stored.
 */
package com.solnovik.confpal.c.model;

public class Conference {

	private int id;
	private String name;

	public Conference(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
