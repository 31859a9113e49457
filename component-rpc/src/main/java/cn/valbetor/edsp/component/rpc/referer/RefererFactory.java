/*
 * SPI contract, loaded as a singleton, that builds the Referer for a provider URL; implementations
 * are chosen by their SpiMeta name.
 */
package cn.valbetor.edsp.component.rpc.referer;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.Scope;
import cn.valbetor.edsp.component.base.core.Spi;
import cn.valbetor.edsp.component.rpc.Referer;

@Spi(scope = Scope.SINGLETON)
public interface RefererFactory {

    Referer createReferer(URL url);

}
