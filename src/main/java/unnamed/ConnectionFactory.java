package unnamed;

import java.io.IOException;

import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

/**
 * Opens the HTTP connections of a Mobitalk server: the POST of a batch and GETs of media elements.
 */
public interface ConnectionFactory {

	/** Sets the content types the client accepts (the Accept header). */
	void setContentTypes(String[] types);

	/** Opens a POST to the Mobitalk endpoint. */
	StreamConnection openConnection() throws IOException;

	/** Opens a GET of the given URL. */
	InputConnection openConnection(String url) throws IOException;

	/** The content type of the last response. */
	String getContentType();

	/** The content length of the last response, or -1. */
	int getContentLength();

	/**
	 * getContentType and getContentLength describe only the last response, so read them before
	 * opening the next connection.
	 */
	void shutdown();
}
