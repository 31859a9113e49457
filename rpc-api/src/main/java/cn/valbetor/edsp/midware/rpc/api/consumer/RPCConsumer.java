package cn.valbetor.edsp.midware.rpc.api.consumer;

import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.midware.rpc.api.config.ReferenceConfig;
import cn.valbetor.edsp.midware.rpc.api.config.RegistryConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * <p>
 * 服务消费方发起调用入口类，按注册中心ID管理RPCInvoker
 * </p>
 *
 */
public class RPCConsumer
{

    private static final Logger LOGGER = LogUtils.getBootLogger();

    /**
     * One RPCInvoker per registry ID. A second init with an ID already present throws.
     */
    private static Map<String/* RegId */, RPCInvoker> invokerMap = new ConcurrentHashMap<String, RPCInvoker>();

    /**
     * ID from the most recent init call that succeeded. getOnlyInvoker uses it as the lookup key when
     * exactly one invoker exists.
     */
    private static String regId;

    /**
     * 注册中心初始化
     *
     * @param registryConfig
     *            注册中心配置
     * @param referenceConfigs
     *            服务消费者配置信息
     */
    public static void init(RegistryConfig registryConfig, List<ReferenceConfig> referenceConfigs)
    {
        String regId = registryConfig.getRegId();
        if (invokerMap.containsKey(regId))
        {
            throw new RpcException("The  Registry [ " + registryConfig.getAddress() + "] has been initialized.");
        }
        // The invoker and its references are built before being stored. If construction throws,
        // the ID is neither put into the map nor kept in regId.
        RPCInvoker invoker = new RPCInvoker(registryConfig, referenceConfigs);
        LOGGER.info("Registry[" + registryConfig.getUrl() + "]service subscribes successfully.");
        invokerMap.put(regId, invoker);
        RPCConsumer.regId = regId;

    }

    /**
     * 不使用注册中心，直连服务提供者初始化
     *
     * @param registryId
     * @param referenceConfigs
     */
    public static void init(String registryId, List<ReferenceConfig> referenceConfigs)
    {
        if (invokerMap.containsKey(registryId))
        {
            throw new RpcException("The  Registry ID [" + registryId + "] has been used");
        }
        // A null registry config makes the invoker connect to providers directly.
        RPCInvoker invoker = new RPCInvoker(null, referenceConfigs);

        LOGGER.info("connect service providers ,service connects successfully,registryId:" + registryId);

        invokerMap.put(registryId, invoker);
        regId = registryId;

    }

    /**
     * 多注册中心初始化（不支持）
     *
     * @param registryConfigs
     *            注册中心配置
     * @param referenceConfigs
     *            服务消费者配置信息
     */
    @Deprecated
    public static void init(List<RegistryConfig> registryConfigs, List<ReferenceConfig> referenceConfigs)
    {
        throw new RpcException("暂不支持多注册中心");
    }

    /**
     * 向唯一的注册中心增加服务消费者配置
     *
     * @param referenceConfig
     */
    public static void addReferenceConfig(ReferenceConfig referenceConfig)
    {
        // Needs exactly one initialized registry ID; otherwise getOnlyInvoker throws.
        RPCInvoker invoker = getOnlyInvoker();
        invoker.initReference(referenceConfig);
    }

    /**
     * 根据注册中心ID增加服务消费者配置
     *
     * @param regId
     * @param referenceConfig
     */
    public static void addReferenceConfig(String regId, ReferenceConfig referenceConfig)
    {
        RPCInvoker invoker = getInvoker(regId);
        invoker.initReference(referenceConfig);
    }

    /**
     * 根据注册中心ID增加服务消费者配置（不支持）
     *
     * @param regIds
     * @param referenceConfigs
     */
    @Deprecated
    public static void addReferenceConfig(List<String> regIds, List<ReferenceConfig> referenceConfigs)
    {
        throw new RpcException("暂不支持多注册中心");
    }

    /**
     * 卸载所有服务消费者配置
     */
    public static void destroy()
    {
        // Entries stay in the map after destroy, so their IDs still count as used and a later init
        // with the same ID throws.
        for (Map.Entry<String, RPCInvoker> en : invokerMap.entrySet())
        {
            en.getValue().destroy();
        }
    }

