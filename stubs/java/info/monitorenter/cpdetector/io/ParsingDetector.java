// Stand-in for the cpdetector library (stubs/), which no registry serves: only what
// onlinedaisy/daisyplayer/daisy/Tools/FileUtil calls, handing the guessing on to juniversalchardet.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the charset that an XML or HTML document declares: the encoding of its XML declaration,
 * else the charset of a meta tag.
 */
public class ParsingDetector extends AbstractCodepageDetector {
	private static final Pattern XML_DECLARATION = Pattern
			.compile("<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");
	private static final Pattern META_CHARSET = Pattern
			.compile("<meta[^>]*charset\\s*=\\s*[\"']?([A-Za-z0-9._:-]+)", Pattern.CASE_INSENSITIVE);

	private final boolean verbose;

	public ParsingDetector(boolean verbose) {
		this.verbose = verbose;
	}

	@Override
	public Charset detectCodepage(URL url) throws IOException {
		String head = new String(readSample(url), "ISO-8859-1");
		Matcher m = XML_DECLARATION.matcher(head);
		String name = m.find() ? m.group(1) : null;
		if (name == null) {
			m = META_CHARSET.matcher(head);
			name = m.find() ? m.group(1) : null;
		}
		if (verbose && name != null) {
			System.out.println("ParsingDetector: " + url + " declares " + name);
		}
		return charsetOrNull(name);
	}
}
