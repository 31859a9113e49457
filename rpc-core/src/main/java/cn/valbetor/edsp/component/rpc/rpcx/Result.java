/*
 * Mutable generic holder pairing a payload of type D with a business header of type H.
 */
package cn.valbetor.edsp.component.rpc.rpcx;

public abstract  class Result<H,D> {
	
	D data;
	H bizHeader;
	  
	public D getData() {
		return data;
	}
	public void setData(D data) {
		this.data = data;
	}
	public H getBizHeader() {
		return bizHeader;
	}
	public void setBizHeader(H bizHeader) {
		this.bizHeader = bizHeader;
	}
	
	
	
}
