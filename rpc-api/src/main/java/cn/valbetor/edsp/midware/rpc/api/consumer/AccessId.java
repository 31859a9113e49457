/*
 * Holds three lookup coordinates that are fixed at construction, since there are no setters. The
 * constructor accepts null or blank values, and the invoker rejects them only when a call is made.
 */
package cn.valbetor.edsp.midware.rpc.api.consumer;

/**
 * 服务标识：服务号、分组和版本，"*" 表示任意分组或版本
 */
public class AccessId
{

    private String serviceId;

    private String group;

    private String version;

    public AccessId(String serviceId, String group, String version)
    {
        this.serviceId = serviceId;
        this.group = group;
        this.version = version;
    }

    public String getServiceId()
    {
        return serviceId;
    }

    public String getGroup()
    {
        return group;
    }

    public String getVersion()
    {
        return version;
    }
}
