/*
 * Plain serializable holder of protocol, port, user and password; ConfigurationDAO stores it as
 * serialized bytes per host.
 */
package com.melsaro.rum.engine.common.http;

import java.io.Serializable;

public class TopazHttpSettings implements Serializable {

	public String protocol;
	public int port;
	public String user;
	public String password;
}
