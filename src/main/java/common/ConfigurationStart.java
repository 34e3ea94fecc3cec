/*
 * Implemented by panels whose start() reloads their fields from Mux.cfgMem.
 */
package common;

public interface ConfigurationStart {
	public void start();
}
