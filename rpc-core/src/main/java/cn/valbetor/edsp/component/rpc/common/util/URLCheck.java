/*
 * Static check of an RPC request against a URL; it returns true for any input.
 */
package cn.valbetor.edsp.component.rpc.common.util;

import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.midware.base.model.URL;

public class URLCheck {


    public static boolean check(RPCRequest request, URL url){

        return true;
    }

}
