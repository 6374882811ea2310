/*
 * onCreate opens the book through DaisyBookImplementation, parses all content text into
 * textEntries up front, restores the saved position and shows the current section without playing.
 * The book object owns the current navigation index. Every control (the heading list, previous,
 * next, the level buttons and the end of a clip) moves that index and then calls showSection,
 * which rebuilds the text from textEntries and starts playSection when asked. Playback state lives
 * in two flags: playing while audio runs and clipWatcher polls, and clipPaused after a pause, so
 * that the play button resumes rather than restarts. onPause saves the position and pauses;
 * onDestroy stops the player and drops pending messages.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.daisyWork.Daisy_Player;
import cn.evvetia.starlib.onlinedaisy.R;
import cn.evvetia.starlib.onlinedaisy.daisy.bean.Daisy_BookHistory;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.ader.DaisyBookImplementation;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.ader.DaisyItem;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.ader.NewDaisyBook;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.ader.ui.CatalogNavAdapter;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.dao.BookHistoryDao;
import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.db.SqlAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays a DAISY book from local storage. The extras "bookPath" (the parent folder, with a trailing
 * "/") and "bookName" (the book's folder) name the book; its ncc.html or .ncx gives the headings.
 * The current section's text comes from the content files (parseIndex) and its audio clip from
 * the section's SMIL element (getSmilAudioData); when the clip ends, reading goes on with the next
 * section. The position is kept per book (BookLocalSave), the book is recorded in the read history
 * and as the last book opened ("DaisyReaderPreferences" / "last_book_open", the book folder's
 * path).
 */
public class DaisyPlayer extends Activity {
	public static final String PREFERENCES = "DaisyReaderPreferences";
	public static final String LAST_BOOK_OPEN = "last_book_open";
	/**
	 * clipWatcher checks the playback position at this interval.
	 */
	private static final int CLIP_POLL_MS = 200;
	/** How many entries parseIndex parses in one call. */
	private static final int PARSE_BATCH = 100;

	private NewDaisyBook book;
	private String bookDir;
	private String bookName;
	/**
	 * The preferences key for this book's position, built from the folder name only: bookName "b1"
	 * gives "daisy_local_b1".
	 */
	private String positionKey;

	private TextView tvTitle;
	private TextView tvText;
	private ListView navList;
	private Button btnPlay;
	private CatalogNavAdapter navAdapter;
	/**
	 * The headings currently listed, refilled in place from book.getNavigationDisplay, after which
	 * the adapter is notified.
	 */
	private List<DaisyItem> headings = new ArrayList<DaisyItem>();

	/** Every sentence entry parsed from the book's content files, in file order. */
	private List<Map<String, Object>> textEntries = new ArrayList<Map<String, Object>>();

	private Daisy_Player player;
	private BookLocalSave bookmark;
	private boolean playing = false;
	/** The current section's clip was paused midway, so play goes on from there. */
	private boolean clipPaused = false;
	/** End of the current clip in ms, or -1 when it runs to the end of its file. */
	private int clipEnd = -1;

	/** parseIndex reports its own progress (what 0 and 1); those messages need no answer here. */
	private final Handler parseHandler = new Handler(Looper.getMainLooper());

