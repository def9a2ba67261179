/* Stand-in for ksoap2's SoapSerializationEnvelope: only what WebServiceHelper uses. */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	//true: the request's parameters are written in the method's namespace, as .NET services expect
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}
}
