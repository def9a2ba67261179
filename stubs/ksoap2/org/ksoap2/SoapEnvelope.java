/*
 * Stand-in for the ksoap2 library (not served by Maven Central): only what the app's
 * WebServiceHelper calls. See stubs/ksoap2/org/ksoap2/transport/HttpTransportSE.java.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
