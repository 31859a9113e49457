/*
 * Empty marker type for callbacks attached to an asynchronous call's future.
 */
package cn.valbetor.edsp.component.rpc.transport.api;

public interface RPCCallback {
}
