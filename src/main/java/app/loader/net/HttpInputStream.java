/*
 * Wraps the body of an HTTP response as an InputStream. The constructor connects at once, after
 * passing the address through WebUrls.resolve, and read, skip, available and close are passed to
 * the response stream. Mark and reset are reported as unsupported.
 */
package app.loader.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ua.midalor.android.app.WebUrls;

public class HttpInputStream extends InputStream {

	private URL url;
	private HttpURLConnection connection;
	private InputStream stream;

	HttpInputStream(URL url) throws IOException {
		this.url = url;
		open();
	}

	private void open() throws IOException {
		connection = (HttpURLConnection) new URL(WebUrls.resolve(url.toString())).openConnection();
		connection.connect();
		try {
			int code = connection.getResponseCode();
			// Only status 200 is accepted. Any other code throws an IOException carrying the
			// response message, and the catch disconnects before rethrowing, so a failed
			// constructor leaves no open connection.
			if (code == 200) {
				stream = connection.getInputStream();
				return;
			}
			throw new IOException(connection.getResponseMessage());
		} catch (IOException ex) {
			connection.disconnect();
			throw ex;
		}
	}

	@Override
	public int available() throws IOException {
		return stream.available();
	}

	@Override
	public void close() throws IOException {
		stream.close();
	}

	@Override
	public int read() throws IOException {
		return stream.read();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		return stream.skip(byteCount);
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return stream.read(buffer);
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		return stream.read(buffer, byteOffset, byteCount);
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
