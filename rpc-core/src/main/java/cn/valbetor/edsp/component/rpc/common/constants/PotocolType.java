/*
 * Names two protocol constants, each carrying the lowercase protocol string that getValue returns.
 */
package cn.valbetor.edsp.component.rpc.common.constants;

/**
 * 服务协议类型，value 为 URL 中的协议名
 */
public enum PotocolType {

    EDSP("edsp"),
    HTTP("http");

    private String value;

    PotocolType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
