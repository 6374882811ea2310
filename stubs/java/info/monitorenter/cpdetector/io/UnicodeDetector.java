// Stand-in for the cpdetector library (stubs/), which no registry serves: only what
// onlinedaisy/daisyplayer/daisy/Tools/FileUtil calls, handing the guessing on to juniversalchardet.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Tells UTF-8 and UTF-16 by their byte order mark.
 */
public class UnicodeDetector extends AbstractCodepageDetector {
	private static final UnicodeDetector INSTANCE = new UnicodeDetector();

	private UnicodeDetector() {
	}

	public static UnicodeDetector getInstance() {
		return INSTANCE;
	}

	@Override
	public Charset detectCodepage(URL url) throws IOException {
		byte[] b = readSample(url);
		if (b.length >= 3 && (b[0] & 0xff) == 0xEF && (b[1] & 0xff) == 0xBB && (b[2] & 0xff) == 0xBF) {
			return Charset.forName("UTF-8");
		}
		if (b.length >= 2 && (b[0] & 0xff) == 0xFE && (b[1] & 0xff) == 0xFF) {
			return Charset.forName("UTF-16BE");
		}
		if (b.length >= 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xFE) {
			return Charset.forName("UTF-16LE");
		}
		// A sample with none of these byte order marks gives null in this stub, whereas
		// cpdetector's detectors return UnknownCharset.getInstance() when they find nothing.
		return null;
	}
}
