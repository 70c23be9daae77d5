/*
 * Stand-in for the kSOAP2 client library (see SoapEnvelope): writes a SoapObject as a SOAP 1.1
 * request and keeps the first value of the answer.
 */
package org.ksoap2.serialization;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** true: parameters in the method's namespace and untyped; false: unqualified, with xsi:type. */
	public boolean dotNet;
	private SoapObject bodyOut;
	private Object response;

	/**
	 * The version is ignored, unlike kSOAP2, which keeps it and picks the envelope and schema
	 * namespaces from it; this stub always writes SOAP 1.1.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = (SoapObject) soapObject;
	}

	public Object getResponse() {
		return response;
	}

	public String write() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
				.append("\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"><v:Body>")
				.append("<n0:").append(bodyOut.name).append(" xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
		for (PropertyInfo p : bodyOut.properties) {
			String tag = (dotNet ? "n0:" : "") + p.name;
			xml.append('<').append(tag);
			if (p.value == null)
				xml.append(" i:nil=\"true\"/>");
			else
				xml.append(dotNet ? "" : p.value instanceof Integer ? " i:type=\"d:int\"" : " i:type=\"d:string\"")
						.append('>').append(escape(p.value.toString())).append("</").append(tag).append('>');
		}
		return xml.append("</n0:").append(bodyOut.name).append("></v:Body></v:Envelope>").toString();
	}

	public void parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body = (Element) factory.newDocumentBuilder().parse(in).getDocumentElement()
				.getElementsByTagNameNS(ENV, "Body").item(0);
		Element answer = firstElement(body);
		if ("Fault".equals(answer.getLocalName()))
			throw new Exception("SOAP Fault: " + answer.getElementsByTagName("faultstring").item(0).getTextContent());
		Element value = firstElement(answer);
		// This stub keeps the answer as a plain String, where kSOAP2 gives a SoapPrimitive for a
		// simple value.
		response = value == null || "true".equals(value.getAttributeNS(XSI, "nil")) ? null : value.getTextContent();
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
