/*
 * Value object for one server node's role type, host and port. equals and hashCode both use all
 * three fields, so two roles with the same type, host and port are interchangeable as map or set
 * keys. toString gives the colon-joined form.
 */
package cn.valbetor.edsp.midware.drs.common.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * 节点角色：类型（Active，Standby等）、地址和端口
 */
public class NodeRole implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;

	private String host;

	private int port;

	public NodeRole(String type, String host, int port) {
		super();
		this.type = type;
		this.host = host;
		this.port = port;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NodeRole)) {
			return false;
		}
		NodeRole other = (NodeRole) obj;
		return port == other.port && Objects.equals(type, other.type) && Objects.equals(host, other.host);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, host, port);
	}

	/**
	 * 格式 Type:地址:端口
	 */
	@Override
	public String toString() {
		// A null type or host prints as "null"; type Active, host h and port 8080 give
		// Active:h:8080.
		return type + ":" + host + ":" + port;
	}
}
