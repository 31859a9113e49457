/*
 * Holds one static JDBC pool config that initConfig sets and that every instance returns from
 * getDbPoolConfig, so initConfig must run before any instance is asked for it. No Redis config is
 * supplied.
 */
package cn.valbetor.edsp.component.rpc.common.config;

import cn.valbetor.edsp.component.rpc.common.exception.RpcException;

import com.hfbank.core.framework.cache.redis.config.JedisConfig;
import com.hfbank.mq.core.extension.SpiMeta;
import com.hfbank.mq.core.jdbc.config.DBPoolConfig;
import com.hfbank.mq.support.config.AbstractSupportConfig;
import com.hfbank.mq.support.config.DefaultJdbcConfig;

/**
 * mq配置类通过spi配置，new对象的时候直接赋值通过控制台的配置构造jdbc连接池
 *
 */
@SpiMeta(name = "DefaultExtensionConfig")
public class DefaultMqConfig extends AbstractSupportConfig {

    /**
     * mq配置的jdbc
     */
    public static DefaultJdbcConfig jdbcConfig;

    public DefaultMqConfig() {
        super();
        this.startConfig();
    }

    @Override
    public DBPoolConfig getDbPoolConfig() {
        // A null here means initConfig was never called or was given null, and the MQ protocol
        // cannot proceed without a pool.
        if (jdbcConfig != null) {
            return jdbcConfig;
        }
        throw new RpcException("未初始化JdbcConfig！，无法使用Mq通讯协议");
    }

    @Override
    public JedisConfig getJedisConfig() {
        return null;
    }

    public static void initConfig(DefaultJdbcConfig jdbcconfig) {
        if (jdbcconfig != null) {
            // Zero counts as unset and is replaced with a default, e.g. maxActive 0 becomes 50;
            // non-zero values are kept.
            if(jdbcconfig.getMaxActive()==0){
                jdbcconfig.setMaxActive(50);
            }
            if(jdbcconfig.getInitialSize()==0){
                jdbcconfig.setInitialSize(30);
            }
            if(jdbcconfig.getMinIdle()==0){
                jdbcconfig.setMinIdle(5);
            }         
        }
        jdbcConfig = jdbcconfig;
    }
}
