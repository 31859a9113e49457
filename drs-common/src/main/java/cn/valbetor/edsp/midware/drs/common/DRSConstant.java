/*
 * Collects the string keys and fixed values shared by the DRS modules as public static final
 * fields, so callers look up names through one class instead of writing literals. The fields fall
 * into groups: DCN type labels, the five customer lookup keys, polling flags, remote-call message
 * keys and status codes, node setup command names, DCN conversion keys, and the service group and
 * operation names of the IDRS interfaces. The class holds no state and has no methods. Every field
 * is a compile-time constant, so its value is copied into each class that uses it, and changing
 * one means rebuilding those classes.
 */
package cn.valbetor.edsp.midware.drs.common;

public class DRSConstant {
	//客户标识中心的DCN及DCNS
	public static final String DCN = "dcn";//C及A客户标识中心的DCN
	/**
	 * DCN and DCNS differ only by the trailing s, so a slip between the two picks the other key
	 * rather than failing.
	 */
	public static final String DCNS = "dcns";//R客户标识中心的DCN
	/**
	 * The C, R, A and CS labels all end in "-dcn" and differ only in the prefix before the hyphen;
	 * for example, DCN_C is "C" followed by "-dcn".
	 */
	public static final String DCN_C = "C-dcn";//C客户标识中心的DCN
	public static final String DCN_R = "R-dcn";//R客户标识中心的DCN
	public static final String DCN_A = "A-dcn";//A客户标识中心的DCN
	public static final String DCN_CS = "CS-dcn";//通用客户标识中心的DCN
	//通过四要素查找客户
	public static final String CUSTOMER_ECIF = "Ecif";//Ecif客户资料号
	public static final String CUSTOMER_IDCARD = "IDCard";//身份证号
	public static final String CUSTOMER_MOBILE = "Mobile";//手机号
	public static final String CUSTOMER_BANKACCOUNT = "BankAccount";//银行账号
	public static final String CUSTOMER_BANKCARD = "BankCard";//银行卡号
	//轮询标记
	public static final String AVAILABLE = "available";
	public static final String UNAVAILABLE = "unavailable";
	/**
	 * The value is a plain int count of seconds; an API that takes milliseconds needs 60 * 1000 =
	 * 60000.
	 */
	public static final int FLUSHSECOND = 60;//间隔60秒刷新一次
	/** 远程接口 */
	public static final String REGISTRYADDR = "registry.address";//注册中心地址
	public static final String SERVICEID = "serviceId";//服务标识
	public static final String GROUP = "group";//组
	public static final String VERSION = "version";//版本号
	public static final String OPERA = "opera";//服务名
	public static final String STATUS = "status";//状态
	/**
	 * Here SUCCESS and FAIL are the single letters "S" and "F", while SimpleDRSConstant defines
	 * SUCCESS and FAIL as "success" and "fail", so a status compared against the other class's
	 * constant never matches.
	 */
	public static final String FAIL = "F";//失败
	public static final String SUCCESS = "S";//成功
	public static final String DESC = "desc";//描述
	public static final String PRCSCD = "prcscd";//处理码
	public static final String TYPE = "type";//类型
	public static final String ID = "id";//标识
	public static final String IDS = "ids";//标识列表
	/**
	 * CONNECTOR, PERIOD and COLON are plain joining strings; for example, "A" + CONNECTOR + "B"
	 * gives "A-->B".
	 */
	public static final String CONNECTOR = "-->";//连接符号
  	public static final String PERIOD = ".";//.字符
  	public static final String COLON = ":";//: 冒号字符
  	/** 节点配置构建与初始化 */
  	public static final String INITENV = "initEnv";
  	public static final String REMOTESTARTCMD = "remoteStartCmd";
	public static final String REMOTESTOPCMD = "remoteStopCmd";
	public static final String REMOTERESTARTCMD = "remoteRestartCmd";
	public static final String REMOTEGETPID = "remoteGetPid";
	public static final String SERVERCONFIG = "serverConfig";
	public static final String CONFIGITEM = "configItem";
	public static final String CONFIGVALUE = "configValue";
	public static final String RESULT = "result";
	/** 标识转换 */
  	public static final String OLDDCN = "oldDCN";
  	public static final String NEWDCN = "newDCN";
  	public static final String CODE = "code";
  	public static final String LOW = "low";//低频
	public static final String HIGH = "high";//高频
	
