/*
 * Holds one XML-RPC client configured with the endpoint URL, which subclasses call directly.
 * saxcall makes a second client on the same configuration, whose transport hands the raw response
 * stream to a SAX handler instead of decoding an XML-RPC value. The request runs on a new thread,
 * so the handler's callbacks never arrive on the main thread.
 */
package com.syledor.tapatalkeightforums.util;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcSunHttpTransport;
import org.apache.xmlrpc.client.XmlRpcTransport;
import org.apache.xmlrpc.client.XmlRpcTransportFactory;
import org.apache.xmlrpc.common.XmlRpcStreamRequestConfig;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * XML-RPC calls to one endpoint, each on a background thread.
 */
public class TapatalkEngine {
	protected final XmlRpcClient client = new XmlRpcClient();

	public TapatalkEngine(String url) {
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		try {
			config.setServerURL(new URL(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.setConfig(config);
	}

	/**
	 * Sends the request and streams the response XML into the handler on the background thread.
	 */
	public void saxcall(final DefaultHandler handler, final String method, final List params) {
		final XmlRpcClient saxClient = new XmlRpcClient();
		saxClient.setConfig(client.getClientConfig());
		saxClient.setTransportFactory(new XmlRpcTransportFactory() {
			public XmlRpcTransport getTransport() {
				return new XmlRpcSunHttpTransport(saxClient) {
					protected Object readResponse(XmlRpcStreamRequestConfig config, InputStream in)
							throws XmlRpcException {
						try {
							SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
						} catch (Exception e) {
							throw new XmlRpcException(e.getMessage(), e);
						}
						// The handler has already had the whole response, so execute gets null and
						// its result is ignored.
						return null;
					}
				};
			}
		});
		new Thread() {
			public void run() {
				try {
					saxClient.execute(method, params);
				} catch (Exception e) {
					// A connection failure reaches the handler in no way; it is only printed here.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
