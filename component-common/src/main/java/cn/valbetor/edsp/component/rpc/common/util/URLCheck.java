/*
 * Holds the request-to-URL check, which accepts any request and URL pair.
 */
package cn.valbetor.edsp.component.rpc.common.util;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;

public class URLCheck {

	/**
	 * 校验request与URL是否吻合，目前不做任何校验，始终返回true
	 * @param request
	 * @param url
	 * @return
	 */
	public static boolean check(RPCRequest request, URL url){
		return true;
	}
}
