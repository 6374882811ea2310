// Stand-in for the cpdetector library (stubs/), which no registry serves: only what
// onlinedaisy/daisyplayer/daisy/Tools/FileUtil calls, handing the guessing on to juniversalchardet.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * US-ASCII when no byte has its high bit set.
 */
public class ASCIIDetector extends AbstractCodepageDetector {
	private static final ASCIIDetector INSTANCE = new ASCIIDetector();

	private ASCIIDetector() {
	}

	public static ASCIIDetector getInstance() {
		return INSTANCE;
	}

	@Override
	public Charset detectCodepage(URL url) throws IOException {
		for (byte b : readSample(url)) {
			if (b < 0) {
				// When it cannot tell, cpdetector's own detectors give UnknownCharset, not null as
				// here.
				return null;
			}
		}
		return Charset.forName("US-ASCII");
	}
}