    /**
     * 根据注册中心ID卸载所有服务消费者配置
     */
    public static void destroy(String regId)
    {
        RPCInvoker invoker = invokerMap.get(regId);
        if (invoker != null)
        {
            invoker.destroy();
        }
    }

    /**
     * 通过唯一的invoker同步发送请求，返回响应数据
     *
     * @param accessId
     * @param requestData
     * @return
     * @throws Exception
     */
    public static Object invoke(AccessId accessId, Object requestData) throws Exception
    {
        // This overload passes an empty parameter map to the invoker.
        return getOnlyInvoker().invoker(accessId, requestData);
    }

    /**
     * 根据注册中心RegId发送请求，返回响应数据
     *
     * @param regId
     * @param accessId
     * @param requestData
     * @return
     * @throws Exception
     */
    public static Object invoke(String regId, AccessId accessId, Object requestData) throws Exception
    {
        return getInvoker(regId).invoker(accessId, requestData);
    }

    /**
     * 根据服务标识发起服务调用，返回响应数据
     *
     * @param accessId
     * @param requestData
     * @param params
     * @return
     * @throws Exception
     */
    public static Object invoke(AccessId accessId, Object requestData, Map<String, String> params) throws Exception
    {
        // params become request headers and are also passed to the call itself.
        return getOnlyInvoker().invoker(accessId, requestData, params);
    }

    /**
     * 根据注册中心RegId和服务标识发起服务调用，返回响应数据
     *
     * @param regId
     * @param accessId
     * @param requestData
     * @param params
     * @return
     * @throws Exception
     */
    public static Object invoke(String regId, AccessId accessId, Object requestData, Map<String, String> params)
        throws Exception
    {
        return getInvoker(regId).invoker(accessId, requestData, params);
    }

    /**
     * 根据服务标识发起服务调用，返回RPCResponse对象
     *
     * @param accessId
     * @param requestData
     * @param params
     * @return
     * @throws Exception
     */
    public static Object invokeForResponse(AccessId accessId, Object requestData, Map<String, String> params)
        throws Exception
    {
        // Declared as Object, but the value is the RPCResponse returned by the invoker.
        return getOnlyInvoker().invokeForResponse(accessId, requestData, params);
    }

    /**
     * 根据注册中心RegId和服务标识发起服务调用，返回RPCResponse对象
     *
     * @param regId
     * @param accessId
     * @param requestData
     * @param params
     * @return
     * @throws Exception
     */
    public static Object invokeForResponse(String regId, AccessId accessId, Object requestData,
                                           Map<String, String> params) throws Exception
    {
        return getInvoker(regId).invokeForResponse(accessId, requestData, params);
    }

    public static void refresh(List<ReferenceConfig> referenceConfigs)
    {
        if (invokerMap == null)
        {
            throw new RpcException("Service consumers have not been initialized.");
        }
        // Refresh reaches only the single invoker, so it requires exactly one registry ID.
        getOnlyInvoker().refresh(referenceConfigs);

    }

    /**
     * 获取唯一的invoker
     */
    private static RPCInvoker getOnlyInvoker()
    {
        // Calls without a regId work only when exactly one registry ID is registered. With two or
        // more they throw and a regId must be given.
        if (invokerMap == null || invokerMap.size() == 0)
        {
            throw new RpcException("RPCConsumer has not been initialized! Please initialize it!");
        }
        if (invokerMap.size() == 1)
        {
            return invokerMap.get(regId);
        }
        throw new RpcException("more than one registy center!please assign RegId ！");
    }

    /**
     * 获取传入的Invoker
     *
     * @param regId
     * @return
     */
    private static RPCInvoker getInvoker(String regId)
    {
        if (invokerMap == null || invokerMap.size() == 0)
        {
            throw new RpcException("RPCConsumer has not been initialized! Please initialize it!");
        }
        // Returns null for an ID that was never initialized.
        return invokerMap.get(regId);
    }

}
