/*
 * Collects string keys and fixed values shared across the RPC layer: response fields, tracing,
 * host and process identity, roles, categories and protocol names. All are compile-time constants,
 * so their literals are inlined into the code that uses them, and changing one requires
 * recompiling that code.
 */
package cn.valbetor.edsp.component.rpc.common.constants;

/**
 * 参数定义，key和value
 */
public class RPCConstant {

    /**
     * These response field names match the names of RPCParamType.default_Code and default_Desc.
     */
    public static final String Code = "code";

    public static final String BUSI_CODE = "busiCode";

    public static final String Desc = "desc";

    public static final String ServerHost = "server_host";

    public static final String ClientHost = "client_host";

    /**
     * DEFAULT_VALUE and PROTOCOL_DEFAULT hold the same string, so a comparison against it cannot
     * tell which one was meant.
     */
    public static final String DEFAULT_VALUE = "default";

    /**
     * The role names are singular, unlike the plural category values consumers and providers in
     * RPCParamType.
     */
    public final static String CONSUMER = "consumer";

    public final static String PROVIDER = "provider";

    public final static String ROUTERS_CATEGORY = "routers";

    public final static String CONFIGURATORS_CATEGORY = "configurators";

    public static final String PROTOCOL_SEPARATOR = "://";

    public static final String PATH_SEPARATOR = "/";

    public static final String PATH_UNDERLINE = "_";

    public static final String TRUE = "true";

    public static final String CONSUMER_SEQ_NO = "CONSUMER_SEQ_NO";

    /**
     * Keys for passing trace context along: a trace id plus the current span id and its parent
     * span id.
     */
    public static final String TRACE_ID = "traceId";

    public static final String PSPAN_ID = "pSpanId";

    public static final String SPAN_ID = "spanId";

    public static final String APP_ID = "APP_ID";

    public static final String TYPE_KEY = "type";

    /**
     * Two-letter event markers, each pairing server or client with send or receive.
     */
    public static final String SERVER_RECEIVE = "SR";

    public static final String SERVER_SEND = "SS";

    public static final String CLIENT_RECEIVE = "CR";

    public static final String CLIENT_SEND = "CS";

    public static final String NAME_KEY = "name";

    public static final String TARGET_IP = "targetIp";

    public static final String TARGET_APP_ID = "targetAppId";

    public static final String TARGET_PID = "targetPid";

    public static final String SIZE_KEY = "size";

    public static final String SUCCESS_KEY = "SUCCESS";

    public static final String FAIL_KEY = "FAIL";

    public static final String REMOTING_IP = "remotingIp";

    /**
     * LOCAL_PID and PID_KEY differ only in case, so they are distinct map keys.
     */
    public static final String LOCAL_IP = "IP";

    public static final String LOCAL_PID = "PID";

    public static final String PID_KEY = "pid";

    public static final String RequestId = "requestId";

    public static final String SYNC_KEY = "sync";

    public static final String PROTOCOL_KEY = "protocol";

    /**
     * The field name URL_KYE stands as written; its value is urlKey.
     */
    public static final String URL_KYE = "urlKey";
    
    public static final String STATUS_KEY = "status";

    public static final String ASYNC_KEY = "async";
    
    public static final String USERNAME_KEY="username";
    
    public static final String PASSWORD_KEY="password";
    
    public static final String FILTERS_RM="rmFilters";
    
    public static final String MOCK_KEY="mock";
    
    public static final String ERROR_MOCK_KEY="errorMock";
    
    /**
     * Protocol name values. PROTOCOL_TCP matches the default of RPCParamType.protocol_name.
     */
    public static final String PROTOCOL_MQ="mq";
    
    public static final String MQ_IP="mqIp";
    
    public static final String PROTOCOL_HTTP="http";
    
    public static final String PROTOCOL_TCP="tcp";
    
    public static final String PROTOCOL_DEFAULT="default";
}
