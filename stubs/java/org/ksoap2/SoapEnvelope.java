// Stand-in for ksoap2-android (not on Maven Central): SoapEnvelope.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A SOAP envelope: bodyOut is what is sent, bodyIn what came back (a SoapFault for a fault).
 * toXml() writes the request document and parse() reads the response; HttpTransportSE uses both.
 */
public class SoapEnvelope {
    public static final int VER10 = 100;
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Object bodyIn;
    public Object bodyOut;
    public int version;
    public String env;

    public SoapEnvelope(int version) {
        this.version = version;
        this.env = version == VER12 ? ENV2003 : ENV;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request document, UTF-8 XML. */
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(escape(env))
                .append("\" xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"").append(XSD).append("\">");
        sb.append("<soap:Body>");
        writeBody(sb);
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    /** Writes bodyOut inside soap:Body; here as escaped text, SoapSerializationEnvelope writes a SoapObject. */
    protected void writeBody(StringBuilder out) {
        if (bodyOut != null) {
            out.append(escape(bodyOut.toString()));
        }
    }

    /**
     * Reads a response document. A Fault in the body becomes a SoapFault in bodyIn; any other
     * element is handed to parseBody with the parser on its start tag.
     */
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        bodyIn = null;
        int depthOfBody = -1;
        for (int ev = parser.next(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
            if (ev == XmlPullParser.START_TAG) {
                if (depthOfBody < 0) {
                    if ("Body".equals(parser.getName()) && isEnvNamespace(parser.getNamespace())) {
                        depthOfBody = parser.getDepth();
                    }
                } else if (parser.getDepth() == depthOfBody + 1) {
                    if ("Fault".equals(parser.getName()) && isEnvNamespace(parser.getNamespace())) {
                        bodyIn = parseFault(parser);
                    } else {
                        parseBody(parser);
                    }
                    return;
                }
            } else if (ev == XmlPullParser.END_TAG && depthOfBody >= 0 && parser.getDepth() == depthOfBody) {
                return;
            }
        }
        if (depthOfBody < 0) {
            throw new XmlPullParserException("No SOAP Body in the response", parser, null);
        }
    }

    /** Reads the first element inside soap:Body, the parser being on its start tag. */
    protected void parseBody(XmlPullParser parser) throws XmlPullParserException, IOException {
        bodyIn = readText(parser);
    }

    private static boolean isEnvNamespace(String ns) {
        return ENV.equals(ns) || ENV2003.equals(ns);
    }

    /** SOAP 1.1 faultcode/faultstring/faultactor, or SOAP 1.2 Code/Value, Reason/Text, Role. */
    private static SoapFault parseFault(XmlPullParser parser) throws XmlPullParserException, IOException {
        SoapFault fault = new SoapFault();
        int depth = parser.getDepth();
        for (int ev = parser.next(); !(ev == XmlPullParser.END_TAG && parser.getDepth() == depth); ev = parser.next()) {
            if (ev == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (ev != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("faultcode".equals(name) || ("Value".equals(name) && fault.faultcode == null)) {
                fault.faultcode = readText(parser);
            } else if ("faultstring".equals(name) || ("Text".equals(name) && fault.faultstring == null)) {
                fault.faultstring = readText(parser);
            } else if ("faultactor".equals(name) || "Role".equals(name)) {
                fault.faultactor = readText(parser);
            }
        }
        return fault;
    }

    /** The text inside the current element (nested elements' text included); leaves the parser on its end tag. */
    protected static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder sb = new StringBuilder();
        int depth = parser.getDepth();
        for (int ev = parser.next(); !(ev == XmlPullParser.END_TAG && parser.getDepth() == depth); ev = parser.next()) {
            if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
            if (ev == XmlPullParser.TEXT || ev == XmlPullParser.CDSECT || ev == XmlPullParser.ENTITY_REF) {
                sb.append(parser.getText());
            }
        }
        return sb.toString();
    }

    /** Escapes text for XML content or attribute values; drops characters XML 1.0 cannot carry. */
    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                case '\r': sb.append("&#13;"); break;
                default:
                    if (c < 0x20 && c != '\t' && c != '\n') {
                        break;
                    }
                    if (c == 0xFFFE || c == 0xFFFF) {
                        break;
                    }
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
