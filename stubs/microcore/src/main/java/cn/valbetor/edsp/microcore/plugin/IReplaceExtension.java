package cn.valbetor.edsp.microcore.plugin;

/**
 * Stand-in for the micro-kernel host: marks an extension point that has one implementation per
 * id, looked up with ExtensionUtil.getExtensionPointImpl.
 */
public interface IReplaceExtension {
}
