/*
 * Groups filter extensions by their activation keys and runs one group either first to last or
 * last to first. The constructor loads the filters returned by the extension loader into a map
 * keyed by group name. Subclasses implement doFilterChain by choosing groups and a direction, and
 * getFilter finds instances by exact class. One lock is shared by lookups and by every filter
 * execution, so filters on one chain instance run one at a time.
 */
package cn.valbetor.edsp.component.base.filter;

import cn.valbetor.edsp.component.base.core.Activation;
import cn.valbetor.edsp.component.base.core.ExtensionLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 抽象过滤器链
 * 
 */
public abstract class AbstractFilterChain<IN, OUT> implements
		IFilterChain<IN, OUT> {
	/**
	 * 默认过滤器组名
	 */
	protected static final String DEFAULT_GROUP = "";
	/**
	 * 过滤器列表Map，按组名分组，每个组名下有多个过滤器
	 */
	protected Map<String, List<IFilter<IN, OUT>>> filters;

	/**
	 * Reentrant, so a filter that calls getFilter on the same chain from its own thread does not
	 * block itself.
	 */
	private ReentrantLock lock = new ReentrantLock();

	/**
	 * 构造方法加载Filter
	 * 
	 */
	public AbstractFilterChain() {
		filters = new ConcurrentHashMap<String, List<IFilter<IN, OUT>>>();
		loadFilters();
	}


	@SuppressWarnings("unchecked")
	@Override
	public <T> T getFilter(Class<T> filterType) {
		
		String group = DEFAULT_GROUP;
		Activation activation = filterType.getAnnotation(Activation.class);
		if (null != activation && null != activation.key()
				&& activation.key().length > 0) {
			// Only the first key selects the group, so a filter with keys {"forward","reverse"} is
			// found under "forward"; the default key {""} yields the default group.
			group = activation.key()[0];
		}
		
		this.lock.lock();
		try {
			List<IFilter<IN, OUT>> groupFilters = filters.get(group);
			if (null == groupFilters) {
				return null;
			}
			for (IFilter<IN, OUT> filter : groupFilters) {
				// Uses exact class equality, so passing a subclass or interface type finds
				// nothing.
				if (filter.getClass().equals(filterType)) {
					return (T) filter;
				}
			}
		} finally {
			lock.unlock();
		}
		
		return null;
	}


	/**
	 * 顺向遍历过滤器链
	 * 
	 * @param group
	 *            过滤器链
	 * @param input
	 * @param output
	 * @param args
	 */
	protected void forwardFilterChain(String group, IN input, OUT output,
			Object... args) {
		List<IFilter<IN, OUT>> groupFilters = filters.get(group);
		if (null == groupFilters) {
			return;
		}
		int size = groupFilters.size();
		for (int i = 0; i < size; i++) {
			// A false handle result stops the walk; a false check only skips that one filter.
			if (!this.execFilter(groupFilters.get(i), input, output, args)) {
				break;
			}
		}
	}

	/**
	 * 逆向遍历过滤器链
	 * 
	 * @param group
	 *            过滤器链
	 * @param input
	 * @param output
	 * @param args
	 */
	protected void reverseFilterChain(String group, IN input, OUT output,
			Object... args) {
		List<IFilter<IN, OUT>> groupFilters = filters.get(group);
		if (null == groupFilters) {
			return;
		}
		int size = groupFilters.size();
		for (int i = size - 1; 0 <= i; i--) {
			if (!this.execFilter(groupFilters.get(i), input, output, args)) {
				break;
			}
		}
	}

	private void loadFilters() {
		
				
		List<IFilter> list = ExtensionLoader.getExtensionLoader(IFilter.class)
				.getExtensions(null);
		
		Set<String> groups = null;
		Activation activation = null;
		List<IFilter<IN, OUT>> filtersList = null;
		for (IFilter filter : list) {

			// A set drops duplicate keys, so a filter is added at most once per group.
			groups = new HashSet<String>();
			activation = filter.getClass().getAnnotation(Activation.class);
			if (null == activation || null == activation.key()
					|| activation.key().length == 0) {
				groups.add(DEFAULT_GROUP);
			} else {
				for (String key : activation.key()) {
					groups.add(key);
				}
			}
			for (String group : groups) {
				filtersList = filters.get(group);
				if (null == filtersList) {
					filtersList = new ArrayList<IFilter<IN, OUT>>();
					filters.put(group, filtersList);
				}
				filtersList.add(filter);
			}
		}
	}

	private boolean execFilter(final IFilter<IN, OUT> filter, final IN input,
			final OUT output, final Object... args) {
		// proceed stays true when check fails or the filter throws, so the chain goes on after
		// exception has been called.
		boolean proceed = true;

		this.lock.lock();
		try {
			if (filter.check(input, output, args)) {
				proceed = filter.handle(input, output, args);
			}
		} catch (Exception e) {
			filter.exception(input, output, e, args);
		}finally{
			lock.unlock();
		}


		return proceed;
	}

}