	/**
	 * Receives Daisy_Player's messages on the main thread; LIST_DAISY_READ is taken as the end of
	 * the clip.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Daisy_Player.LIST_DAISY_READ) {
				onClipFinished();
			}
		}
	};

	/**
	 * Used only for clips that end inside their file (clipEnd set). While playing, it reschedules
	 * itself every CLIP_POLL_MS until the player's position reaches Daisy_Player.seekend, then
	 * ends the clip. A clip that runs to the end of its file is ended by the player's message
	 * instead.
	 */
	private final Runnable clipWatcher = new Runnable() {
		@Override
		public void run() {
			// Polling stops once playback stops or the player is gone; pausePlay also removes runs
			// that are still pending.
			if (!playing || player == null || player.mediaPlayer == null) {
				return;
			}
			if (clipEnd > 0 && player.mediaPlayer.getCurrentPosition() >= Daisy_Player.seekend) {
				onClipFinished();
			} else {
				mHandler.postDelayed(this, CLIP_POLL_MS);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daisy_player);

		tvTitle = findViewById(R.id.daisy_player_title);
		tvText = findViewById(R.id.daisy_player_text);
		navList = findViewById(R.id.daisy_player_nav);
		btnPlay = findViewById(R.id.daisy_player_play);

		String bookPath = getIntent().getStringExtra("bookPath");
		bookName = getIntent().getStringExtra("bookName");
		// Both extras are required; without them the activity closes at once.
		if (bookPath == null || bookName == null) {
			finish();
			return;
		}
		if (!bookPath.endsWith("/")) {
			bookPath = bookPath + "/";
		}
		// bookPath "/sdcard/daisy" and bookName "b1" give bookDir "/sdcard/daisy/b1/".
		bookDir = bookPath + bookName + "/";
		positionKey = "daisy_local_" + bookName;

		String navFile = findNavFile(bookDir);
		book = new DaisyBookImplementation();
		try {
			// A folder without a navigation file takes the same path as a file that fails to
			// parse: a toast, then finish.
			if (navFile == null) {
				throw new FileNotFoundException(bookDir);
			}
			book.openFromFile(navFile);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开该书", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		String title = book.getTitle();
		tvTitle.setText(title != null && title.length() > 0 ? title : bookName);
		// All content files are parsed here, before anything is shown, so a section's text later
		// needs no file reads.
		loadText();

		bookmark = new BookLocalSave(this);
		player = new Daisy_Player(null);
		// Clip ends reported by the player arrive at mHandler.
		player.setMsgHander(mHandler);

		navAdapter = new CatalogNavAdapter(this);
		navAdapter.setNavList(headings);
		navList.setAdapter(navAdapter);
		navList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DaisyItem item = (DaisyItem) navAdapter.getItem(position);
				if (item != null) {
					// Moves the book's index to the heading's SMIL element and plays it; a tap on
					// a heading always starts audio.
					book.adjustCurrentIndexfromSmil(item.getSmil(), item.getSmilRef());
					showSection(true);
				}
			}
		});

