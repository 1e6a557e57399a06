package com.solnovik.confpal.c.model;

/**
 * One scan kept by Configuration.captureAction: its origin (type 0 plain, 1 a session, with its
 * id), its target (type and id) and the scanned data.
 */
public class CapturedData {

	private int oType;
	private int oId;
	private int tType;
	private int tId;
	private String data;

	public CapturedData(int oType, int oId, int tType, int tId, String data) {
		this.oType = oType;
		this.oId = oId;
		this.tType = tType;
		this.tId = tId;
		this.data = data;
	}

	public int getOType() {
		return oType;
	}

	public int getOId() {
		return oId;
	}

	public int getTType() {
		return tType;
	}

	public int getTId() {
		return tId;
	}

	public String getData() {
		return data;
	}
}
