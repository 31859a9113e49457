package cn.valbetor.edsp.midware.drs.api.impl;

import cn.valbetor.edsp.midware.drs.common.DRSException;
import cn.valbetor.edsp.midware.drs.common.DRSLoggerFactory;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * Reads its settings from drs.properties, found through the context class loader.
 */
public class DefaultDRSClient extends AbstractDRSClient {


	private static final Logger logger = DRSLoggerFactory.getLogger(DefaultDRSClient.class);

	private volatile Map<String, String> configs;
	
	@Override
	public Map<String, String> getDRSClientConfig() {

		// Loaded once, by the first call that succeeds; the map is kept only once filled, so a
		// failed load is tried again. Later calls return the same map, so changes to
		// drs.properties after that are not picked up.
		if (null == configs) {
			Map<String, String> loaded = new ConcurrentHashMap<String, String>();
			logger.info("加载DRS配置文件");
			Properties pro = loadConfigFile();
			for (Iterator<Object> iterator = pro.keySet().iterator(); iterator.hasNext();) {
				String element = iterator.next().toString();
				loaded.put(element, pro.getProperty(element));
			}
			configs = loaded;
		}
		return configs;
	}

	// 加载drs的配置文件
	private Properties loadConfigFile() {
		String fileName = "drs.properties";

		// If this system property is set, it is used as a resource folder for the file name. For
		// example, "conf" gives "conf/drs.properties" on Unix. The file is still looked up on the
		// classpath, not on the file system.
		String drsConfigPath = System.getProperty("main/resources");
		if (drsConfigPath != null) {
			fileName = drsConfigPath + File.separator + fileName;
		}
		try {
			InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
			if (is == null) {
				throw new DRSException("drs配置文件[" + fileName + "]不存在！");
			}
			Properties dpro = new Properties();
			try {
				dpro.load(is);
			} finally {
				is.close();
			}
			return dpro;
		} catch (Exception e) {
			throw new DRSException("drs加载配置文件[" + fileName + "]出错", e);
		}
	}

}
