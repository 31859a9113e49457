/*
 * Server base that combines the endpoint's codec field with the Server contract.
 */
package cn.valbetor.edsp.component.rpc.transport.api;

public abstract class AbstractServer extends AbstractEndpoint implements Server {

}
