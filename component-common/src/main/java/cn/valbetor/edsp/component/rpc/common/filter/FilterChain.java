/*
 * Groups SPI-loaded filters by the keys of their Activation annotation and runs one group at a
 * time as a recursive chain. The constructor scans once; filters maps each group key to a map from
 * position number to filter, so each group is an ordered list indexed from 0. doFilterChain takes
 * the filter at the counter no, increments it and hands itself to that filter, which calls back to
 * reach the next one; a filter returning false or not calling back ends the group. chainPRPE
 * composes the PRE, ROUTE, ERROR and POST groups into one request lifecycle.
 */
package cn.valbetor.edsp.component.rpc.common.filter;

import cn.valbetor.edsp.component.base.core.Activation;
import cn.valbetor.edsp.component.base.core.ExtensionLoader;
import cn.valbetor.edsp.component.base.utils.LogUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

/**
 * 过滤器链
 */
public class FilterChain<REQ,RES> {
    private final static Logger bootLog= LogUtils.getBootLogger();
    /**
     * 前置过滤器
     */
    public final static String PRE="PRE";
    /**
     * 路由过滤器
     */
    public final static String ROUTE="ROUTE";
    /**
     * 后置过滤器
     */
    public final static String POST="POST";
    /**
     * 异常时候的过滤器
     */
    public final static String ERROR="ERROR";

    /**
     * 服务提供方的过滤器
     */
    public final static String PROVIDER="provider";
    /**
     * 服务消费方的过滤器
     */
    public final static String CONSUMER="consumer";
    /**
     * 默认的过滤组
     */
    public final static String DEFAULT_GROUP="";

    /**
     * 存放过滤器以及添加到链时候的no
     */
    private volatile Map<String,Map<Integer,IFilter<REQ,RES>>> filters=new ConcurrentHashMap<>();

    /**
     * 创建过滤器链
     */
    public FilterChain(){
        scanerFilter(null);
    }

    /**
     * 创建过滤器链
     * @param ignoreFilterIds 排除的过滤Id
     */
    public FilterChain(String ignoreFilterIds){
        scanerFilter(ignoreFilterIds);
    }

    /**
     * 扫描器获取所配置的过滤器
     */
    public void scanerFilter(final String ignoreFilterIds){
        bootLog.info("开始加载并初始化过滤器...");
        // The set stays null when no ignore list is given, which turns off the id check below; an
        // empty string gives an empty set, which ignores nothing.
        Set<String> ignoreFilterIdsSet=null;
        if(null!=ignoreFilterIds) {
            ignoreFilterIdsSet = new HashSet<>();
            if(ignoreFilterIds.length()>0) {
                // Ids are split on commas without trimming, so "a, b" ignores "a" and " b".
                ignoreFilterIdsSet.addAll(Arrays.asList(ignoreFilterIds.split(",")));
            }
        }
        List<IFilter> list= ExtensionLoader.getExtensionLoader(IFilter.class).getExtensions("");
        for(IFilter<REQ,RES> filter:list){
            // A filter whose id is null is never ignored.
            if(null!=ignoreFilterIdsSet && filter.getFilterId()!=null && ignoreFilterIdsSet.contains(filter.getFilterId())){
                continue;
            }
            Set<String> groupSet=new HashSet<>();
            Activation activation=filter.getClass().getAnnotation(Activation.class);
            // A filter with no Activation or an empty key array joins the default group; a null or
            // empty key inside the array also maps to it, so keys {"", "PRE"} register the filter
            // in both the default and PRE groups.
            if(null!=activation && null!=activation.key() && activation.key().length!=0){
                for (String key : activation.key()) {
                    if (key==null || key.length()==0) {
                        groupSet.add(DEFAULT_GROUP);
                    }else{
                        groupSet.add(key);
                    }
                }
            }else{
                groupSet.add(DEFAULT_GROUP);
            }
            AtomicInteger no=new AtomicInteger(0);
            for(String key:groupSet){
                Map<Integer,IFilter<REQ,RES>> map=filters.get(key);
                if(null==map) {
                    filters.put(key, map = new ConcurrentHashMap<>());
                    no.set(0);
                }else{
                    // The new number is one above the largest in the group, so numbers stay
                    // contiguous from 0; for example a group holding 0 and 1 gets the new filter
                    // at 2. doFilterChain relies on this because it stops when the counter equals
                    // the group size.
                    no.set(Collections.max(map.keySet())+1);
                }
                bootLog.info("扫描到过滤器[{}]",filter);
                // Filters are numbered in the order getExtensions returns them, which is the order
                // the chain runs them.
                map.put(no.getAndIncrement(),filter);
            }
        }
        bootLog.info("过滤器加载并初始化成功!!!");
    }

