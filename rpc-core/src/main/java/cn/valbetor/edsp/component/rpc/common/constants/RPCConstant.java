/*
 * Shared keys and fixed values used across the RPC code: parameter and header names, registry path
 * pieces, trace field names, result markers and protocol identifiers. Every field is a static
 * final constant. CPU_CORE_SIZE is the only one computed when the class loads; the rest are
 * literals.
 */
package cn.valbetor.edsp.component.rpc.common.constants;

public class RPCConstant {

    /**
     * Code, Desc and HTTP_reasonPhrase hold the same strings as the names of
     * RPCParamType.default_Code, default_Desc and http_reasonPhrase, whose defaults are "200",
     * "success" and "success".
     */
    public static final String Code = "code";
    public static final String BUSI_CODE = "busiCode";
    /**
     * Same text as RPCParamType.empty_codec's value, the marker that
     * AbstractSerializer.deserialize turns into null.
     */
    public static final String EMPTY_SERIALIZER = "empty";
    public static final String Desc = "desc";
    public static final String HTTP_reasonPhrase = "reasonPhrase";
    public static final String ServerHost = "server_host";
    public static final String ClientHost = "client_host";
    public static final String ClientPort = "client_port";
    /**
     * Same string as PROTOCOL_DEFAULT and as RPCParamType.cluster's default value.
     */
    public static final String DEFAULT_VALUE = "default";

    /**
     * Singular role names; the category values in RPCParamType use the plural forms "consumers"
     * and "providers".
     */
    public static final String CONSUMER = "consumer";
    public static final String PROVIDER = "provider";
    //注者模式，用来标示path
    public static final String ROUTERS_CATEGORY = "routers";
    //注者模式，用来标示path
    public static final String CONFIGURATORS_CATEGORY = "configurators";
    //注者模式中，表示协议的定串符号
    public static final String PROTOCOL_SEPARATOR = "://";
    //注者模式中，表示路径的定串符号
    public static final String PATH_SEPARATOR = "/";
    //注者模式中，表示下划线的定串符号
    public static final String PATH_UNDERLINE = "_";
    //注者模式中，表示path中的定串符号
    public static final String PATH_EQUEAL = "=";
    public static final String TRUE = "true";
    public static final String CONTENT = "content";
    /**
     * Holds the same string as CONSUMER_SEQ_NO_KEY, so both constants name the same key.
     */
    public static final String CONSUMER_SEQ_NO = "consumerSeqNo";
    public static final String TRACE_ID = "traceId";
    public static final String PSPAN_ID = "pSpanId";
    public static final String SPAN_ID = "spanId";
    public static final String APP_ID = "APP_ID";
    public static final String TYPE_KEY = "type";

    //Zipkin定义的key
    public static final String SERVER_RECEIVE = "SR";
    /**
     * Together with SERVER_RECEIVE these give the four event codes: server receive/send and client
     * receive/send.
     */
    public static final String SERVER_SEND = "SS";
    public static final String CLIENT_RECEIVE = "CR";
    public static final String CLIENT_SEND = "CS";
    //自定义 RPC协议和其它协议
    public static final String NAME_KEY = "name";
    //自定义 消费者IP
    public static final String TARGET_IP = "targetIp";
    //自定义 消费者服务ID
    public static final String TARGET_APP_ID = "targetAppId";
    //自定义 消费者ID
    public static final String TARGET_PID = "targetPid";
    //自定义 线程池数量, 线程池是否打开，线程池是否已经关闭、是否终止成功
    public static final String SIZE_KEY = "size";
    //自定义 成功返回标示
    public static final String SUCCESS_KEY = "SUCCESS";
    //自定义 失败返回标示
    public static final String FAIL_KEY = "FAIL";
    //自定义 请求客户端IP
    public static final String REMOTING_IP = "remotingIp";
    //自定义 本机IP
    public static final String LOCAL_IP = "IP";
    //自定义 本机PID
    public static final String LOCAL_PID = "PID";
    //自定义 请求方的PID
    public static final String PID_KEY = "pid";

    /**
     * Read once through Runtime.availableProcessors when the class initialises, so later changes
     * in processor count are not reflected.
     */
    public static final int CPU_CORE_SIZE = Runtime.getRuntime().availableProcessors();
    public static final String RequestId = "requestId";
    /**
     * Matches RPCParamType.sync_key's name, whose default value is the string "true".
     */
    public static final String SYNC_KEY = "sync";
    public static final String PROTOCOL_KEY = "protocol";
    public static final String URL_KYE = "urlKey";
    public static final String STATUS_KEY = "status";

    public static final String ASYNC_KEY = "async";
    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";
    /**
     * Holds the key name only; no value or default is kept with it.
     */
    public static final String ALLOW_REPETITION_INIT_KEY = "allowRepetitionInit";

    public static final String DCN_KEY = "dcn";
    public static final String BIZ_SEQ_NO_KEY = "bizSeqNo";
    public static final String CONSUMER_SEQ_NO_KEY = "consumerSeqNo";
    public static final String NATIVE_GROUP = "nativeGroup";
    public static final String FILTERS_RM = "rmFilters";

    public static final String MOCK_KEY = "mock";
    public static final String ERROR_MOCK_KEY = "errorMock";

    /**
     * PROTOCOL_EDSP matches the defaults of RPCParamType.protocol_name and RPCParamType.codec,
     * while PROTOCOL_DEFAULT and DEFAULT_VALUE share the text "default".
     */
    public static final String PROTOCOL_MQ = "mq";
    public static final String MQ_IP = "mqIp";
    public static final String PROTOCOL_HTTP = "http";
    public static final String PROTOCOL_EDSP = "edsp";
    public static final String PROTOCOL_INJVM = "injvm";
    public static final String PROTOCOL_SERVER = "server";
    public static final String PROTOCOL_NETTY = "netty";
    public static final String PROTOCOL_DEFAULT = "default";

    /**
     * Plain zero, the same value that RPCParamType entries built from a String literal leave in
     * their intValue field.
     */
    public static final int DEFAULT_INT_VALUE = 0;
}
