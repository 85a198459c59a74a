// Stand-in for ksoap2-android (not on Maven Central): SoapSerializationEnvelope.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * An envelope whose body is a SoapObject. The response is the text of the element named
 * <method>Result (as .NET services send it), else of the response element's first child.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** True for .NET services: the method element takes the namespace as its default namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The response value (a SoapPrimitive, or null); throws the SoapFault if the server sent one. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        return bodyIn;
    }

    @Override
    protected void writeBody(StringBuilder out) {
        if (!(bodyOut instanceof SoapObject)) {
            super.writeBody(out);
            return;
        }
        SoapObject request = (SoapObject) bodyOut;
        String ns = request.getNamespace() == null ? "" : request.getNamespace();
        String tag = dotNet ? request.getName() : "n0:" + request.getName();
        out.append('<').append(tag);
        out.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(ns)).append("\">");
        writeProperties(out, request);
        out.append("</").append(tag).append('>');
    }

    private static void writeProperties(StringBuilder out, SoapObject obj) {
        for (int i = 0; i < obj.propertyNames.size(); i++) {
            String name = obj.propertyNames.get(i);
            Object value = obj.propertyValues.get(i);
            if (value == null) {
                out.append('<').append(name).append(" i:nil=\"true\"/>");
            } else if (value instanceof SoapObject) {
                out.append('<').append(name).append('>');
                writeProperties(out, (SoapObject) value);
                out.append("</").append(name).append('>');
            } else {
                // Values are written without i:type attributes, which ksoap2 adds unless
                // implicitTypes is set.
                out.append('<').append(name).append('>')
                        .append(escape(value.toString()))
                        .append("</").append(name).append('>');
            }
        }
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The response here is always a SoapPrimitive holding an element's text, with nested
        // elements flattened into it, whereas ksoap2 builds a SoapObject tree for complex values.
        String method = bodyOut instanceof SoapObject ? ((SoapObject) bodyOut).getName() : null;
        String wanted = method == null ? null : method + "Result";
        SoapPrimitive first = null;
        SoapPrimitive result = null;
        int depth = parser.getDepth();
        for (int ev = parser.next(); !(ev == XmlPullParser.END_TAG && parser.getDepth() == depth); ev = parser.next()) {
            if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
            if (ev != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            String ns = parser.getNamespace();
            boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
            String text = readText(parser);
            SoapPrimitive value = new SoapPrimitive(ns, name, nil ? null : text);
            if (first == null) {
                first = value;
            }
            if (result == null && name.equals(wanted)) {
                result = value;
            }
        }
        SoapPrimitive chosen = result != null ? result : first;
        bodyIn = chosen == null || chosen.getValue() == null ? null : chosen;
    }
}
