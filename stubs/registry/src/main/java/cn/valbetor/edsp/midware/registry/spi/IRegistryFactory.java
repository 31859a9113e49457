package cn.valbetor.edsp.midware.registry.spi;

import cn.valbetor.edsp.component.base.core.Spi;
import cn.valbetor.edsp.microcore.plugin.IReplaceExtension;
import cn.valbetor.edsp.microcore.util.LTTSSPI;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.registry.api.RegistryService;

/**
 * Stand-in for the registry module's factory. The midware modules find it as
 * registry.registryFactory.&lt;registry protocol&gt;, the component modules through ExtensionLoader
 * by the registry protocol.
 */
@LTTSSPI
@Spi
public interface IRegistryFactory extends IReplaceExtension {

	RegistryService getRegistry(URL url);
}
