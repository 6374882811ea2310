/*
 * Holds one bookmark inside a book as six strings that map one-to-one onto the child elements of a
 * chapterMark in bookmark.xml.
 */
package cn.evvetia.starlib.onlinereader;

/**
 * Every field, index, time and percent included, is kept as text, so values go to and from XML
 * element text unparsed.
 */
class ChapterMark {
	private String markName;
	private String chapterTitle;
	private String chapterIndex;
	private String addedTime;
	private String begin;
	private String percent;

	/**
	 * Leaves all six fields null until the setters fill them.
	 */
	public ChapterMark() {
	}

	public ChapterMark(String markName, String chapterTitle, String chapterIndex, String addedTime, String begin,
			String percent) {
		this.markName = markName;
		this.chapterTitle = chapterTitle;
		this.chapterIndex = chapterIndex;
		this.addedTime = addedTime;
		this.begin = begin;
		this.percent = percent;

	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public String getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(String chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public String getAddedTime() {
		return addedTime;
	}

	public void setAddedTime(String addedTime) {
		this.addedTime = addedTime;
	}

	public String getBegin() {
		return begin;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	@Override
	public String toString() {
		return "ChapterMark [markName=" + markName + ", chapterTitle=" + chapterTitle + ", chapterIndex=" + chapterIndex
				+ ", addedTime=" + addedTime + ", begin=" + begin + ", percent=" + percent + "]";
	}

}
