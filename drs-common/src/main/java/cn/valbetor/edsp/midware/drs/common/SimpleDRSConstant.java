/*
 * Holds the keys for the drs.properties file together with shared string values: Redis nodes and
 * pool settings, function switches, JDBC pool settings, DCN record field names and three-digit
 * result codes. All fields are compile-time String constants, copied into the classes that use
 * them.
 */
package cn.valbetor.edsp.midware.drs.common;

public class SimpleDRSConstant {
	  /** 常量池的drs.properties配置文件信息 */
    public static final String DRS_CONF_NAME = "drs.properties"; // drs 配置文件名
    public static final String DRS_CONF_PATH = "main/resources"; // drs 配置文件路径
    public static final String REDIS_NODES = "redis.nodes";
    public static final String REDIS_MASTER = "redis.master";
    public static final String MASTER = "master";
    public static final String SLAVE = "slave";
    public static final String REDIS_SLAVE = "redis.slave";
    public static final String CONNECTIONTIMEOUT = "connectionTimeout";
    public static final String COLON = ":";
    /**
     * Despite the name, the value is a comma, not a colon; the colon is COLON above.
     */
    public static final String NODES_COLON = ",";
    /**
     * AND_SEPARATOR and EQUAL_SEPARATOR are "&" and "="; joined, the pairs a=1 and b=2 read
     * "a=1&b=2".
     */
    public static final String AND_SEPARATOR = "&";
    public static final String EQUAL_SEPARATOR = "=";
    public static final String ISCLUSTERMODE = "isClusterMode";
    /**
     * FALSE and ON hold the words "false" and "on" as text, not boolean values.
     */
    public static final String FALSE = "false";
    public static final String ON = "on";
    
    /** 常量池 */
    public static final String AVAILABLE = "available";
	public static final String UNAVAILABLE = "unavailable";
	public static final String TYPE = "type";
	/**
	 * These keys name DCN record fields: the mapped customer count, status, call times, create and
	 * modify times, DCN sets, route strategy and its settings (hot, weight, min, minCust, hotDcn).
	 * The two time keys use underscores while the others are camelCase.
	 */
	public static final String MAPPINGCOUNTS = "mappingCounts";//已映射客户数
	public static final String STATUS = "status";
	public static final String CALLTIMES = "callTimes";
	public static final String GMT_CREATE = "gmt_create";
	public static final String GMT_MODIFIED = "gmt_modified";
	public static final String DCNSETS = "dcnSets";
	public static final String ROUTESTRATEGY = "routeStrategy";
	public static final String HOT = "hot";
	public static final String WEIGHT = "weight";
	public static final String MIN = "min";
	public static final String MINCUST = "minCust";
	public static final String HOTDCN = "hotDcn";
	public static final String SUCCESS = "success";
	public static final String FAIL = "fail";
	public static final String PARAMS = "params";
	public static final String PROTOCOLURL = "protocolURL";
	/** 配置文件参数KEY */
	public static final String JEDISPOOL_MAXIDLE = "jedisPool.maxIdle";
	public static final String JEDISPOOL_MAXTOTAL = "jedisPool.maxTotal";
	public static final String JEDISPOOL_MINIDLE = "jedisPool.minIdle";
    public static final String JEDISPOOL_MAXWAIT = "jedisPool.maxWaitMillis";
    public static final String JEDISPOOL_TESTONBORROW = "jedisPool.testOnBorrow";
    public static final String JEDISPOOL_TESTWHILEIDLE = "jedisPool.testWhileIdle";
    
    //系统标志配置
    public static final String CHANGE = "function.change";
    public static final String DESTROY = "function.destroy";
    public static final String MANAGE = "function.manage";
    public static final String MONITOR = "function.monitor";
    public static final String QUERY = "function.query";
    public static final String REGISTRY = "function.registry";
    public static final String MAINTAIN = "function.maintain";
    
    //jdbc配置参数
    public static final String DATANODE = "jdbc.dataNode";
	public static final String DRIVERCLASSNAME = "jdbc.driverClassName";
	public static final String USERNAME = "jdbc.username";
	public static final String PASSWORD = "jdbc.password";
	public static final String VALIDATIONQUERY = "jdbc.validationQuery";
	public static final String TESTONBORROW = "jdbc.testOnBorrow";
	public static final String TESTONRETURN = "jdbc.testOnReturn";
	public static final String TESTWHILEIDLE = "jdbc.testWhileIdle";
	public static final String INITIALSIZE = "jdbc.initialSize";
	public static final String MAXACTIVE = "jdbc.maxActive";
	public static final String MAXWAIT = "jdbc.maxWait";
	public static final String TIMEBETWEENTEVICTIONRUNSMILLIS = "jdbc.timeBetweenEvictionRunsMillis";
	public static final String POOLPREPAREDSTATEMENTS = "jdbc.poolPreparedStatements";
	//异常编码
	public static final String ACCESSERROR = "101";
	public static final String PARAMERROR = "102";
	public static final String SUCCESS_CODE = "200";
	public static final String SERVERERROR = "201";
	public static final String QUERYERROR = "301";
	public static final String INSERTERROR = "302";
	public static final String UPDATEERROR = "303";
	public static final String DELETEERROR = "304";
	public static final String SYSTEMFAIL = "999";
}
