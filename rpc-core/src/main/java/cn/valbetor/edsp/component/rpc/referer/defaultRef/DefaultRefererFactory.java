/*
 * Builds a DefaultRpcReferer for the given URL; each call returns a new instance bound to that
 * URL.
 */
package cn.valbetor.edsp.component.rpc.referer.defaultRef;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.referer.RefererFactory;
import cn.valbetor.edsp.midware.base.model.URL;

public class DefaultRefererFactory implements RefererFactory{

	@Override
	public Referer createReferer(URL url) {
		
		return new DefaultRpcReferer(url);
	}

}