		findViewById(R.id.daisy_player_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (book.previousSection()) {
					// Previous and next keep the current play state: if audio is playing, the new
					// section plays; otherwise only its text is shown.
					showSection(playing);
				} else {
					Toast.makeText(DaisyPlayer.this, "已经是第一节", Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.daisy_player_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (book.nextSection(true)) {
					showSection(playing);
				} else {
					Toast.makeText(DaisyPlayer.this, "已经是最后一节", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three states: a playing clip pauses, a paused clip resumes where it stopped, and
				// otherwise the section's clip starts from its beginning.
				if (playing) {
					pausePlay();
				} else if (clipPaused) {
					resumePlay();
				} else {
					playSection();
				}
			}
		});
		findViewById(R.id.daisy_player_level_up).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The level decides which headings the list shows; the position itself is kept and
				// marked again in the new list.
				showLevel(book.decrementSelectedLevel());
			}
		});
		findViewById(R.id.daisy_player_level_down).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLevel(book.incrementSelectedLevel());
			}
		});

		// Order matters: the position is restored before the headings are filled and the section
		// shown, so both reflect the saved place.
		restorePosition();
		refreshHeadings();
		showSection(false);
		saveLastBook();
		recordHistory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause, before playback is paused, so leaving the screen or the app keeps
		// the place.
		savePosition();
		if (playing) {
			pausePlay();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes clipWatcher and any queued player message, so nothing runs against a stopped
		// player.
		mHandler.removeCallbacksAndMessages(null);
		if (player != null) {
			player.stop();
			player = null;
		}
		super.onDestroy();
	}

	/** The book's navigation file, looked for as DaisyBooksOnSdcard does. */
	private static String findNavFile(String dir) {
		String[] names = new File(dir).list();
		if (names == null) {
			return null;
		}
		for (String name : names) {
			// Only the exact names ncc.html and NCC.HTML match, plus any .ncx file; the first
			// match in listing order wins.
			if (name.equals("ncc.html") || name.equals("NCC.HTML") || name.endsWith(".ncx")) {
				return dir + name;
			}
		}
		return null;
	}

	/** Parses every content file of the book (the .html/.htm files other than the NCC). */
	private void loadText() {
		File[] files = new File(bookDir).listFiles();
		if (files == null) {
			return;
		}
		// File.list gives no defined order; sorting reads the content files in file-name order.
		Arrays.sort(files);
		for (File f : files) {
			String name = f.getName().toLowerCase();
			// Names are compared in lower case, so NCC.HTML is skipped too and .HTM files are
			// read.
			if (name.equals("ncc.html") || !(name.endsWith(".html") || name.endsWith(".htm"))) {
				continue;
			}
			try {
				parseContentFile(f.getPath());
			} catch (Exception e) {
				// A file that fails to parse is skipped, and the other files still supply text.
				e.printStackTrace();
			}
		}
	}

	/**
	 * parseIndex parses at most PARSE_BATCH entries a call. While a full batch has more spans after
	 * it (IsReadFinish), the next call resumes after the last entry's id; a batch that repeats an
	 * entry already read ends the file.
	 */
	private void parseContentFile(String path) throws IOException {
		parseIndex parser = new parseIndex(parseHandler);
		String html = parser.readSDFile(path);
		// Ids taken from this file so far; a repeated id means the parser went back over entries
		// already read.
		Set<Object> seen = new HashSet<Object>();
		int done = 0;
		while (true) {
			parser.Daisy_parse(html);
			List<Map<String, Object>> list = parser.getParseList();
			// The entries before done were taken in earlier rounds, so only those after it are
			// new; they are copied out of the sublist view before the list changes again.
			List<Map<String, Object>> batch = new ArrayList<Map<String, Object>>(list.subList(done, list.size()));
			for (Map<String, Object> entry : batch) {
				Object id = entry.get("id");
				// Entries without an id never count as repeats.
				if (id != null && !seen.add(id)) {
					return;
				}
			}
			textEntries.addAll(batch);
			done = list.size();
			Object resumeId = done > 0 ? list.get(done - 1).get("id") : null;
			// Also stops when the last entry has no id, since there is then no place to resume
			// from.
			if (batch.size() < PARSE_BATCH || resumeId == null || !parser.IsReadFinish()) {
				return;
			}
			// The resume marker is the last id followed by a quote: s12 becomes s12".
			parser.setSavePara("", resumeId + "\"");
		}
	}

	/** The next navigation point at any level, or null at the end; the position does not move. */
	private DaisyItem peekNext() {
		int index = book.getCurrentIndex();
		// nextSection moves the book's index, so goToNavPoint puts it back and the caller sees no
		// change.
		DaisyItem next = book.nextSection(false) ? book.current() : null;
		book.goToNavPoint(index);
		return next;
	}

	private static boolean refersTo(Map<String, Object> entry, DaisyItem item) {
		Object smil = entry.get("smil");
		Object smilId = entry.get("smil_id");
		// SMIL file names are compared without case and element ids exactly; a null item (no next
		// section) never matches.
		return item != null && smil != null && smilId != null && item.getSmil() != null
				&& item.getSmil().equalsIgnoreCase(smil.toString())
				&& smilId.toString().equals(item.getSmilRef());
	}

	/**
	 * The section's text: the content entries from the one that refers to the section's SMIL
	 * element up to the next section or the end of that SMIL file; when no entry refers to the
	 * element, every entry of the SMIL file; else the heading itself.
	 */
	private String sectionText(DaisyItem item, DaisyItem next) {
		StringBuilder text = new StringBuilder();
		boolean started = false;
		for (Map<String, Object> entry : textEntries) {
			Object smil = entry.get("smil");
			boolean sameSmil = smil != null && smil.toString().equalsIgnoreCase(item.getSmil());
			if (!started) {
				if (!refersTo(entry, item)) {
					continue;
				}
				started = true;
			} else if (!sameSmil || refersTo(entry, next)) {
				break;
			}
			appendContent(text, entry);
		}
		// Used when no entry refers to the exact element: the whole SMIL file's text.
		if (!started) {
			for (Map<String, Object> entry : textEntries) {
				Object smil = entry.get("smil");
				if (smil != null && smil.toString().equalsIgnoreCase(item.getSmil())) {
					appendContent(text, entry);
				}
			}
		}
		// The last resort is the heading text, so the view is not left empty.
		if (text.length() == 0 && item.getText() != null) {
			text.append(item.getText());
		}
		return text.toString();
	}

	private static void appendContent(StringBuilder text, Map<String, Object> entry) {
		Object content = entry.get("content");
		// Blank entries are dropped; each kept entry is trimmed and ends with a line break.
		if (content != null && content.toString().trim().length() > 0) {
			text.append(content.toString().trim()).append('\n');
		}
	}

	/** Shows the current section's text and marks its heading; plays its clip when asked. */
	private void showSection(boolean play) {
		DaisyItem item = book.current();
		if (item == null) {
			return;
		}
		// peekNext gives the point where this section's text stops.
		tvText.setText(sectionText(item, peekNext()));
		markHeading(item);
		if (play) {
			playSection();
		} else {
			if (playing) {
				pausePlay();
			}
			// Showing a section without playing drops any paused clip, so play then starts the new
			// section from its beginning.
			clipPaused = false;
		}
	}

	private void markHeading(DaisyItem item) {
		// Relies on DaisyItem equality with the items from getNavigationDisplay; a section that
		// has no row at the current level clears the selection.
		int position = headings.indexOf(item);
		if (position >= 0) {
			navList.setItemChecked(position, true);
			navList.setSelection(position);
		} else {
			navList.clearChoices();
		}
	}

	private void refreshHeadings() {
		headings.clear();
		headings.addAll(book.getNavigationDisplay());
		navAdapter.notifyDataSetChanged();
	}

	private void showLevel(int level) {
		refreshHeadings();
		markHeading(book.current());
		Toast.makeText(this, "当前级别：" + level, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Plays the current section's clip: from the begin of its SMIL element's audio to the begin of
	 * the next section when that one goes on in the same file, else to the end of the file.
	 */
	private void playSection() {
		DaisyItem item = book.current();
		Map<String, Object> clip = item == null ? null : audioClip(item);
		// A section without playable audio stops playback rather than moving on to the next
		// section.
		if (clip == null || clip.get("mp3") == null || !new File(clip.get("mp3").toString()).isFile()) {
			if (playing) {
				pausePlay();
			}
			clipPaused = false;
			Toast.makeText(this, "本节没有音频", Toast.LENGTH_SHORT).show();
			return;
		}
		String mp3 = clip.get("mp3").toString();
		int begin = toMs(clip.get("clip_begin"));
		clipEnd = -1;
		DaisyItem next = peekNext();
		Map<String, Object> nextClip = next == null ? null : audioClip(next);
		// A clip ends where the next section starts only when both use the same file and the next
		// one begins later. Begin 12500 and a next begin of 30000 give clipEnd 30000; a next
		// section in another file leaves clipEnd at -1.
		if (nextClip != null && mp3.equals(nextClip.get("mp3"))) {
			int nextBegin = toMs(nextClip.get("clip_begin"));
			if (nextBegin > begin) {
				clipEnd = nextBegin;
			}
		}
		// Integer.MAX_VALUE as the end lets the file play to its end.
		player.setSeekPosition(mp3, begin, clipEnd > 0 ? clipEnd : Integer.MAX_VALUE);
		player.playUrl();
		player.play();
		startWatching();
	}

	private void resumePlay() {
		player.resume();
		startWatching();
	}

	private void startWatching() {
		playing = true;
		clipPaused = false;
		btnPlay.setText("暂停");
		// Removed first, so at most one poll is pending even after repeated play calls.
		mHandler.removeCallbacks(clipWatcher);
		mHandler.postDelayed(clipWatcher, CLIP_POLL_MS);
	}

	private void pausePlay() {
		playing = false;
		// Every pause counts as a paused clip; callers that stop for good clear clipPaused
		// afterwards.
		clipPaused = true;
		btnPlay.setText("播放");
		mHandler.removeCallbacks(clipWatcher);
		// pause is called only while the MediaPlayer reports that it is playing.
		if (player != null && player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
			player.pause();
		}
	}

	/** The clip ended: reading goes on with the next section, or stops at the end of the book. */
	private void onClipFinished() {
		// A message that arrives after a pause is ignored, so a paused book does not jump ahead.
		if (!playing) {
			return;
		}
		// Passes false, as peekNext does, so continuous reading takes the next navigation point at
		// any level, not only the headings listed.
		if (book.nextSection(false)) {
			showSection(true);
		} else {
			pausePlay();
			clipPaused = false;
			Toast.makeText(this, "已经读完", Toast.LENGTH_LONG).show();
		}
	}

	/** The audio of the item's SMIL element: keys mp3 (full path), clip_begin, clip_end. */
	private Map<String, Object> audioClip(DaisyItem item) {
		String smilPath = bookDir + item.getSmil();
		parseIndex parser = new parseIndex(parseHandler);
		parser.Daisy_para(smilPath);
		// getSmilAudioData takes the SMIL file name without its folders, together with the element
		// id.
		return parser.getSmilAudioData(smilPath.substring(smilPath.lastIndexOf('/') + 1), item.getSmilRef());
	}

	/** "12.5" (seconds) gives 12500; a missing or unreadable value gives 0. */
	private static int toMs(Object seconds) {
		if (seconds == null) {
			return 0;
		}
		try {
			// Fractions of a millisecond are truncated: "1.2345" gives 1234.
			return (int) (Double.parseDouble(seconds.toString().trim()) * 1000);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Saved as "smil#element", which adjustCurrentIndexfromSmil finds again. */
	private void savePosition() {
		// bookmark is set only once the book has opened.
		DaisyItem item = bookmark == null ? null : book.current();
		if (item == null) {
			return;
		}
		// The stored id looks like "ch01.smil#p12".
		bookmark.saveCurDaisyPosition(positionKey, 0, item.getSmil() + "#" + item.getSmilRef(), item.getText());
	}

	private void restorePosition() {
		Map<String, Object> position = bookmark.getDaisyPosition(positionKey, 0);
		if (position == null) {
			return;
		}
		String id = position.get("id").toString();
		int hash = id.indexOf('#');
		// A value without '#', or one that starts with it, is ignored, and the book stays at the
		// section it opened on.
		if (hash > 0) {
			book.adjustCurrentIndexfromSmil(id.substring(0, hash), id.substring(hash + 1));
		}
	}

	/** The book folder's path, which the "last book" rows split back into bookPath and bookName. */
	private void saveLastBook() {
		SharedPreferences sp = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		// bookDir without its trailing '/', e.g. "/sdcard/daisy/b1"; commit writes synchronously.
		sp.edit().putString(LAST_BOOK_OPEN, bookDir.substring(0, bookDir.length() - 1)).commit();
	}

	private void recordHistory() {
		Daisy_BookHistory history = new Daisy_BookHistory();
		history.setBookName(bookName);
		// The read time is stored in the device locale's default date-time format.
		history.setUpdateTime(DateFormat.getDateTimeInstance().format(new Date()));
		SqlAdapter adp = new SqlAdapter(this);
		// Opened and closed around the single insert or update.
		adp.Open();
		BookHistoryDao historyDao = new BookHistoryDao(adp);
		// insert gives 0 when the book is already in the history; its read time is updated then.
		if (historyDao.insert(history) == 0) {
			historyDao.updateOneData(history);
		}
		adp.Close();
	}
}
