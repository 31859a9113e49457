/*
 * Looks up a filter chain extension by name, such as "oneway" or "twoway", and throws a
 * RuntimeException when none is returned.
 */
package cn.valbetor.edsp.component.base.utils;

import cn.valbetor.edsp.component.base.core.ExtensionLoader;
import cn.valbetor.edsp.component.base.filter.IFilterChain;

public class FilterChainUtils {
	
	public static IFilterChain getIFilterChain(String name){
		IFilterChain<?,?> filterChain = ExtensionLoader.getExtensionLoader(IFilterChain.class).getExtension(name);
		if(null == filterChain){
			throw new RuntimeException("filter chain not found");
		}
		return filterChain;
	}

}
