/*
 * Mutable request carrying an id, a string header map, an arbitrary payload and its creation time.
 */
package cn.valbetor.edsp.component.rpc.common.module;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * RPC请求：请求头和请求数据
 * <br>
 * 每个新请求带有一个进程内唯一的id，解码得到的请求由setId换成对端的id。
 */
public class RPCRequest {

    /**
     * Shared by all requests in the process; incrementAndGet makes the first id 1, so the
     * generator never hands out 0.
     */
    private static final AtomicLong ID_GENERATOR = new AtomicLong(0);

    private long id = ID_GENERATOR.incrementAndGet();

    /**
     * getHeader returns this live map, so a caller's changes to it go straight into the request.
     */
    private Map<String, String> header = new HashMap<String, String>();

    private Object data;

    private final long start = System.currentTimeMillis();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public String getHeader(String name) {
        return header.get(name);
    }

    /**
     * 替换全部请求头，null 时为空
     */
    public void setHeader(Map<String, String> header) {
        // The given map is copied, so later changes to the caller's map do not reach the request.
        this.header = header == null ? new HashMap<String, String>() : new HashMap<String, String>(header);
    }

    public void addHeader(String name, String value) {
        header.put(name, value);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * 请求创建的时间（毫秒）
     */
    public long getStart() {
        return start;
    }
}
