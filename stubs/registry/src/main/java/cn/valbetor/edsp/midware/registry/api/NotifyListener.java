package cn.valbetor.edsp.midware.registry.api;

import cn.valbetor.edsp.midware.base.model.URL;

import java.util.List;

/**
 * Stand-in for the registry module's listener: told the URLs now registered under a subscription.
 */
public interface NotifyListener {

	/**
	 * urls holds every URL that matches the subscription, or one empty:// URL when none does.
	 */
	void notify(List<URL> urls);
}
