/*
 * Base filter with no-op lifecycle hooks whose check always accepts; its doFilterChain runs
 * doBefore, continues the shared chain only when doBefore returned true, and then calls doAfter,
 * leaving getFilterId and doBefore to subclasses.
 */
package cn.valbetor.edsp.component.rpc.common.filter;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class Filter<REQ,RES> implements IFilter<REQ,RES>{
    @Override
    public void ref(Object ref) throws Exception {

    }

    @Override
    public void init() throws Exception {

    }

    @Override
    public boolean check(REQ req, RES res, Object... args) throws Exception {
        return true;
    }

    @Override
    public boolean doFilterChain(String key, AtomicInteger no,REQ req, RES res, FilterChain<REQ, RES> filterChain, Object... args) throws Throwable {
        boolean proceed=true;
        try{
            proceed=doBefore(req, res, args);
            if(!proceed){
                return proceed;
            }
            return filterChain.doFilterChain(key,no,req, res, args);
        }finally {
            doAfter(req, res, args);
        }
    }

    @Override
    public void doAfter(REQ req, RES res, Object... args) throws Throwable {

    }

    @Override
    public void destroy() throws Exception {

    }
}
