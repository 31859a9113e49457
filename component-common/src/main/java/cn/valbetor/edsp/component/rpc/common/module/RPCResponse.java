/*
 * Response that refers back to its request through requestId and carries headers, a payload and an
 * end time; the no-argument constructor leaves requestId at 0.
 */
package cn.valbetor.edsp.component.rpc.common.module;

import java.util.HashMap;
import java.util.Map;

/**
 * RPC响应：对应请求的id、响应头和响应数据
 */
public class RPCResponse {

    private long requestId;

    private Map<String, String> header = new HashMap<String, String>();

    private Object data;

    /**
     * Stays 0 until setEnd is called, because the class itself never assigns it.
     */
    private long end;

    public RPCResponse() {
    }

    public RPCResponse(long requestId) {
        this.requestId = requestId;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public String getHeader(String name) {
        return header.get(name);
    }

    /**
     * 替换全部响应头，null 时为空
     */
    public void setHeader(Map<String, String> header) {
        // The argument is copied, so the response never shares a header map with the caller; null
        // gives an empty map.
        this.header = header == null ? new HashMap<String, String>() : new HashMap<String, String>(header);
    }

    /**
     * Same as setHeader(Map); both replace all headers at once.
     */
    public void setHeaders(Map<String, String> headers) {
        setHeader(headers);
    }

    /**
     * Same effect as addHeader: puts one entry and replaces any earlier value stored under that
     * name.
     */
    public void setHeader(String name, String value) {
        header.put(name, value);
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
     * 响应完成的时间（毫秒）
     */
    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
