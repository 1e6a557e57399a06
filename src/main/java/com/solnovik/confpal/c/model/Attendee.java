/*
 * Value object that Configuration builds from one attendee row, by column position, and that
 * screens pass as a serializable intent extra; it carries no e-mail, and its fields are set only
 * by the constructor.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

/**
 * An attendee of the conference. directoryOptout holds the attendee's preference bits (0x100
 * conference check-in, 0x200 RSVP).
 */
public class Attendee implements Serializable {

	/**
	 * Fixed so a serialized copy reads back while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private int attendeeId;
	private int userId;
	private String firstName;
	private String lastName;
	private int directoryOptout;

	public Attendee(int attendeeId, int userId, String firstName, String lastName, int directoryOptout) {
		this.attendeeId = attendeeId;
		this.userId = userId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.directoryOptout = directoryOptout;
	}

	public int getAttendeeId() {
		return attendeeId;
	}

	public int getUserId() {
		return userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public int getDirectoryOptout() {
		return directoryOptout;
	}
}
