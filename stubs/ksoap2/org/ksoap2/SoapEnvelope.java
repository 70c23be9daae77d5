/*
 * Stand-in for the kSOAP2 client library, which no registry here serves: a small working
 * replacement with only the members that the app calls. See stubs/ in the README.
 */
package org.ksoap2;

import java.io.InputStream;

/** A SOAP 1.1 envelope that writes its request and reads its answer. */
public abstract class SoapEnvelope {
	public static final int VER110 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The whole request document. */
	public abstract String write();

	/** Reads an answer; a SOAP Fault throws with its faultstring. */
	public abstract void parse(InputStream in) throws Exception;
}
