/*
 * Holds one row of the read or liked table: a device id and an abstract nid, both plain strings
 * with no checks.
 */
package com.obnevo.database;

/**
 * One row of the read or liked table: the device and the abstract
 */
public class ReadListBean {

	String imei, nid;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}
}
