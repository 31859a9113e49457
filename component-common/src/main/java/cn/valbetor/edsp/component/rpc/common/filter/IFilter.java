package cn.valbetor.edsp.component.rpc.common.filter;

import cn.valbetor.edsp.component.base.core.Scope;
import cn.valbetor.edsp.component.base.core.Spi;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 过滤器接口
 */
@Spi(scope= Scope.SINGLETON)
public interface IFilter<REQ,RES> {

    public String getFilterId();
    /**
     * 一些动态处理的逻辑
     */
    void ref(Object ref)throws Exception;
    /**
     * 初始化的一些逻辑
     */
    void init()throws Exception;

    /**
     * 检查是否执行当前过滤器
     */
    boolean check(REQ req, RES res, Object... args)throws Exception;

    /**
     * 过滤器执行链
     * @param key 过滤器链类型
     * @param no 执行到了第几个过滤器
     * @param req 请求对象
     * @param res 响应
     * @param filterChain 过滤器链
     * @throws Throwable 一般通用用throws处理
     */
    public boolean doFilterChain(String key,AtomicInteger no,REQ req, RES res, FilterChain<REQ,RES> filterChain,Object... args)throws Throwable;

    /**
     * 当前执行前置逻辑
     * @param req
     * @param res
     * @throws Throwable
     */
    public boolean doBefore(REQ req, RES res,Object... args)throws Throwable;

    /**
     * 当前结束执行后的逻辑
     * @param req
     * @param res
     * @throws Throwable
     */
    void doAfter(REQ req, RES res,Object... args)throws Throwable;

    void destroy()throws Exception;

}
