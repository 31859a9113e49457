/*
 * Enum of framework settings, each pairing a parameter key name with a default value. Every entry
 * keeps its default as text in value. Only the constructor matching the literal's type also fills
 * intValue, longValue or boolValue, and the other typed fields stay at 0 or false. Names repeat
 * across entries, for example "protocol", "host", "port", "group", "codec" and "category", so a
 * name alone does not identify one constant.
 */
package cn.valbetor.edsp.component.rpc.common.constants;

/**
 * current class used for saving default value for rpc framework
 * For static values, keep  {@link #name} equal {@link #value}
 */
public enum RPCParamType {

    /**
     * Service provider parameter
     * */
    protocol_name("protocol", "edsp"),
    protocol_host("host", "127.0.0.1"),
    /**
     * Built by the int constructor: getValue gives "35201", getIntValue gives 35201, and
     * getLongValue gives 0.
     */
    protocol_port("port", 35201),
    isManagedServer("isManagedServer", true),
    maxChannel("maxChannel", 20000),
    thread_pool("threadPool", "fixed"),

    /**
     * Serialize processing parameter
     * */
    serializer_name("serializer", "string"),
    serializer_class("serializerClass", "java.lang.String"),
    /**
     * Transport parameter
     * */
    call_timeout("timeout", 3000),
    channelpool_min("pool_min", 5),//默认channel数量
    channelpool_max("pool_max",10),
    channelpool_maxwaitmillis("pool_maxwaitmillis", 1000),
    /**
     * Uses the boolean constructor, so getBooleanValue returns false and getValue returns "false".
     */
    sync_send("syncSend", false),//默认发送模式
    lazyInit_key("lazyInit", false),

    /**
     * common parameter
     * */
    path("path", ""),
    /**
     * Evaluated once when the enum initialises, so the value is that moment's epoch milliseconds
     * as text and never changes afterwards.
     */
    timestamp("timeStamp", String.valueOf(System.currentTimeMillis())),
    service_ref("ref", ""),
    empty("empty", "empty"),

    codec("codec", "edsp"),
    /**
     * Shares the name "codec" with the entry above. Its value "empty" is the marker that
     * AbstractSerializer.deserialize checks for.
     */
    empty_codec("codec", "empty"),

    mqProtocol_ha("mqHa", "failover"),

    /**
     * Service register parameter
     * */
    registry_type("protocol", "zookeeper"),
    registry_host("host", "127.0.0.1"),
    registry_port("port", 2181),
    group("group", "edsp"),
    /**
     * A null literal can bind only the String constructor, so getValue returns null here.
     */
    backup("backup", null),
    session("session", 60000),
    registry_timeout("registry_timeout",5000),

    /**
     * Service call parameter
     * */
    cluster("cluster", "default"),
    loadbalance("loadbalance", "roundrobin"),
    haStrategy("haStrategy", "failfast"),
    weight("weight", 100),
    /**
     * Given as the string "true", so only value is set and getBooleanValue returns false, unlike
     * sync_send, which uses the boolean constructor.
     */
    sync_key("sync", "true"),
    retry_key("retry", 2),
    inProtocol("inProtocol", "remoting"),

    direct_connection_key("directConn", "false"),
    direct_connection_addr("directConnAddr", ""),
    direct_connection_protocol("directConnProtocol", ""),

    /**
     * Return result parameter
     * */
    default_Code("code","200"),
    default_Desc("desc","success"),
    http_reasonPhrase("reasonPhrase","success"),

    /**
     * failure parameter
     * */
    rpc_Exception("rpc_Exception", "630"),//消费者或提供者框架异常
    filter_Exception("filterException", "631"),//消费者或提供者过滤异常
    biz_Exception("biz_Exception", "632"),//服务提供者业务执行异常
    remote_Exception("remote_Exception", "633"),//网络异常
    unknow_Exception("unknow_Exception", "635"),//未捕获到异常


    /**
     * Consumer protect count,if the activeLimit > 0 ,open the exceeding access limit
     * */
    consumer_activeLimit("activeLimit", 0),
    consumer_category("category", "consumers"),

    /**
     * configurator category,from custom ,open the dynamic configuration
     * */
    configurator_category("category", "configurators"),

    /**
     * router category,from custom,open the route configuration
     * */
    router_category("category", "routers"),
    router_ip("router_ip", ""),
    router_port("router_port", ""),

    /**
     * service path,from old registry
     * */
    service_id("serviceId", ""),
    service_version("version", "*"),
    service_group("group", "*"),
    service_provider("category", "providers"),
    service_role("role", "provider"),
    service_disabled("disabled", "false"),
    service_name("serviceName", ""),
    service_appId("appId", ""),
    service_pid("pid", ""),
    service_vmId("vmId", ""),

    /**
     * result of execution
     * */
    executeLimit_count("executeLimit", -1),
    qps_type("qps_type", "qps"),
    qps_count("qps", -1),
    /**
     * The l suffix selects the long constructor: getLongValue returns 1000 while getIntValue
     * returns 0.
     */
    qps_interval("qps_interval", 1000l),
    rpc_protocol("rpc_protocol", "");



    /**
     * These fields are private and assigned only in the constructors, with no setters, so each
     * constant's values stay fixed after initialisation.
     */
    private String name;
    private String value;
    private long longValue;
    private int intValue;
    private boolean boolValue;

    // 定义一个带参数的构造函数
    RPCParamType(String name, String value) {
        this.name = name;
        this.value = value;
    }

    RPCParamType(String name, long value) {
        this.name = name;
        this.value = String.valueOf(value);
        this.longValue = value;
    }

    RPCParamType(String name, int value) {
        this.name = name;
        this.value = String.valueOf(value);
        this.intValue = value;
    }

    RPCParamType(String name, boolean value) {
        this.name = name;
        this.value = String.valueOf(value);
        this.boolValue = value;
    }

    // 定义get方法用于获取属性值
    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns 0 for any entry not built from an int literal, even when value holds digits.
     */
    public int getIntValue() {
        return intValue;
    }

    public long getLongValue() {
        return longValue;
    }

    public boolean getBooleanValue() {
        return boolValue;
    }
}
