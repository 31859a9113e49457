package cn.valbetor.edsp.component.base.core;

/**
 * 扩展点的作用范围
 * 
 */
public enum Scope {
	/**
	 * 作用范围单例
	 */
	SINGLETON,
	/**
	 * 每次调用都生成新的实例
	 */
	PROTOTYPE;
}
