/*
 * Abstracts the transport: it takes a request map, returns the parsed response area and lets any
 * failure propagate as Throwable.
 */
package cn.valbetor.edsp.midware.drs.api.impl.api;

import cn.valbetor.edsp.midware.drs.common.model.DRSDataArea;

import java.util.Map;

public interface IRemoteServiceComponent {

    public DRSDataArea syncCall(Map<String, Object> request) throws Throwable;
}
