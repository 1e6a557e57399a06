package com.solnovik.confpal.c.model;

import java.io.Serializable;

/**
 * A conference session. interests holds the signed-in user's bits for it (4 marks check-in).
 */
public class Session implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int interests;

	public Session(int id, String name, int interests) {
		this.id = id;
		this.name = name;
		this.interests = interests;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getInterests() {
		return interests;
	}

	public void setInterests(int interests) {
		this.interests = interests;
	}
}
