/*
 * Routes consumer calls to locally configured service references. The constructor optionally
 * builds a registry service, obtains an RPCServiceContext for it, and indexes each ReferenceConfig
 * in a serviceId → version → group map. It then passes the list to the context. invokeForResponse
 * resolves one config from an AccessId, where "*" acts as a wildcard for version and group, and
 * builds a request header from caller params plus the resolved identity. It then calls the context
 * synchronously. cacheReferenceConfigs lists the indexed configs in insertion order. refresh diffs
 * that list by URL service key against a new list, and destroy, also run from a shutdown hook,
 * releases each listed config in the context.
 */
package cn.valbetor.edsp.midware.rpc.api.consumer;

import cn.valbetor.edsp.component.rpc.cluster.RPCServiceContext;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.component.rpc.registry.ConsumerRegistryService;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.rpc.api.config.ReferenceConfig;
import cn.valbetor.edsp.midware.rpc.api.config.RegistryConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

public class RPCInvoker
    implements Invoker
{

    public static final Logger LOGGER = LogUtils.getBootLogger();

    public static final String SVG_SEQ = ":";

    /**
     * Stays null when no registry config is given (direct connection).
     */
    private URL registryURL;

    private RPCServiceContext context;

    /**
     * Null in direct-connection mode, and in that case null is what getContext receives.
     */
    private ConsumerRegistryService registryService;

    /**
     * 本地已有的服务
     */
    private final Map<String/* serviceId */, Map<String/* version */, Map<String/* group */, ReferenceConfig>>> services = new ConcurrentHashMap<String, Map<String, Map<String, ReferenceConfig>>>();

    /**
     * refresh compares against this list by URL service key, and destroy walks it; entries keep
     * their untrimmed fields while the map keys are trimmed.
     */
    private final List<ReferenceConfig> cacheReferenceConfigs = new ArrayList<ReferenceConfig>();

    /**
     * referenceConfigs must be non-null for the for-each loop. If any config fails validation or
     * duplicate checks, construction aborts before context.init and before the shutdown hook is
     * registered.
     */
    public RPCInvoker(RegistryConfig registryConfig, List<ReferenceConfig> referenceConfigs)
    {
        if (registryConfig != null)
        {
        	registryURL = registryConfig.getUrl();
        	registryService = new ConsumerRegistryService(registryURL);
        }else {
        	if (LOGGER.isWarnEnabled())
        	LOGGER.warn("registryConfig == null!By default,RPCInvoker will use direct connection,please input server url !");
		}
        // Obtained before indexing so that both branches above share one path.
        context = RPCServiceContext.getContext(registryService);
        for (ReferenceConfig referenceConfig : referenceConfigs)
        {
            init(referenceConfig);
        }
        // The whole list goes to the context, including any duplicate that init skipped because
        // allowRepetitionInit was "true".
        context.init(referenceConfigs);

        // Each constructed invoker registers its own hook, which keeps this instance reachable
        // until JVM exit.
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            @Override
            public void run()
            {
                RPCInvoker.this.destroy();
            }
        });
    }

    public Object invoker(AccessId accessId, Object content)
        throws Exception
    {
        return invoker(accessId, content, new HashMap<String, String>());
    }

    /**
     * The two sequence numbers are written into the caller's own map when it is non-null. They
     * then become request header entries, because invokeForResponse copies params into the header.
     */
    public Object invoker(AccessId accessId, Object content, String bizSeqNo, String consumerSeqNo,
                           Map<String, String> params)
        throws Exception
    {
        if (params == null)
        {
            params = new HashMap<String, String>();
        }
        params.put("bizSeqNo", bizSeqNo);
        params.put("consumerSeqNo", consumerSeqNo);
        return invokeForResponse(accessId, content, params).getData();
    }

    @Override
    public Object invoker(AccessId accessId, Object input, Map<String, String> params)
        throws Exception
    {
        return invokeForResponse(accessId, input, params).getData();
    }

    /**
     * accessId must be non-null. The blank checks trim the values, but the lookups below use them
     * untrimmed while the stored keys are trimmed, so " svc" passes validation yet is not found.
     */
    @Override
    public RPCResponse invokeForResponse(AccessId accessId, Object input, Map<String, String> params)
        throws Exception
    {
        // 服务消费参数检查
        if (accessId.getServiceId() == null || accessId.getServiceId().trim().length() == 0
            || accessId.getVersion() == null || accessId.getVersion().trim().length() == 0
            || accessId.getGroup() == null || accessId.getGroup().trim().length() == 0 || input == null)
        {
            throw new InvokeException(String.format("serviceId(%s):version(%s):group(%s),input(%s)",
                accessId.getServiceId(), accessId.getVersion(), accessId.getGroup(), input));
        }
        ReferenceConfig referenceConfig = null;
        // 消费列表为空或null
        if (services == null || services.isEmpty())
        {
            throw new InvokeException("consumer list (services) is null or empty.");
        }
        Map<String, Map<String, ReferenceConfig>> serviceIdMap = services.get(accessId.getServiceId());
        // 消费列表不包含消费的该服务
        if (serviceIdMap == null || serviceIdMap.isEmpty())
        {
            throw new InvokeException(String.format("serviceId(%s)is not in consumer list", accessId.getServiceId()));
        }
        Map<String, ReferenceConfig> versionMap = null;
        // 版本为通配符时，在所有版本中查找group
        if ("*".equals(accessId.getVersion()))
        {
            // group也为通配符时，取第一个可用的配置
            if ("*".equals(accessId.getGroup()))
            {
                // With both wildcards, the first non-empty version map wins, along with its first
                // group. Empty version maps occur after refresh removes their last group, and they
                // are skipped here.
                boolean isContainsGroup = false;
                Map<String, ReferenceConfig> tempVersionMap = null;
                for (Iterator<Map<String, ReferenceConfig>> iterator = serviceIdMap.values().iterator(); iterator
                    .hasNext();)
                {
                    tempVersionMap = iterator.next();
                    if ((tempVersionMap != null) && (!tempVersionMap.isEmpty()))
                    {
                        isContainsGroup = true;
                        referenceConfig = tempVersionMap.values().iterator().next();
                        break;
                    }

                }
                if (!isContainsGroup)
                {
                    throw new InvokeException(String.format(
                        "serviceId(%s) can not find group(%s) which can be consumed", accessId.getServiceId(),
                        accessId.getGroup()));
                }

            }
            else
            {
                // A specific group with any version picks the first version map that holds that
                // group. For example, with {1.0:{a}, 2.0:{a,b}} and group "b", only 2.0 matches.
                boolean isContainsGroup = false;
                Map<String, ReferenceConfig> tempVersionMap = null;
                for (Iterator<Map<String, ReferenceConfig>> iterator = serviceIdMap.values().iterator(); iterator
                    .hasNext();)
                {
                    tempVersionMap = iterator.next();
                    if (tempVersionMap.containsKey(accessId.getGroup()))
                    {
                        referenceConfig = tempVersionMap.get(accessId.getGroup());
                        isContainsGroup = true;
                        break;
                    }
                }
                if (!isContainsGroup)
                {
                    throw new InvokeException(String.format(
                        "serviceId(%s) can not find group(%s) which can be consumed", accessId.getServiceId(),
                        accessId.getGroup()));
                }

            }
        }
        else
        {
            // With an exact version, the lookup is a direct one on that key, and a missing or
            // empty map fails.
            versionMap = serviceIdMap.get(accessId.getVersion());
            if (versionMap == null || versionMap.isEmpty())
            {
                throw new InvokeException(String.format(
                    "serviceId(%s) can not find version(%s) which can be consumed", accessId.getServiceId(),
                    accessId.getVersion()));
            }
            if ("*".equals(accessId.getGroup()))
            {
                // The emptiness check above guarantees that next() finds an element.
                referenceConfig = versionMap.values().iterator().next();
            }
            else
            {
                if (!versionMap.containsKey(accessId.getGroup()))
                {
                    throw new InvokeException(String.format(
                        "serviceId(%s) can not find group(%s) which can be consumed", accessId.getServiceId(),
                        accessId.getGroup()));
                }
                referenceConfig = versionMap.get(accessId.getGroup());
            }

        }

        // 构造RPCRequest
        RPCRequest request = new RPCRequest();
        // Caller params go in first, so the service id, version and group written next overwrite
        // any same-named params. The header therefore carries the resolved config's values, for
        // example "1.0" instead of a requested "*".
        Map<String, String> header = new HashMap<String, String>();
        if (params != null)
        {
            for (Map.Entry<String, String> param : params.entrySet())
            {
                header.put(param.getKey(), param.getValue());
            }
        }
        header.put(RPCParamType.service_id.getName(), referenceConfig.getServiceId());
        header.put(RPCParamType.service_version.getName(), referenceConfig.getVersion());
        header.put(RPCParamType.service_group.getName(), referenceConfig.getGroup());
        // nativeGroup comes from the reference URL and, when present, replaces any caller-supplied
        // value of the same key.
        if (referenceConfig.getUrl().getParameter("nativeGroup") != null)
        {
            header.put("nativeGroup", referenceConfig.getUrl().getParameter("nativeGroup"));
        }

        request.setHeader(header);
        request.setData(input);
        // 同步发送请求
        RPCResponse response = null;
        try
        {
            // params are handed to the context again, alongside the copy already placed in the
            // header.
            response = context.call(request, params);
        }
        catch (Exception e)
        {
        	throw e;
        }
        // This guarantees a non-null result, so the getData calls in the invoker overloads cannot
        // hit a null response.
        if (response == null)
        {
            throw new InvokeException("response result can not be null.");

        }
        return response;
    }

    /**
     * Removal runs first against the old cache, then addition compares against what remains. For
     * example, cache [A,B] and new list [B,C]: A is unmapped and destroyed, C is indexed and
     * initialised, and B is left untouched even if its other settings changed.
     */
    public void refresh(List<ReferenceConfig> referenceConfigs)
    {
        // 清除缓存中已经不再订阅的服务
        removeReference(referenceConfigs);
        // 增加新订阅的服务
        addReference(referenceConfigs);
    }

    /**
     * 清除缓存中已经不再订阅的服务
     * 
     * @param references
     */
    private void removeReference(List<ReferenceConfig> references)
    {
        // The index is decremented after each removal so the element shifted into slot i is still
        // checked. For example, with cache [A,B] both dropped, i=0 removes A, B moves to slot 0,
        // and i becomes -1 then 0, so B is checked next.
        for (int i = 0; i < cacheReferenceConfigs.size(); i++)
        {
            boolean isExist = false;
            for (ReferenceConfig newConfig : references)
            {
                if (newConfig.getUrl().getServiceKey().equals(cacheReferenceConfigs.get(i).getUrl().getServiceKey()))
                {
                    isExist = true;
                    break;
                }
            }
            if (!isExist)
            {
                ReferenceConfig dropConfig = cacheReferenceConfigs.remove(i);
                // Uses trimmed keys to match how init stored them. The emptied version and service
                // maps remain in services.
                services.get(dropConfig.getServiceId().trim()).get(dropConfig.getVersion().trim()).remove(dropConfig.getGroup().trim());
                context.destroy(dropConfig);
                i--;
            }
        }

    }

    /**
     * Each entry is compared only against the cache, not against earlier entries in the same list.
     * Two entries with the same service key are therefore both treated as new.
     */
    private void addReference(List<ReferenceConfig> references)
    {
        // 临时Config集合
        List<ReferenceConfig> newReferenceConfigs = new ArrayList<ReferenceConfig>();
        for (ReferenceConfig newConfig : references)
        {
            boolean isNew = true;
            for (ReferenceConfig oldConfig : cacheReferenceConfigs)
            {
                if (oldConfig.getUrl().getServiceKey().equals(newConfig.getUrl().getServiceKey()))
                {
                    isNew = false;
                    break;
                }
            }
            // New configs are indexed without init's blank and duplicate checks, under trimmed keys
            // as init indexes them.
            if (isNew)
            {
                newReferenceConfigs.add(newConfig);

                Map<String, Map<String, ReferenceConfig>> serviceIdMap = services.get(newConfig.getServiceId().trim());
                if (serviceIdMap == null)
                {
                    services.put(newConfig.getServiceId().trim(),
                        serviceIdMap = new ConcurrentHashMap<String, Map<String, ReferenceConfig>>());
                }
                Map<String, ReferenceConfig> versionMap = serviceIdMap.get(newConfig.getVersion().trim());
                if (versionMap == null)
                {
                    serviceIdMap.put(newConfig.getVersion().trim(),
                        versionMap = new ConcurrentHashMap<String, ReferenceConfig>());
                }
                versionMap.put(newConfig.getGroup().trim(), newConfig);
            }
        }
        cacheReferenceConfigs.addAll(newReferenceConfigs);
        // Only the newly added configs reach the context, so configs kept from the cache are not
        // re-initialised.
        context.init(newReferenceConfigs);
    }

    /**
     * Even when init returns quietly for an allowed duplicate, the config is still passed to
     * context.init.
     */
    public void initReference(ReferenceConfig referenceConfig)
    {
        init(referenceConfig);

        context.init(referenceConfig);
    }

    /**
     * Keys are the trimmed id, version and group; error messages show the trimmed value, which is
     * null or "" at that point. An entry already present under the same three keys is kept, and
     * the new config is ignored only when its own URL has allowRepetitionInit="true"; otherwise an
     * InvokeException is thrown.
     */
    private void init(ReferenceConfig referenceConfig)
    {
        String serviceId = referenceConfig.getServiceId() == null ? null : referenceConfig.getServiceId().trim();
        if (serviceId == null || "".equals(serviceId))
        {
            throw new InvokeException(String.format("service ID(%s)can not be null or empty string", serviceId));
        }
        String version = referenceConfig.getVersion() == null ? null : referenceConfig.getVersion().trim();
        if (version == null || "".equals(version))
        {
            throw new InvokeException(String.format("service version(%s)can not be null or empty string", version));
        }
        String group = referenceConfig.getGroup() == null ? null : referenceConfig.getGroup().trim();
        if (group == null || "".equals(group))
        {
            throw new InvokeException(String.format("service group(%s)can not be null or empty string", group));
        }

        Map<String, Map<String, ReferenceConfig>> serviceIdMap = services.get(serviceId);
        if (serviceIdMap == null)
        {
            services.put(serviceId, serviceIdMap = new ConcurrentHashMap<String, Map<String, ReferenceConfig>>());
        }

        Map<String, ReferenceConfig> versionMap = serviceIdMap.get(version);
        if (versionMap == null)
        {
            serviceIdMap.put(version, versionMap = new ConcurrentHashMap<String, ReferenceConfig>());
        }
        // 缓存中已存在需要注册的服务
        ReferenceConfig existingConfig = versionMap.get(group);
        if (existingConfig != null)
        {
            if ("true".equals(referenceConfig.getUrl().getParameter("allowRepetitionInit")))
            {
                if (LOGGER.isDebugEnabled()) LOGGER.debug("Service has been initialized,Attention:Repeated configration do not work,Service ID:" + referenceConfig.getServiceId()
                    + ",group:" + referenceConfig.getGroup() + ",version:" + referenceConfig.getVersion());
                return;
            }
            else
            {
                throw new InvokeException("Service has been initialized!Service ID:" + referenceConfig.getServiceId()
                    + ",group:" + referenceConfig.getGroup() + ",version:" + referenceConfig.getVersion());
            }
        }
        // 缓存，供下次初始化参考
        versionMap.put(group, referenceConfig);
        // The map and the list are both updated only after every check passes, so a rejected
        // config leaves neither changed.
        cacheReferenceConfigs.add(referenceConfig);
    }

    /**
     * 销毁所有引用
     */
    public void destroy()
    {
        // Only the context is told. services and cacheReferenceConfigs keep their entries, and
        // this can run both from an explicit call and from the shutdown hook.
        for (ReferenceConfig referenceConfig : cacheReferenceConfigs)
        {
            context.destroy(referenceConfig);
        }
    }

}
