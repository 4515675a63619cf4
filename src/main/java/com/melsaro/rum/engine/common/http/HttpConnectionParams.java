/*
 * Plain serializable holder of proxy host, proxy port and timeout; ConfigurationDAO stores it as
 * serialized bytes.
 */
package com.melsaro.rum.engine.common.http;

import java.io.Serializable;

public class HttpConnectionParams implements Serializable {

	public String proxyHost;
	public int proxyPort;
	public int timeout;
}
