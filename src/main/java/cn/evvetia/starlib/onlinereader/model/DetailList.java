/*
 * Holds one detail record as plain fields with getters and setters, plus paging values and a
 * public list of entries built from the nested Serializable type. No method computes anything:
 * each getter returns its field and each setter overwrites it, so values, including null, pass
 * through unchanged and no order of calls is needed. The nested entry repeats almost every outer
 * field, but keeps its own SubItemList as a String and ChapterIndex as an int. The outer record
 * does the reverse, holding ChapterIndex as a String and SubItemList as the list of entries.
 */
package cn.evvetia.starlib.onlinereader.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * There is no constructor, so every String field starts as null, every int at 0 and every boolean
 * at false until something assigns it. The outer class is not Serializable; only its entries are.
 */
public class DetailList {
	private String Title;
	private String DetailInfo;
	private String Abstract;
	private String AttachmentList;
	/**
	 * Public and without a getter or setter, so callers read and fill it directly. It has no
	 * initializer, so it stays null until assigned, and code that iterates it must check for null
	 * or assign a list first.
	 */
	public ArrayList<everyEpisode> SubItemList;
	private String AudioUrl;
	private String EnterPoint;
	private String OutPoint;
	private String DetailUrl;
	private String ImageUrl;
	private String DatabaseCode;
	private String AudioType;
	private String SysId;
	/**
	 * Held as a String here, while the nested entry holds the same-named field as an int. Moving a
	 * value between them therefore needs a conversion such as Integer.parseInt, which throws on
	 * null or non-numeric text.
	 */
	private String ChapterIndex; // 索引号
	private String DownloadUrl;
	private String Source;
	private String Columns;
	private String UniqueId;
	private String UpdateTime;
	private String DownloadCount;
	private String BrowseCount;
	private String CategoryName;
	private String Responsible;
	private String KeyWords;
	private String LastChapterIndex;
	private String HasReadHistory;
	private String IsAuthenticated;
	private String ParentCategroyCode;
	private String ParentCategroyName;
	/**
	 * The paging fields are independent, because no setter derives one from another. For example,
	 * setting PageIndex to 3 leaves IsFirstPage at whatever was last set, false by default, even
	 * when the two disagree.
	 */
	private int PageSize;
	private int PageIndex;
	private int ItemCount;
	private boolean IsFirstPage;
	private boolean IsLastPage;
	private int PageCount;

