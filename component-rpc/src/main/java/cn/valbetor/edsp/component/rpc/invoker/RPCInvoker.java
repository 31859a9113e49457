/*
 * Resolves a consumer call's serviceId, version and group to a registered ReferenceConfig and
 * sends an RPCRequest through a shared RPCServiceContext. The constructor validates each
 * ReferenceConfig, indexes it in a three-level map (serviceId, then version, then group), keeps it
 * in a list, initializes the context with all of them and registers a shutdown hook that destroys
 * them. invokeForResponse finds the config, treating "*" as a wildcard for version or group, then
 * builds request headers from the caller's parameters and the chosen config. refresh compares a
 * new config list with the cached one by URL service key: dropped entries are removed and
 * destroyed before new ones are indexed and initialized.
 */
package cn.valbetor.edsp.component.rpc.invoker;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.utils.LogUtils;
import cn.valbetor.edsp.component.rpc.cluster.RPCServiceContext;
import cn.valbetor.edsp.component.rpc.common.config.RegistryConfig;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.config.ReferenceConfig;
import cn.valbetor.edsp.component.rpc.registry.ConsumerRegistryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

public class RPCInvoker implements Invoker {

	public static final Logger LOGGER = LogUtils.getBootLogger();

	public static final String SVG_SEQ = ":";

	private URL registryURL;

	private RPCServiceContext context;

	/**
	 * Stays null when no RegistryConfig is given and is passed to RPCServiceContext.getContext as
	 * is.
	 */
	private ConsumerRegistryService registryService;

	/**
	 * serviceId to version to group to ReferenceConfig; read by invokeForResponse and changed by
	 * the constructor, removeReference and addReference.
	 */
	private final Map<String, Map<String, Map<String, ReferenceConfig>>> services = new ConcurrentHashMap<String, Map<String, Map<String, ReferenceConfig>>>();

	/**
	 * Every config currently referenced; refresh matches entries by URL service key and destroy
	 * walks this list.
	 */
	private final List<ReferenceConfig> cacheReferenceConfigs = new ArrayList<ReferenceConfig>();

