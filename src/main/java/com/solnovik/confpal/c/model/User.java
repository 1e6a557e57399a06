package com.solnovik.confpal.c.model;

/**
 * The signed-in user; id 0 means nobody is signed in.
 */
public class User {

	private int id;

	public User(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
