/*
 * Each constant pairs a parameter key with a default value. The value is always kept as a string
 * and, depending on which constructor the literal selects, also as an int, long or boolean.
 * Several constants share one key with different defaults: protocol for protocol_name and
 * registry_type, or category for the consumer, configurator, router and provider entries. So the
 * key alone does not identify the constant.
 */
package cn.valbetor.edsp.component.rpc.common.constants;

/**
 * rpc中默认的参数枚举
 */
public enum RPCParamType {

    /* protocol and server config */
    protocol_name("protocol", "tcp"),
    protocol_host("host", "127.0.0.1"),
    protocol_port("port", 35201),
    maxChannel("maxChannel",20000),
    thread_pool("threadPool", "fixed"),
    serializer_name("serializer", "string"),
    serializer_class("serializerClass", String.class.getName()),
    /**
     * An int literal selects the int constructor, so timeout gets value "3000" and intValue 3000,
     * while getLongValue returns 0.
     */
    call_timeout("timeout", 3000),//调用超时时间
    channelpool_min("pool_min", 50),//最小连接数
    channelpool_max("pool_max", 100),//最大连接数
    channelpool_maxwaitmillis("pool_maxwaitmillis", 1000),//获取连接时最大等待时间
    sync_send("syncSend",false),
    lazyInit_key("lazyInit",false),
    mqProtocol_ha("mqHa","failover"),
    /* registry config */
    registry_type("protocol", "zookeeper"),
    registry_host("host", "127.0.0.1"),
    registry_port("port", 2181),
    group("group", "edsp"),
    /**
     * Passing null selects the String constructor, so getValue returns null here rather than a
     * string.
     */
    backup("backup", null),// 地址备份多个以逗号分隔
    /**
     * The L suffix selects the long constructor, so only getLongValue carries 60000, and
     * getIntValue stays 0.
     */
    session("session", 60000L),// 连接耗时时间
    registry_timeout("registry_timeout", 5000L),// 取数据耗时时间

    /* url parameter key */
    cluster("cluster", "default"),
    loadbalance("loadbalance", "roundrobin"),
    haStrategy("haStrategy", "failfast"),
    weight("weight", 100),
    /**
     * This is declared with the string "true", so getBooleanValue returns false even though
     * getValue returns true.
     */
    sync_key("sync", "true"),
    retry_key("retry", 2),
    
    direct_connection_key("directConn","false"),
    direct_connection_addr("directConnAddr",""),
    direct_connection_protocol("directConnProtocol",""),

    /* default response code values */
    default_Code("code", "200"),
    default_Desc("desc", "success"),
    rpc_Exception("rpc_Exception", "530"),
    filter_Exception("filterException", "531"),
    biz_Exception("biz_Exception", "532"),
    unknow_Exception("unknow_Exception", "535"),

    consumer_activeLimit("activeLimit", 0),
    consumer_category("category", "consumers"),
    configurator_category("category", "configurators"),
    router_category("category", "routers"),
    router_ip("router_ip", ""),
    router_port("router_port", ""),

    /*
     * service config values
     */
    service_id("serviceId", ""),
    service_version("version", "*"),
    /**
     * The service version and group default to *, while the registry group uses edsp under the
     * same group key.
     */
    service_group("group", "*"),
    service_provider("category", "providers"),
    service_role("role", "provider"),
    service_disabled("disabled", "false"),
    service_name("serviceName", ""),
    service_appId("appId", ""),
    service_pid("pid", ""),
    service_vmId("vmId", ""),

    /* execute and qps limit */
    executeLimit_count("executeLimit", -1),
    qps_count("qps", -1),// 每秒调用数限制,用于更加类名+方法名作为key
    qps_interval("qps_interval", 1000L),

    /* client param */
    rpc_protocol("rpc_protocol","");

    private String name;
    private String value;
    private long longValue;
    private int intValue;
    private boolean boolValue;

    /**
     * Only name and value are set here; the numeric and boolean fields keep their zero defaults.
     */
    RPCParamType(String name, String value) {
        this.name = name;
        this.value = value;
    }

    RPCParamType(String name, long longValue) {
        this.name = name;
        this.value = String.valueOf(longValue);
        this.longValue = longValue;
    }

    RPCParamType(String name, int intValue) {
        this.name = name;
        this.value = String.valueOf(intValue);
        this.intValue = intValue;
    }
    
    RPCParamType(String name, boolean boolValue) {
        this.name = name;
        this.value = String.valueOf(boolValue);
        this.boolValue = boolValue;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public int getIntValue() {
        return this.intValue;
    }

    public long getLongValue() {
        return this.longValue;
    }
    
    public boolean getBooleanValue() {
        return this.boolValue;
    }
}
