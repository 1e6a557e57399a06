/*
 * Immutable exhibitor id and name, serializable so ExhibitorDetailActivity can receive it as an
 * intent extra.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class Exhibitor implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public Exhibitor(int id, String name) {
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