	/**
	 * Throws InvokerException on a blank serviceId, version or group or on a repeated triple;
	 * configs before the failing one are already indexed, but context.init has not run yet.
	 */
	public RPCInvoker(RegistryConfig registryConfig, List<ReferenceConfig> referenceConfigs) {

		if (registryConfig != null) {
			registryURL = registryConfig.getUrl();
			// 注册中心的初始化管理器
			registryService = new ConsumerRegistryService(registryURL);
		}
		else {
			if (LOGGER.isWarnEnabled()) {
				LOGGER.warn("registryConfig == null!" + "默认采用直连初始化，请注意填写服务端url！");
			}
		}

		context = RPCServiceContext.getContext(registryService);

		for (ReferenceConfig referenceConfig : referenceConfigs) {

			// Keys are stored trimmed, so versions " 1.0" and "1.0" in the same serviceId and
			// group count as duplicates.
			String serviceId = referenceConfig.getServiceId() == null ? null : referenceConfig.getServiceId().trim();
			if (serviceId == null || "".equals(serviceId)) {
				throw new InvokerException(String.format("服务ID(%s)不能为null或空字符串", serviceId));
			}

			String version = referenceConfig.getVersion().trim();
			if (version == null || "".equals(version)) {
				throw new InvokerException(String.format("服务版本号(%s)不能为null或空字符串", version));
			}

			String group = referenceConfig.getGroup().trim();
			if (group == null || "".equals(group)) {
				throw new InvokerException(String.format("分组(%s)不能为null或空字符串", group));
			}

			Map<String, Map<String, ReferenceConfig>> serviceIdMap = services.get(serviceId);
			if (serviceIdMap == null) {
				services.put(serviceId, serviceIdMap = new ConcurrentHashMap<String, Map<String, ReferenceConfig>>());
			}

			Map<String, ReferenceConfig> versionMap = serviceIdMap.get(version);
			if (versionMap == null) {
				serviceIdMap.put(version, versionMap = new ConcurrentHashMap<String, ReferenceConfig>());
			}

			ReferenceConfig existingConfig = versionMap.get(group);
			if (existingConfig != null) {
				throw new InvokerException(String.format("ReferenceConfig(%s)重复", existingConfig));
			}

			versionMap.put(group, referenceConfig);
			cacheReferenceConfigs.add(referenceConfig);
		}

		// 初始化
		context.init(referenceConfigs);

		// On JVM shutdown, destroy releases every config still held in cacheReferenceConfigs.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				RPCInvoker.this.destroy();
			}
		});
	}

	public Object invoker(AccessId accessId, Object input) throws Throwable {
		return invoker(accessId, input, new HashMap<String, String>());
	}

	public Object invoker(AccessId accessId, Object input, Map<String, String> params) throws Throwable {
		// Returns only the payload; invokeForResponse never returns null, so getData is not called
		// on null.
		return invokeForResponse(accessId, input, params).getData();
	}

	public RPCResponse invokeForResponse(AccessId accessId, Object input, Map<String, String> params)
			throws Throwable {
		// Checks use trimmed values, but lookups below use the raw ones, so a version of " 1.0"
		// passes here yet misses the trimmed key "1.0" and fails later.
		if (accessId.getServiceId() == null || accessId.getServiceId().trim().length() == 0
				|| accessId.getVersion() == null || accessId.getVersion().trim().length() == 0
				|| accessId.getGroup() == null || accessId.getGroup().trim().length() == 0 || input == null) {
			throw new InvokerException(String.format("serviceId(%s):version(%s):group(%s),input(%s)",
					accessId.getServiceId(), accessId.getVersion(), accessId.getGroup(), input));
		}

		ReferenceConfig referenceConfig = null;
		if (services == null || services.isEmpty()) {
			throw new InvokerException("consumer list (services) is null or empty.");
		}

		Map<String, Map<String, ReferenceConfig>> serviceIdMap = services.get(accessId.getServiceId());
		if (serviceIdMap == null || serviceIdMap.isEmpty()) {
			throw new InvokerException(String.format("serviceId(%s)不在消费清单中", accessId.getServiceId()));
		}

		Map<String, ReferenceConfig> versionMap = null;
		// With both version and group "*", the first non-empty version map seen picks the config;
		// ConcurrentHashMap iteration order is unspecified, so which one is not fixed.
		if ("*".equals(accessId.getVersion())) {
			if ("*".equals(accessId.getGroup())) {
				boolean isContainsGroup = false;
				// Version maps emptied by removeReference are skipped here rather than failing the
				// call.
				for (Map<String, ReferenceConfig> tempVersionMap : serviceIdMap.values()) {
					if (tempVersionMap != null) {
						if (!tempVersionMap.isEmpty()) {
							isContainsGroup = true;
							referenceConfig = tempVersionMap.values().iterator().next();
							break;
						}
					}
				}
				if (!isContainsGroup) {
					throw new InvokerException(String.format("serviceId(%s)没有找到可以消费的group(%s)",
							accessId.getServiceId(), accessId.getGroup()));
				}
			}
			else {
				boolean isContainsGroup = false;
				// With version "*" and a named group, the first version map holding that group
				// wins.
				for (Map<String, ReferenceConfig> tempVersionMap : serviceIdMap.values()) {
					if (tempVersionMap.containsKey(accessId.getGroup())) {
						referenceConfig = tempVersionMap.get(accessId.getGroup());
						isContainsGroup = true;
						break;
					}
				}
				if (!isContainsGroup) {
					throw new InvokerException(String.format("serviceId(%s)没有找到可以消费的group(%s)",
							accessId.getServiceId(), accessId.getGroup()));
				}
			}
		}
		else {
			// An exact version whose map was emptied by removeReference fails here, even though
			// the serviceId key remains.
			versionMap = serviceIdMap.get(accessId.getVersion());
			if (versionMap == null || versionMap.isEmpty()) {
				throw new InvokerException(String.format("serviceId(%s)没有找到可以消费的version(%s)",
						accessId.getServiceId(), accessId.getVersion()));
			}

			if ("*".equals(accessId.getGroup())) {
				// Group "*" takes any entry of this version's map.
				referenceConfig = versionMap.values().iterator().next();
			}
			else {
				if (versionMap.containsKey(accessId.getGroup())) {
					referenceConfig = versionMap.get(accessId.getGroup());
				}
				else {
					throw new InvokerException(String.format("serviceId(%s)没有找到可以消费的group(%s)",
							accessId.getServiceId(), accessId.getGroup()));
				}
			}
		}

		RPCRequest request = new RPCRequest();
		Map<String, String> header = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				header.put(param.getKey(), param.getValue());
			}
		}
		// Written after the caller's parameters are copied, so caller entries with these keys are
		// overwritten by the resolved config.
		header.put(RPCParamType.service_id.getName(), referenceConfig.getServiceId());
		header.put(RPCParamType.service_version.getName(), referenceConfig.getVersion());
		header.put(RPCParamType.service_group.getName(), referenceConfig.getGroup());

		request.setHeader(header);
		request.setData(input);

		RPCResponse response = null;

		try {
			response = context.call(request);
		}
		catch (Throwable e) {
			throw e;
		}

		// 对返回结果做校验
		if (response == null) {
			// Turns a null result from the context into an InvokerException.
			throw new InvokerException("响应结果不能为空, RPCResponse== " + response);
		}

		return response;
	}
	
	
	/**
	 * A new config whose URL service key matches a cached one is kept as the old entry, so changes
	 * to its other settings under the same key are not applied.
	 */
	public void refresh(List<ReferenceConfig> referenceConfigs){
		//remove
		removeReference(referenceConfigs);
		//add
		addReference(referenceConfigs);
	}
	
	private void removeReference(List<ReferenceConfig> references){
		// Index loop so entries can be removed in place.
		for(int i=0;i<cacheReferenceConfigs.size();i++){
			boolean isExist=false;
			for(ReferenceConfig newConfig:references){
				if(newConfig.getUrl().getServiceKey().equals(cacheReferenceConfigs.get(i).getUrl().getServiceKey())){
					isExist=true;
					break;
				}
			}
			//如果在新的配置中不存在，需要取消引用
			if(!isExist){
				ReferenceConfig dropConfig=cacheReferenceConfigs.remove(i);
				// Only the group entry is removed; the version and serviceId maps stay, possibly
				// empty.
				services.get(dropConfig.getServiceId()).get(dropConfig.getVersion()).remove(dropConfig.getGroup());
				context.destroy(dropConfig);
				// Steps back so the element shifted into slot i is checked: with [A,B,C] and B
				// dropped at i=1, C moves to 1 and is checked next.
				i--;
			}
		}
	}
	
	/**
	 * Unlike the constructor, new configs are not trimmed, checked for blanks or checked for
	 * duplicates before indexing.
	 */
	private void addReference(List<ReferenceConfig> references){
		List<ReferenceConfig> newReferenceConfigs=new ArrayList<ReferenceConfig>();
		for(ReferenceConfig newConfig:references){
			boolean isNew=true;
			for(ReferenceConfig oldConfig:cacheReferenceConfigs){
				if(oldConfig.getUrl().getServiceKey().equals(newConfig.getUrl().getServiceKey())){
					isNew=false;
					break;
				}
			}
			if(isNew){
				newReferenceConfigs.add(newConfig);
				Map<String, Map<String, ReferenceConfig>> serviceIdMap = services.get(newConfig.getServiceId());
				if(serviceIdMap == null){
					services.put(newConfig.getServiceId(), serviceIdMap = new ConcurrentHashMap<String, Map<String, ReferenceConfig>>());
				}

				Map<String, ReferenceConfig> versionMap = serviceIdMap.get(newConfig.getVersion());
				if(versionMap == null){
					serviceIdMap.put(newConfig.getVersion(), versionMap = new ConcurrentHashMap<String, ReferenceConfig>());
				}

				// Replaces any config already stored under this serviceId, version and group.
				versionMap.put(newConfig.getGroup(), newConfig);
			}
		}
		cacheReferenceConfigs.addAll(newReferenceConfigs);
		// Only configs that were not already cached are initialized.
		context.init(newReferenceConfigs);
	}

	/**
	 * Releases each cached config through the context but leaves the list and the index maps
	 * unchanged.
	 */
	public void destroy() {
		for (ReferenceConfig referenceConfig : cacheReferenceConfigs) {
			context.destroy(referenceConfig);
		}
	}
}
