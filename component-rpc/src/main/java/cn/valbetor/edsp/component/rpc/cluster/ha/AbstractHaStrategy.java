/*
 * Holds the service URL that concrete high-availability strategies read their settings from, so
 * setUrl must run before a subclass calls getUrl.
 */
package cn.valbetor.edsp.component.rpc.cluster.ha;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.rpc.cluster.HaStrategy;

public abstract class AbstractHaStrategy implements HaStrategy{
	
	private URL url;
	
	/**
	 * 设置服务url
	 * 
	 * @param url
	 */
	@Override
	public void setUrl(URL url) {
		this.url = url;
	}
	
	
	public URL getUrl() {
		return this.url;
	}

}
