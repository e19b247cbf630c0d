package com.ads.net.parser;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base parser class for XML responses.
 */
public abstract class XmlParser extends BaseParser {


	/*
	 * Protected / private instance data members
	 */

    protected boolean active = false;


    /*
	 * Protected / private static methods
     */

    protected static boolean parseXml(InputStream is, final DefaultHandler handler) {
        // Every failure, including malformed XML or an exception thrown by the handler, is caught
        // and returns false. The handler may already have written partial data.
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // These features are turned off so that external entities in the response are not
            // resolved. If the parser does not support them, parsing continues with its defaults.
            try {
                // Ad responses need no external entities
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // The platform parser does not support these features
            }
            SAXParser sp = spf.newSAXParser();
            // The whole body is read into memory before parsing. readStream closes the stream.
            String xmlString = readStream(is);

            StringReader r = new StringReader(xmlString);
            InputSource i = new InputSource(r);
            sp.parse(i, handler);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
