/*
 * Immutable holder of the service id, group and version a caller passes to select one service
 * reference; only the constructor sets them.
 */
package cn.valbetor.edsp.component.rpc.invoker;

/**
 * 服务访问标识：服务ID、分组、版本，"*"表示任意
 */
public class AccessId {

	private final String serviceId;

	private final String group;

	private final String version;

	public AccessId(String serviceId, String group, String version) {
		this.serviceId = serviceId;
		this.group = group;
		this.version = version;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getGroup() {
		return group;
	}

	public String getVersion() {
		return version;
	}
}