	/**
	 * Static nested class: an entry holds no reference to a DetailList, so it serializes on its
	 * own, for example as an intent extra.
	 */
	public static class everyEpisode implements Serializable{
		/**
		 * With the UID fixed at 1L, Java serialization accepts streams written with a different
		 * field set. Added fields read back as null, 0 or false and removed ones are skipped, but
		 * changing a field's type makes reading fail.
		 */
		private static final long serialVersionUID = 1L;
		private String Title;
		private String DetailInfo;
		private String Abstract;
		private String AttachmentList;
		/**
		 * A String here, not a list, so an entry cannot hold further entries in this model.
		 */
		private String SubItemList;
		private String AudioUrl;
		private String EnterPoint;
		private String OutPoint;
		private String DetailUrl;
		private String ImageUrl;
		private String DatabaseCode;
		private String AudioType;
		private String SysId;
		/**
		 * An int, unlike the outer String field, so an entry whose index was never set reports 0
		 * rather than null.
		 */
		private int ChapterIndex; // 索引号
		private String DownloadUrl;
		private String Source;
		private String Columns;
		private String UniqueId;
		private String UpdateTime;
		private String DownloadCount;
		private String BrowseCount;
		private String CategoryName;
		private String Responsible;
		private String KeyWords;
		private String LastChapterIndex;
		private String HasReadHistory;
		private String IsAuthenticated;
		private String ParentCategroyCode;
		private String ParentCategroyName;
		private int PageSize;
		private int PageIndex;
		private int ItemCount;
		private boolean IsFirstPage;
		private boolean IsLastPage;
		private int PageCount;
		/**
		 * Each of the entry's accessors reads or overwrites one field, like the outer ones; only
		 * the ChapterIndex pair takes and returns int.
		 */
		public String getTitle() {
			return Title;
		}
		public void setTitle(String title) {
			Title = title;
		}
		public String getDetailInfo() {
			return DetailInfo;
		}
		public void setDetailInfo(String detailInfo) {
			DetailInfo = detailInfo;
		}
		public String getAbstract() {
			return Abstract;
		}
		public void setAbstract(String abstract1) {
			Abstract = abstract1;
		}
		public String getAttachmentList() {
			return AttachmentList;
		}
		public void setAttachmentList(String attachmentList) {
			AttachmentList = attachmentList;
		}
		public String getAudioUrl() {
			return AudioUrl;
		}
		public void setAudioUrl(String audioUrl) {
			AudioUrl = audioUrl;
		}
		public String getEnterPoint() {
			return EnterPoint;
		}
		public void setEnterPoint(String enterPoint) {
			EnterPoint = enterPoint;
		}
		public String getOutPoint() {
			return OutPoint;
		}
		public void setOutPoint(String outPoint) {
			OutPoint = outPoint;
		}
		public String getDetailUrl() {
			return DetailUrl;
		}
		public void setDetailUrl(String detailUrl) {
			DetailUrl = detailUrl;
		}
		public String getImageUrl() {
			return ImageUrl;
		}
		public void setImageUrl(String imageUrl) {
			ImageUrl = imageUrl;
		}
		public String getDatabaseCode() {
			return DatabaseCode;
		}
		public void setDatabaseCode(String databaseCode) {
			DatabaseCode = databaseCode;
		}
		public String getAudioType() {
			return AudioType;
		}
		public void setAudioType(String audioType) {
			AudioType = audioType;
		}
		public String getSysId() {
			return SysId;
		}
		public void setSysId(String sysId) {
			SysId = sysId;
		}
		public int getChapterIndex() {
			return ChapterIndex;
		}
		public void setChapterIndex(int chapterIndex) {
			ChapterIndex = chapterIndex;
		}
		public String getDownloadUrl() {
			return DownloadUrl;
		}
		public void setDownloadUrl(String downloadUrl) {
			DownloadUrl = downloadUrl;
		}
		public String getSource() {
			return Source;
		}
		public void setSource(String source) {
			Source = source;
		}
		public String getColumns() {
			return Columns;
		}
		public void setColumns(String columns) {
			Columns = columns;
		}
		/**
		 * Returns the String form held by the entry; the outer class exposes its list only through
		 * the public field.
		 */
		public String getSubItemList() {
			return SubItemList;
		}
		public void setSubItemList(String subItemList) {
			SubItemList = subItemList;
		}
		public String getUniqueId() {
			return UniqueId;
		}
		public void setUniqueId(String uniqueId) {
			UniqueId = uniqueId;
		}
		public String getUpdateTime() {
			return UpdateTime;
		}
		public void setUpdateTime(String updateTime) {
			UpdateTime = updateTime;
		}
		public String getDownloadCount() {
			return DownloadCount;
		}
		public void setDownloadCount(String downloadCount) {
			DownloadCount = downloadCount;
		}
		public String getBrowseCount() {
			return BrowseCount;
		}
		public void setBrowseCount(String browseCount) {
			BrowseCount = browseCount;
		}
		public String getCategoryName() {
			return CategoryName;
		}
		public void setCategoryName(String categoryName) {
			CategoryName = categoryName;
		}
		public String getResponsible() {
			return Responsible;
		}
		public void setResponsible(String responsible) {
			Responsible = responsible;
		}
		public String getKeyWords() {
			return KeyWords;
		}
		public void setKeyWords(String keyWords) {
			KeyWords = keyWords;
		}
		public String getLastChapterIndex() {
			return LastChapterIndex;
		}
		public void setLastChapterIndex(String lastChapterIndex) {
			LastChapterIndex = lastChapterIndex;
		}
		public String getHasReadHistory() {
			return HasReadHistory;
		}
		public void setHasReadHistory(String hasReadHistory) {
			HasReadHistory = hasReadHistory;
		}
		public String getIsAuthenticated() {
			return IsAuthenticated;
		}
		public void setIsAuthenticated(String isAuthenticated) {
			IsAuthenticated = isAuthenticated;
		}
		public String getParentCategroyCode() {
			return ParentCategroyCode;
		}
		public void setParentCategroyCode(String parentCategroyCode) {
			ParentCategroyCode = parentCategroyCode;
		}
		public String getParentCategroyName() {
			return ParentCategroyName;
		}
		public void setParentCategroyName(String parentCategroyName) {
			ParentCategroyName = parentCategroyName;
		}
		public int getPageSize() {
			return PageSize;
		}
		public void setPageSize(int pageSize) {
			PageSize = pageSize;
		}
		public int getPageIndex() {
			return PageIndex;
		}
		public void setPageIndex(int pageIndex) {
			PageIndex = pageIndex;
		}
		public int getItemCount() {
			return ItemCount;
		}
		public void setItemCount(int itemCount) {
			ItemCount = itemCount;
		}
		/**
		 * Under JavaBeans naming, this getter and setIsFirstPage describe a boolean property named
		 * isFirstPage, not firstPage.
		 */
		public boolean isIsFirstPage() {
			return IsFirstPage;
		}
		public void setIsFirstPage(boolean isFirstPage) {
			IsFirstPage = isFirstPage;
		}
		public boolean isIsLastPage() {
			return IsLastPage;
		}
		public void setIsLastPage(boolean isLastPage) {
			IsLastPage = isLastPage;
		}
		public int getPageCount() {
			return PageCount;
		}
		public void setPageCount(int pageCount) {
			PageCount = pageCount;
		}

	}

	/**
	 * Outer accessors return or overwrite their field with no check, so a null or empty string
	 * passes through as given.
	 */
	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDetailInfo() {
		return DetailInfo;
	}

