package cn.valbetor.edsp.microcore.plugin;

/**
 * Stand-in for the micro-kernel host: marks an extension point whose declared implementations
 * all apply, looked up with ExtensionUtil.getAdditionalExtensionImpl.
 */
public interface IAdditionalExtension {
}
