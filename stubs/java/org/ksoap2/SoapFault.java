// Stand-in for ksoap2-android (not on Maven Central): SoapFault.
package org.ksoap2;

import java.io.IOException;

/** A SOAP Fault returned by the server, thrown by SoapSerializationEnvelope.getResponse. */
public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;
    public String faultactor;

    public SoapFault() {
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
                + "' faultactor: '" + faultactor + "'";
    }
}
