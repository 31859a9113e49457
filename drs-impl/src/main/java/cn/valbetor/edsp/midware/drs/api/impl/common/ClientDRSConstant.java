/*
 * Holds client-side configuration names and separators, extending the constants inherited from
 * DRSConstant.
 */
package cn.valbetor.edsp.midware.drs.api.impl.common;

import cn.valbetor.edsp.midware.drs.common.DRSConstant;

/**
 * DRS-UTILS客户端常量类
 */
public class ClientDRSConstant extends DRSConstant {

    public static final String DRS_CONF_NAME = "drs.properties";
    /**
     * drs配置文件路径
     */
    public static final String DRS_CONF_PATH = "main/resources";

    public static final String REDIS_NODES = "redis.nodes";

    public static final String COLON = ":";

    public static final String NODES_COLON = ",";
}
