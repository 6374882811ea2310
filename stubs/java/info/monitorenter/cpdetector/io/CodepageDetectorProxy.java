// Stand-in for the cpdetector library (stubs/), which no registry serves: only what
// onlinedaisy/daisyplayer/daisy/Tools/FileUtil calls, handing the guessing on to juniversalchardet.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the added detectors in the order they were added; the first that tells a charset wins.
 */
public class CodepageDetectorProxy extends AbstractCodepageDetector {
	private static final CodepageDetectorProxy INSTANCE = new CodepageDetectorProxy();

	private final List<AbstractCodepageDetector> detectors = new ArrayList<AbstractCodepageDetector>();

	private CodepageDetectorProxy() {
	}

	public static CodepageDetectorProxy getInstance() {
		return INSTANCE;
	}

	/**
	 * Adds a detector at the end; one of a kind already added is not added again, since FileUtil
	 * adds its detectors on every call.
	 */
	public synchronized boolean add(AbstractCodepageDetector detector) {
		for (AbstractCodepageDetector added : detectors) {
			if (added.getClass() == detector.getClass()) {
				return false;
			}
		}
		return detectors.add(detector);
	}

	/**
	 * The charset the first detector tells, or null when none can tell.
	 */
	@Override
	public synchronized Charset detectCodepage(URL url) throws IOException {
		for (AbstractCodepageDetector detector : detectors) {
			Charset charset = detector.detectCodepage(url);
			if (charset != null) {
				return charset;
			}
		}
		// Cpdetector's proxy skips detectors that answer UnknownCharset, and gives UnknownCharset
		// itself when none tells; this stub uses null instead.
		return null;
	}
}
