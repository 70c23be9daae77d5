/*
 * Stand-in for the kSOAP2 client library (see SoapEnvelope): one named parameter of a call.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
	String name;
	Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