	public void setDetailInfo(String detailInfo) {
		DetailInfo = detailInfo;
	}

	public String getAbstract() {
		return Abstract;
	}

	/**
	 * The parameter is named abstract1 because abstract is a reserved word in Java.
	 */
	public void setAbstract(String abstract1) {
		Abstract = abstract1;
	}

	public String getAttachmentList() {
		return AttachmentList;
	}

	public void setAttachmentList(String attachmentList) {
		AttachmentList = attachmentList;
	}

	public String getAudioUrl() {
		return AudioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		AudioUrl = audioUrl;
	}

	public String getEnterPoint() {
		return EnterPoint;
	}

	public void setEnterPoint(String enterPoint) {
		EnterPoint = enterPoint;
	}

	public String getOutPoint() {
		return OutPoint;
	}

	public void setOutPoint(String outPoint) {
		OutPoint = outPoint;
	}

	public String getDetailUrl() {
		return DetailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		DetailUrl = detailUrl;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getDatabaseCode() {
		return DatabaseCode;
	}

	public void setDatabaseCode(String databaseCode) {
		DatabaseCode = databaseCode;
	}

	public String getAudioType() {
		return AudioType;
	}

	public void setAudioType(String audioType) {
		AudioType = audioType;
	}

	public String getSysId() {
		return SysId;
	}

	public void setSysId(String sysId) {
		SysId = sysId;
	}

	/**
	 * Returns the text as stored, so callers that need a number must parse it and handle null or
	 * non-numeric values themselves.
	 */
	public String getChapterIndex() {
		return ChapterIndex;
	}

	public void setChapterIndex(String chapterIndex) {
		ChapterIndex = chapterIndex;
	}

	public String getDownloadUrl() {
		return DownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		DownloadUrl = downloadUrl;
	}

	public String getSource() {
		return Source;
	}

	public void setSource(String source) {
		Source = source;
	}

	public String getColumns() {
		return Columns;
	}

	public void setColumns(String columns) {
		Columns = columns;
	}

	public String getUniqueId() {
		return UniqueId;
	}

	public void setUniqueId(String uniqueId) {
		UniqueId = uniqueId;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}

	public String getDownloadCount() {
		return DownloadCount;
	}

	public void setDownloadCount(String downloadCount) {
		DownloadCount = downloadCount;
	}

	public String getBrowseCount() {
		return BrowseCount;
	}

	public void setBrowseCount(String browseCount) {
		BrowseCount = browseCount;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}

	public String getResponsible() {
		return Responsible;
	}

	public void setResponsible(String responsible) {
		Responsible = responsible;
	}

	public String getKeyWords() {
		return KeyWords;
	}

	public void setKeyWords(String keyWords) {
		KeyWords = keyWords;
	}

	public String getLastChapterIndex() {
		return LastChapterIndex;
	}

	public void setLastChapterIndex(String lastChapterIndex) {
		LastChapterIndex = lastChapterIndex;
	}

	public String getHasReadHistory() {
		return HasReadHistory;
	}

	public void setHasReadHistory(String hasReadHistory) {
		HasReadHistory = hasReadHistory;
	}

	public String getIsAuthenticated() {
		return IsAuthenticated;
	}

	public void setIsAuthenticated(String isAuthenticated) {
		IsAuthenticated = isAuthenticated;
	}

	public String getParentCategroyCode() {
		return ParentCategroyCode;
	}

	public void setParentCategroyCode(String parentCategroyCode) {
		ParentCategroyCode = parentCategroyCode;
	}

	public String getParentCategroyName() {
		return ParentCategroyName;
	}

	public void setParentCategroyName(String parentCategroyName) {
		ParentCategroyName = parentCategroyName;
	}

	public int getPageSize() {
		return PageSize;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}

	public int getPageIndex() {
		return PageIndex;
	}

	public void setPageIndex(int pageIndex) {
		PageIndex = pageIndex;
	}

	/**
	 * ItemCount is not tied to SubItemList.size(), so setting one leaves the other unchanged.
	 */
	public int getItemCount() {
		return ItemCount;
	}

	public void setItemCount(int itemCount) {
		ItemCount = itemCount;
	}

	/**
	 * Bean property isFirstPage, as in the nested class; the value is only what was last set and
	 * is not computed from PageIndex.
	 */
	public boolean isIsFirstPage() {
		return IsFirstPage;
	}

	public void setIsFirstPage(boolean isFirstPage) {
		IsFirstPage = isFirstPage;
	}

	public boolean isIsLastPage() {
		return IsLastPage;
	}

	public void setIsLastPage(boolean isLastPage) {
		IsLastPage = isLastPage;
	}

	/**
	 * Returns 0 when never set, the same value a response with no pages would give, so the two
	 * cases cannot be told apart here.
	 */
	public int getPageCount() {
		return PageCount;
	}

	public void setPageCount(int pageCount) {
		PageCount = pageCount;
	}

}
