/*
 * Serializable mutable holder for one record: a type, an ID, a status, two long counters and two
 * timestamps kept as strings, all set through constructors or setters with no checks.
 */
package cn.valbetor.edsp.midware.drs.common.model;

import java.io.Serializable;

public class DCN implements Serializable {

	/**
	 * Keeping this value fixed lets previously serialized DCN objects still deserialize after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String type;

	private String dcnID;

	private String status;
	
	private long mappingCounts;
	
	private long calledCounts;
	
	/**
	 * Timestamps are plain strings, so the class enforces no format and does no parsing or
	 * ordering on them.
	 */
	private String gmt_create;
	
	private String gmt_modified;

	/**
	 * The no-argument constructor leaves every string field null and both counters at 0, unlike
	 * the five-argument form.
	 */
	public DCN() {
		super();
	}

	public DCN(String type, String dcnID, String status, long mappingCounts, long calledCounts) {
		// Both timestamps default to empty strings rather than null.
		this(type, dcnID, status, mappingCounts, calledCounts, "", "");
	}

	/**
	 * Stores each argument as given, with no null or range checks, so negative counts or null
	 * timestamps are kept as passed.
	 */
	public DCN(String type, String dcnID, String status, long mappingCounts, long calledCounts, String gmt_create, String gmt_modified) {
		super();
		this.type = type;
		this.dcnID = dcnID;
		this.status = status;
		this.mappingCounts = mappingCounts;
		this.calledCounts = calledCounts;
		this.gmt_create = gmt_create;
		this.gmt_modified = gmt_modified;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public String getDcnID() {
		return dcnID;
	}

	public void setDcnID(String dcnID) {
		this.dcnID = dcnID;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getMappingCounts() {
		return mappingCounts;
	}

	public void setMappingCounts(long mappingCounts) {
		this.mappingCounts = mappingCounts;
	}

	public long getCalledCounts() {
		return calledCounts;
	}

	public void setCalledCounts(long calledCounts) {
		this.calledCounts = calledCounts;
	}

	public String getGmt_create() {
		return gmt_create;
	}

	public void setGmt_create(String gmt_create) {
		this.gmt_create = gmt_create;
	}

	public String getGmt_modified() {
		return gmt_modified;
	}

	public void setGmt_modified(String gmt_modified) {
		this.gmt_modified = gmt_modified;
	}

}
