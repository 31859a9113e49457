package cn.valbetor.edsp.midware.base.model;

/**
 * URL中线程池相关参数的名称和默认值
 */
public enum URLParamType {

    thread_name("threadName", "edsp-thread"),
    thread_min("minThread", 20),
    thread_max("maxThread", 200),
    /**
     * 0 hands tasks straight to a thread, a negative value gives an unbounded queue, a positive
     * value bounds the queue.
     */
    thread_queues("queues", 0),
    thread_alive("alive", 60000);

    private String name;
    private String value;
    private int intValue;

    URLParamType(String name, String value) {
        this.name = name;
        this.value = value;
    }

    URLParamType(String name, int intValue) {
        this.name = name;
        this.value = String.valueOf(intValue);
        this.intValue = intValue;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getIntValue() {
        return intValue;
    }
}
