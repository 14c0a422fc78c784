/*
 * Stand-in for ksoap2 (not on a registry): posts the envelope to the service URL over HTTP and
 * parses the reply into the envelope's response.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws Exception {
		SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		if (envelope.version == SoapEnvelope.VER12) {
			con.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8; action=\"" + soapAction + "\"");
		} else {
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setRequestProperty("SOAPAction", soapAction);
		}
		OutputStream out = con.getOutputStream();
		out.write(env.writeRequest().getBytes("UTF-8"));
		out.close();
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + con.getResponseCode());
		}
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		InputStream in = con.getInputStream();
		Element root = f.newDocumentBuilder().parse(in).getDocumentElement();
		in.close();
		Element body = firstElement(root);
		Element reply = body == null ? null : firstElement(body);
		Element result = reply == null ? null : firstElement(reply);
		// Unlike ksoap2, which turns a Fault body into a SoapFault, this stub reads a Fault as an
		// ordinary reply. The response becomes the Fault's first child, such as its faultcode
		// text.
		env.bodyIn = result == null ? null : read(result);
	}

	private static Object read(Element e) {
		if (firstElement(e) == null) {
			return new SoapPrimitive(e.getTextContent());
		}
		SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				o.addProperty(n.getLocalName(), read((Element) n));
			}
		}
		return o;
	}

	private static Element firstElement(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}
}
