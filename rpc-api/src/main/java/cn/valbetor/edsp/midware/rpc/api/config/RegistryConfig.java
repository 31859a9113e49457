/*
 * Wraps a registry URL, giving each instance a process-wide sequence id and copying the URL's
 * protocol and backup address into fields that the setters can later change.
 */
package cn.valbetor.edsp.midware.rpc.api.config;

import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.config.api.AbstractRegistryConfig;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * ClassName:RegistryConfig Funtion:注册中心配置类
 */
public class RegistryConfig extends AbstractRegistryConfig {
    /**
     * Shared by all instances; getAndIncrement gives the first config "0", the next "1", and so
     * on, with no repeats across threads.
     */
    private static AtomicInteger nextRegId  = new AtomicInteger(0);

    private String               regId;
    private String               regProtocol;
    private String               address;

    public RegistryConfig(URL url) {
        super(url);
        // A null URL ends construction with RpcException before any field is read.
        if (url == null) {
            throw new RpcException("Initialization Exception:registryUrl = null！");
        }
        this.regId = String.valueOf(nextRegId.getAndIncrement());
        this.regProtocol = url.getProtocol();
        this.address = url.getBackupAddress();
    }

    public String getRegId() {
        return regId;
    }

    public String getRegProtocol() {
        return regProtocol;
    }

    public void setRegProtocol(String regProtocol) {
        this.regProtocol = regProtocol;
    }

    public String getAddress() {
        return address;
    }

    // 注册中心地址
    public void setAddress(String address) {
        this.address = address;
    }
}
