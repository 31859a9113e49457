/*
 * Builds provider-side and consumer-side interception chains around an Invoker or a Referer. Both
 * entry points load the registered Filter extensions and keep those whose @Activation keys contain
 * the side's group and whose id is not listed in the URL's rmFilters parameter. They sort what
 * remains with ActivationComparator, then wrap the target from the last filter inward. Each
 * wrapper's call goes through its filter to the next wrapper, while every other method delegates
 * straight to the original target.
 */
package cn.valbetor.edsp.component.rpc.filter;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.common.annotation.Activation;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.ActivationComparator;
import cn.valbetor.edsp.component.rpc.invoker.api.Invoker;
import cn.valbetor.edsp.component.rpc.rpcx.IProcess;
import cn.valbetor.edsp.microcore.util.ExtensionUtil;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FilterManager {

    public static Invoker buildInvokerChain(final Invoker invoker) {

        List<Filter> filters = ExtensionUtil.getAdditionalExtensionImpl("rpc-core.filter");
        // Provider chains are used when exporting, and only filters whose @Activation key includes
        // "provider" survive.
        filters = selectFilter("provider", filters, invoker.getUrl());

        return buildInvokerChainDefault(invoker, filters);
    }

    public static Referer buildRefererChain(final Referer referer) {

        List<Filter> filters = ExtensionUtil.getAdditionalExtensionImpl("rpc-core.filter");
        // Consumer chains use the "consumer" group, so a filter keyed for only one side never
        // appears on the other.
        filters = selectFilter("consumer", filters, referer.getUrl());

        return buildRefererChainDefault(referer, filters);
    }

    /**
     * 默认顺序
     *
     * @param referer
     * @param filters
     */
    protected static Referer buildRefererChainDefault(final Referer referer, List<Filter> filters) {
        Referer last = referer;
        if(filters.size() > 0) {
            int length = filters.size();
            // Walking backwards makes filters.get(0) the outermost wrapper. For [A, B], call
            // enters A, whose next is the B wrapper, whose next is the original referer, so call
            // order equals list order.
            for (int i = (length - 1); i >= 0; i--) {
                final Filter filter = filters.get(i);
                // Copied into a final local so each anonymous wrapper captures its own successor
                // rather than the later value of last.
                final Referer next = last;
                last = new Referer() {
                    @Override
                    public URL getOriginUrl() {
                        // Metadata and lifecycle calls bypass the chain and go to the original
                        // referer, so refreshing or destroying any wrapper acts on the same
                        // target.
                        return referer.getOriginUrl();
                    }

                    @Override
                    public void refresh(Map<String, String> conf) {
                        referer.refresh(conf);
                    }

                    @Override
                    public RPCResponse call(RPCRequest request, Map conf) throws Exception {
                        // Only call is intercepted; the filter alone decides whether next is
                        // reached.
                        return filter.invoke(next, request, conf);
                    }

                    @Override
                    public void destroy() {
                        referer.destroy();
                    }

                    @Override
                    public boolean isAvailable() {
                        return referer.isAvailable();
                    }

                    @Override
                    public URL getUrl() {return referer.getUrl();}
                };
            }
        }

        // With no filters, the original referer is returned unwrapped.
        return last;
    }

    protected static Invoker buildInvokerChainDefault(final Invoker invoker, List<Filter> filters) {
        Invoker last = invoker;

        if(filters.size() > 0) {
            int length = filters.size();
            // Same construction as the referer chain: reverse iteration puts the first sorted
            // filter outermost, and everything except call goes to the original invoker.
            for (int i = (length - 1); i >= 0; i--) {
                final Filter filter = filters.get(i);
                final Invoker next = last;
                last = new Invoker() {
                    @Override
                    public IProcess getHandler() {
                        return invoker.getHandler();
                    }

                    @Override
                    public RPCResponse call(RPCRequest request, Map conf) throws Exception {
                        return filter.invoke(next, request, conf);
                    }

                    @Override
                    public void destroy() {
                        invoker.destroy();
                    }

                    @Override
                    public boolean isAvailable() {
                        return invoker.isAvailable();
                    }

                    @Override
                    public URL getUrl() {
                        return invoker.getUrl();
                    }
                };
            }
        }

        return last;
    }

    /**
     * Removes entries from the given list through its iterator and returns that same list after
     * sorting it.
     */
    private static List<Filter> selectFilter(String group, List<Filter> filters, URL url) {

        String rmFiltersStrs = url.getParameter("rmFilters", "");
        // Example: rmFilters=ClientExceptionFilter,Foo yields two ids, and any filter whose
        // getFilterId returns either is dropped before its group is checked.
        String[] rmFilters = rmFiltersStrs.split(",");
        List rmFiltersList = Arrays.asList(rmFilters);

        Iterator<Filter> it = filters.iterator();
        while(it.hasNext()) {
            Filter filter = it.next();

            if(rmFiltersList.contains(filter.getFilterId())) {
                it.remove();
                continue;
            }

            Activation activation = filter.getClass().getAnnotation(Activation.class);
            // key is an array, so one filter can join both chains by listing both "provider" and
            // "consumer".
            String[] groupArray = activation.key();
            if(!Arrays.asList(groupArray).contains(group)) {
                it.remove();
            }
        }

        // Sorting happens after removal, and the resulting order becomes the call order fixed by
        // the chain builders.
        Collections.sort(filters, new ActivationComparator());
        return filters;
    }

}
