/*
 * Returns a fresh MqRpcReferer for each URL passed in, with nothing cached between calls.
 */
package cn.valbetor.edsp.component.rpc.referer.mqRef;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.referer.RefererFactory;
import cn.valbetor.edsp.midware.base.model.URL;

public class MqRefererFactory implements RefererFactory{
	
	@Override
	public Referer createReferer(URL url) {
		return new MqRpcReferer(url);
	}

}