  	/** 系统常量 */
	public static final String IDRSCHANGE = "IDRSChange";//服务组
	public static final String CHANGEDCN = "changeDCN";//服务
	public static final String CHANGEDCNBYECIF = "changeDCNByECIF";
	public static final String CHANGEDCNBYIDCARD = "changeDCNByIDCard";
	public static final String CHANGEDCNBYMOBILE = "changeDCNByMobile";
	public static final String CHANGEDCNBYBANKACCOUNT = "changeDCNByBankAccount";
	public static final String CHANGEDCNBYBANKCARD = "changeDCNByBankCard";
	public static final String BATCHCHANGEDCN = "batchChangeDCN";
	public static final String BATCHCHANGEDCNBYECIF = "batchChangeDCNByECIF";
	public static final String BATCHCHANGEDCNBYIDCARD = "batchChangeDCNByIDCard";
	public static final String BATCHCHANGEDCNBYMOBILE = "batchChangeDCNByMobile";
	public static final String BATCHCHANGEDCNBYBANKACCOUNT = "batchChangeDCNByBankAccount";
	public static final String BATCHCHANGEDCNBYBANKCARD = "batchChangeDCNByBankCard";
	public static final String IDRSDESTROY = "IDRSDestroy";
	public static final String DESTROYDCN = "destroyDCN";
	public static final String DESTROYDCNBYECIF = "destroyDCNByECIF";
	public static final String DESTROYDCNBYIDCARD = "destroyDCNByIDCard";
	/**
	 * The field name keeps Mobile in mixed case, unlike its siblings, so references must be
	 * written as DESTROYDCNBYMobile exactly; the value follows the same pattern as the rest of the
	 * group.
	 */
	public static final String DESTROYDCNBYMobile = "destroyDCNByMobile";
	public static final String DESTROYDCNBYBANKACCOUNT = "destroyDCNByBankAccount";
	public static final String DESTROYDCNBYBANKCARD = "destroyDCNByBankCard";
	public static final String BATCHDESTROYDCN = "batchDestroyDCN";
	public static final String BATCHDESTROYDCNBYECIF = "batchDestroyDCNByECIF";
	public static final String BATCHDESTROYDCNBYIDCARD = "batchDestroyDCNByIDCard";
	public static final String BATCHDESTROYDCNBYMOBILE = "batchDestroyDCNByMobile";
	public static final String BATCHDESTROYDCNBYBANKACCOUNT = "batchDestroyDCNByBankAccount";
	public static final String BATCHDESTROYDCNBYBANKCARD = "batchDestroyDCNByBankCard";
	/**
	 * The maintain group has only two operations, which get and update the server config.
	 */
	public static final String IDRSMAINTAIN = "IDRSMaintain";
	public static final String GETSERVERCONFIG = "getServerConfig";
	public static final String UPDATESERVERCONFIG = "updateServerConfig";
	/**
	 * The manage group creates, reads, allocates, updates and deletes DCNs, with per-type variants
	 * for C, R and A, such as createDCNByCDCN, getCDCN and allocCDCN, plus a status change.
	 */
	public static final String IDRSMANAGE = "IDRSManage";
	public static final String CREATEDCN = "createDCN";
	public static final String CREATEDCNBYCDCN = "createDCNByCDCN";
	public static final String CREATEDCNBYRDCN = "createDCNByRDCN";
	public static final String CREATEDCNBYADCN = "createDCNByADCN";
	public static final String GETDCN = "getDCN";
	public static final String GETDCNBYTYPE = "getDCNByType";
	public static final String GETCDCN = "getCDCN";
	public static final String GETRDCN = "getRDCN";
	public static final String GETADCN = "getADCN";
	public static final String ALLOCDCNBYTYPE = "allocDCNByType";
	public static final String ALLOCCDCN = "allocCDCN";
	public static final String ALLOCRDCN = "allocRDCN";
	public static final String ALLOCADCN = "allocADCN";
	public static final String UPDATEDCN = "updateDCN";
	public static final String DELETEDCN = "deleteDCN";
	public static final String CHANGESTATUS = "changeStatus";
	/**
	 * The monitor group reads API call counts for low-frequency, high-frequency or specified APIs.
	 * The keys that follow carry an interface class, method name, parameter types, statistic info
	 * and API info, and the group also has getNodeRole.
	 */
	public static final String IDRSMONITOR = "IDRSMonitor";
	public static final String GETLOWAPICALLTIMES = "getLowApiCallTimes";
	public static final String APISIGNATURELIST = "APISignatureList";
	public static final String GETHIGHAPICALLTIMES = "getHighApiCallTimes";
	public static final String GETSPECIFIEDAPICALLTIMES = "getSpecifiedApiCallTimes";
	public static final String INTERFACECLASS = "interfaceClass";
	public static final String METHODNAME = "methodName";
	public static final String PARAMTYPES = "paramTypes";
	public static final String STATISTICINFO = "statisticInfo";
	public static final String GETSPECIFIEDHIGHAPICOLLECTION = "getSpecifiedHighApiCollection";
	public static final String APIINFO = "apiInfo";
	public static final String GETNODEROLE = "getNodeRole";
	public static final String IDRSQUERY = "IDRSQuery";
	public static final String QUERYDCN = "queryDCN";
	public static final String QUERYDCNBYECIF = "queryDCNByECIF";
	public static final String QUERYDCNBYIDCARD = "queryDCNByIDCard";
	public static final String QUERYDCNBYMOBILE = "queryDCNByMobile";
	public static final String QUERYDCNBYBANKACCOUNT = "queryDCNByBankAccount";
	public static final String QUERYDCNBYBANKCARD = "queryDCNByBankCard";
	public static final String BATCHQUERYDCN = "batchQueryDCN";
	public static final String BATCHQUERYDCNBYECIF = "batchQueryDCNByECIF";
	public static final String BATCHQUERYDCNBYIDCARD = "batchQueryDCNByIDCard";
	public static final String BATCHQUERYDCNBYMOBILE = "batchQueryDCNByMobile";
	public static final String BATCHQUERYDCNBYBANKACCOUNT = "batchQueryDCNByBankAccount";
	public static final String BATCHQUERYDCNBYBANKCARD = "batchQueryDCNByBankCard";
	public static final String IDRSREGISTRY = "IDRSRegistry";
	public static final String REGISTRYDCN = "registryDCN";
	public static final String REGISTRYDCNBYECIF = "registryDCNByECIF";
	public static final String REGISTRYDCNBYIDCARD = "registryDCNByIDCard";
	public static final String REGISTRYDCNBYMOBILE = "registryDCNByMobile";
	public static final String REGISTRYDCNBYBANKACCOUNT = "registryDCNByBankAccount";
	public static final String REGISTRYDCNBYBANKCARD = "registryDCNByBankCard";
	public static final String BATCHREGISTRYDCN = "batchRegistryDCN";
	public static final String BATCHREGISTRYDCNBYECIF = "batchRegistryDCNByECIF";
	public static final String BATCHREGISTRYDCNBYIDCARD = "batchRegistryDCNByIDCard";
	public static final String BATCHREGISTRYDCNBYMOBILE = "batchRegistryDCNByMobile";
	public static final String BATCHREGISTRYDCNBYBANKACCOUNT = "batchRegistryDCNByBankAccount";
	public static final String BATCHREGISTRYDCNBYBANKCARD = "batchRegistryDCNByBankCard";
}
