/*
 * Wraps one map as a data holder with five named sub-maps. Each sub-map is stored in the outer map
 * under a fixed key and is created the first time getDataArea asks for it, so callers can write
 * into a section without checking for it first.
 */
package cn.valbetor.edsp.midware.drs.common.model;

import java.util.HashMap;
import java.util.Map;

public class DRSDataArea {

	private final static String sys = "sys";

	private final static String comm_req = "comm_req";

	private final static String comm_res = "comm_res";

	private final static String input = "input";

	private final static String output = "output";

	/**
	 * Held by reference: buildWithMap and setMap store the given map itself, so writes into a
	 * section appear in the caller's map.
	 */
	private Map<String, Object> map;

	private DRSDataArea(Map<String, Object> map) {
		this.map = map;
	}

	/**
	 * build an empty DRSDataArea
	 * 
	 * @return
	 */
	public static DRSDataArea buildWithEmpty() {
		return new DRSDataArea(new HashMap<String, Object>());
	}

	/**
	 * wrap a map as DRSDataArea
	 * 
	 * @param map
	 * @return
	 */
	public static DRSDataArea buildWithMap(Map<String, Object> map) {
		return new DRSDataArea(map);
	}

	public Map<String, Object> getSys() {
		return getDataArea(sys);
	}

	public Map<String, Object> getCommReq() {
		return getDataArea(comm_req);
	}

	public Map<String, Object> getCommRes() {
		return getDataArea(comm_res);
	}

	public Map<String, Object> getInput() {
		return getDataArea(input);
	}

	public Map<String, Object> getOutput() {
		return getDataArea(output);
	}

	/**
	 * Puts an empty HashMap under the key only if the key is absent. A key present with a null
	 * value returns null, and a value that is not a map makes the cast throw ClassCastException.
	 */
	private Map<String, Object> getDataArea(String type) {
		if (!map.containsKey(type))
			map.put(type, new HashMap<String, Object>());
		return (Map<String, Object>) map.get(type);
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	@Override
	public String toString() {
		return map.toString();
	}
}
