// Stand-in for the cpdetector library (stubs/), which no registry serves: only what
// onlinedaisy/daisyplayer/daisy/Tools/FileUtil calls, handing the guessing on to juniversalchardet.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * One way of telling a document's charset. Gives null when this way cannot tell.
 */
public abstract class AbstractCodepageDetector {
	/** How much of the document the detectors look at. */
	static final int SAMPLE_SIZE = 64 * 1024;

	/**
	 * The real library also detects from an InputStream with a length; this stub takes only a URL.
	 */
	public abstract Charset detectCodepage(URL url) throws IOException;

	/** The first SAMPLE_SIZE bytes of the document (fewer when it is shorter). */
	static byte[] readSample(URL url) throws IOException {
		InputStream in = url.openStream();
		try {
			byte[] buffer = new byte[SAMPLE_SIZE];
			int length = 0;
			int n;
			while (length < buffer.length && (n = in.read(buffer, length, buffer.length - length)) > 0) {
				length += n;
			}
			byte[] sample = new byte[length];
			System.arraycopy(buffer, 0, sample, 0, length);
			return sample;
		} finally {
			in.close();
		}
	}

	/** The charset of that name, or null when the name is missing or unknown here. */
	static Charset charsetOrNull(String name) {
		try {
			return name != null && Charset.isSupported(name) ? Charset.forName(name) : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
