// Stand-in for the cpdetector library (stubs/), which no registry serves: only what
// onlinedaisy/daisyplayer/daisy/Tools/FileUtil calls, handing the guessing on to juniversalchardet.
package info.monitorenter.cpdetector.io;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Guesses the charset from the bytes' statistics, through juniversalchardet. Plain ASCII gives no
 * guess.
 */
public class JChardetFacade extends AbstractCodepageDetector {
	private static final JChardetFacade INSTANCE = new JChardetFacade();

	private JChardetFacade() {
	}

	public static JChardetFacade getInstance() {
		return INSTANCE;
	}

	@Override
	public Charset detectCodepage(URL url) throws IOException {
		byte[] sample = readSample(url);
		UniversalDetector detector = new UniversalDetector(null);
		detector.handleData(sample, 0, sample.length);
		detector.dataEnd();
		return charsetOrNull(detector.getDetectedCharset());
	}
}
