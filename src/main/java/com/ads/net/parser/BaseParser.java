package com.ads.net.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * Base class of response parser.
 * It provides the common way of reading responded data. Subclasses exist
 * for 'JSON', 'XML' and others.
 */
public abstract class BaseParser {


    /*
     * Abstract methods
     */

    /**
     * Parses the response input stream
     * @param stream : the input stream to be parsed
     * @return whether it is parsed or not
     * @throws JSONException if the response is not valid JSON
     */
    public abstract boolean parse(InputStream stream) throws JSONException;

    /**
     * Gets the result after parsing
     * @return all the data extracted from the given stream
     */
    public abstract Object getResult();

    
    /*
	 * Protected / private static methods
	 */

    /**
     * Gets a string from the response input stream and closes it
     * @param is : the input stream of the response
     * @return a string of the bytes read before the end of the stream
     */
    protected static String readStream(final InputStream is) {
        // The stream is read one byte at a time. An IOException stops the reading and is thrown
        // on, so a cut-off body is not parsed as a whole one. The stream is closed on every path.
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            int next;
            while((next = is.read()) != -1) {
                os.write(next);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.getMessage();
            }
        }
        // The bytes are decoded with the platform default charset, so multibyte text depends on
        // that setting.
        return os.toString();
    }
}
