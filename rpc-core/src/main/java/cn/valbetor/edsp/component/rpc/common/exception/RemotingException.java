/*
 * Unchecked exception for remoting failures; its four constructors pass the message and cause
 * straight to RuntimeException.
 */
package cn.valbetor.edsp.component.rpc.common.exception;

public class RemotingException extends RuntimeException{

	public RemotingException(){
		super();
	}

	public RemotingException(String message){
		super(message);
	}

	public RemotingException(Throwable t){
		super(t);
	}

	public RemotingException(String message,Throwable t){
		super(message,t);
	}


}
