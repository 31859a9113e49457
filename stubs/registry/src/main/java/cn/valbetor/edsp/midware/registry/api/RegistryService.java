package cn.valbetor.edsp.midware.registry.api;

import cn.valbetor.edsp.midware.base.model.URL;

import java.util.List;

/**
 * Stand-in for the registry module's registry. A URL is filed under its service (path) and its
 * category parameter (providers when absent; consumers, configurators, routers).
 */
public interface RegistryService {

	void register(URL url);

	void unregister(URL url);

	/**
	 * The listener is told the matching URLs at once and again on every change.
	 */
	void subscribe(URL url, NotifyListener listener);

	void unsubscribe(URL url, NotifyListener listener);

	/**
	 * The URLs registered now that match url.
	 */
	List<URL> lookup(URL url);

	void destroy();
}