    /**
     * Looks only in the group named by the class's first Activation key, or the default group, and
     * matches by class name, returning the first instance found or null; a filter registered only
     * under a later key is not found here.
     */
    public <T> T  getFilter(Class<T> filterClazz){
        String key;
        Activation activation=filterClazz.getAnnotation(Activation.class);
        if(null!=activation && null!=activation.key() && activation.key().length!=0){
            key=activation.key()[0];
        }else{
            key=DEFAULT_GROUP;
        }
        Map<Integer,IFilter<REQ,RES>> map =filters.get(key);
        if(map==null){
            return null;
        }
        Iterator<Map.Entry<Integer, IFilter<REQ, RES>>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<Integer, IFilter<REQ, RES>> entry = iterator.next();
            if(filterClazz.getName().equals(entry.getValue().getClass().getName())){
                return (T) entry.getValue();
            }
        }
        return null;
    }

    /**
     * 执行fiter链
     * @param req 请求对象
     * @param res 响应
     * @throws Throwable 一般通用用throws处理
     */
    public void chainPRPE(REQ req,RES res,Object... args)throws Throwable{
        // Any throwable from PRE or ROUTE goes to the ERROR group and is not rethrown; ERROR
        // filters receive a two-element args array holding the throwable and the original args
        // array. POST runs in every case, and exceptions from ERROR or POST do propagate.
        try{
            //执行前置
            if(!filterChain(FilterChain.PRE,req,res,args)){
                // When PRE returns false, ROUTE is skipped but the finally still runs POST.
                return;
            }
            //执行路由
            filterChain(FilterChain.ROUTE,req,res,args);
        }catch (Throwable throwable){
            //出现异常走，异常处理的逻辑
            filterChain(FilterChain.ERROR,req,res,throwable,args);
        }finally {
            //执行后续
            filterChain(FilterChain.POST,req,res,args);
        }
    }
    /**
     * Each of these three returns false if a filter stopped its group, and true otherwise,
     * including when the group is empty or absent.
     */
    public boolean chainProvider(REQ req,RES res,Object... args)throws Throwable{
        return filterChain(FilterChain.PROVIDER,req,res,args);
    }
    public boolean chainConsumer(REQ req,RES res,Object... args)throws Throwable{
        return filterChain(FilterChain.CONSUMER,req,res,args);
    }
    public boolean chainDEF(REQ req,RES res,Object... args)throws Throwable{
        return filterChain(FilterChain.DEFAULT_GROUP,req,res,args);
    }

    /**
     * 执行对应类型过滤主链器
     * @param key 过滤器链类型
     * @param req 请求对象
     * @param res 响应
     * @throws Throwable 一般通用用throws处理
     */
    public boolean filterChain(String key,REQ req, RES res,Object... args)throws Throwable {
        // Each run starts its own counter at 0, so concurrent runs on the shared chain keep
        // separate positions.
        return doFilterChain(key,new AtomicInteger(0),req,res,args);
    }

    /**
     * 执行过滤器门链
     * @param key 过滤器链类型
     * @param no 执行到了第几个过滤器
     * @param req 请求对象
     * @param res 响应
     * @throws Throwable 一般通用用throws处理
     */
    public boolean doFilterChain(String key, AtomicInteger no,REQ req, RES res,Object... args)throws Throwable{
        Map<Integer, IFilter<REQ, RES>> filterGroup=filters.get(key);
        // Ends with true when the group is missing or empty or every position has been used; with
        // three filters the recursion stops when no reaches 3.
        if(filterGroup!=null && !filterGroup.isEmpty() && no.get()!=filterGroup.size()){
            //取得当前过滤器，并自增
            IFilter<REQ,RES> filter=filterGroup.get(no.getAndIncrement());
            // A filter whose check fails is skipped by recursing directly, without its doBefore or
            // doAfter.
            if(filter.check(req,res,args)) {
                return filter.doFilterChain(key, no, req, res, this, args);
            }else{
                //不适用的过滤器跳过，继续执行后面的过滤器
                return doFilterChain(key, no, req, res, args);
            }
        }
        return true;
    }

}
