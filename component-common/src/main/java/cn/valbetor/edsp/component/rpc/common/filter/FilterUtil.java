/*
 * Holds one process-wide raw FilterChain: init builds it once from the SPI filters, and later init
 * calls, even with another ignore list, leave it unchanged. getFilters throws until init has run,
 * and construction failures are rethrown as RuntimeException carrying the original exception's
 * text.
 */
package cn.valbetor.edsp.component.rpc.common.filter;

public class FilterUtil {
    /**
     * 这里用原生类,IFilter类的所有实现类，无法判定是RPCRequest/RPCResponse
     * 还是BootRegRequest/BootRegResponse
     */
    private static  FilterChain filters;

    /**
     * 初始化filters链路
     */
    public static void init() {
        if (filters == null) {
            try {
                filters = new FilterChain();
            } catch (Exception e) {
                throw new RuntimeException("初始化filters链路失败，" + e);
            }
        }
    }

    /**
     * 初始化filters链路
     * @param ignoreFilterIds 排除的过滤Id
     */
    public static void init(final String ignoreFilterIds) {
        if (filters == null) {
            try {
                filters = new FilterChain(ignoreFilterIds);
            } catch (Exception e) {
                throw new RuntimeException("初始化filters链路失败，" + e);
            }
        }
    }

    public static FilterChain getFilters() {
        if (filters == null) {
            throw new RuntimeException("filter链路未初始化，请先调用init()方法");
        }
        return filters;
    }
}
