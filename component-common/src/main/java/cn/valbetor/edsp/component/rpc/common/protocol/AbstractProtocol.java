/*
 * Empty class with no fields or methods; the protocols shown implement Protocol directly.
 */
package cn.valbetor.edsp.component.rpc.common.protocol;

public class AbstractProtocol {
}
