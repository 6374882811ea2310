/*
 * Loads a DAISY book's navigation file and tracks the reader's position in it. openFromFile picks
 * the parser by file name: NCC for .html names, NCX otherwise. It keeps the NavManager that holds
 * the parsed nav points and page targets, so openFromFile must run before any navigation or lookup
 * method. Navigation moves currentnccIndex through the nav-point list, and selectedLevel filters
 * which heading levels count.
 */
package cn.evvetia.starlib.onlinedaisy.daisyplayer.ader;

import cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.Tools.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The base DaisyBook implementation. This class is not thread safe and the 
 * caller MUST ensure appropriate synchronisation
 */
public class DaisyBookImplementation implements Serializable,NewDaisyBook{

	private static final String TAG  = DaisyBookImplementation.class.getSimpleName();
	public static final String Daisy_2 = "DAISY2";
	public static final String Daisy_3 = "DAISY3";
	private String DaisyBookType;
	/**
	 * Index into the NavManager's nav-point list; current() and getCurrentSmilFilename read the
	 * item at this index.
	 */
	private int currentnccIndex=0;
	private int currentpage = 0;
	private int NCCDepth=0;
	private String path;
	private List<DaisyItem> items=new ArrayList<DaisyItem>();
	private NavManager navCentre;
	/**
	 * Deepest heading level that navigation and the menu include; the setters keep it at least 1
	 * and raise it only up to NCCDepth.
	 */
	private int selectedLevel=1;
	private String title=null;

	private DaisyItem getDaisyItemForNavPoint(int navPoint){
		return this.navCentre.getNavPoint(navPoint);
	}

	private DaisyItem getDaisyItemForPageTarget(int pageTarget){
		return navCentre.getPageTarget(pageTarget);
	}

	public int decrementSelectedLevel() {
		if(selectedLevel>1)
			selectedLevel--;
		return selectedLevel;
	}

	public int getCurrentDepthInDaisyBook() {
		return selectedLevel;
	}
	/**
	 * 返回当前节点索引值
	 */
	public int getCurrentIndex(){
		return currentnccIndex;
	}
	/**
	 * 得到但前的smil文件
	 */
	public String getCurrentSmilFilename(){
		// path ends in "/", so "/books/b1/" plus "ch1.smil" gives "/books/b1/ch1.smil".
		return path+current().getSmil();
	}

	public int getDisplayPosition() {
		return currentnccIndex;
	}

	public int getMaximumDepthInDaisyBook() {
		return NCCDepth;
	}

	public String getPath() {
		return path;
	}

	public void goToNavPoint(int i) {
		currentnccIndex=i;
	}
	public void goTo(DaisyItem item){
	}
	public void goToPage(int i) {
		currentpage=i;
	}

	public int incrementSelectedLevel() {
		if(selectedLevel<NCCDepth)
			selectedLevel++;
		return selectedLevel;
	}


	public boolean nextSection(Boolean restrictToDepth) {

		// When restrictToDepth is true, items deeper than selectedLevel are skipped. With levels
		// [1,2,2,1], current 0 and selectedLevel 1, the index moves to 3. If nothing qualifies, it
		// returns false and the index is unchanged.
		for(int i=currentnccIndex+1;i<navCentre.navPointCount();i++)
		{
			if(navCentre.getNavPoint(i).getLevel()>selectedLevel&&restrictToDepth)
			{
				;
			}
			else
			{
				currentnccIndex=i;
				return true;
			}
		}
		return false;
	}

	public boolean previousSection() {
		// Unlike nextSection, the level filter here always applies.
		for(int i=currentnccIndex-1;i>=0;i--)
		{
			if(navCentre.getNavPoint(i).getLevel()>selectedLevel)
			{
				;
			}
			else
			{
				currentnccIndex=i;
				return true;
			}
		}
		return false;
	}

	/**
	 * 打开一个文件
	 * @param filename ncc.html nav.ncx
	 * @throws IOException
	 * @throws InvalidDaisyStructureException
	 */
	public void openFromFile(String filename) throws InvalidDaisyStructureException, IOException{
		File f = new File(filename);
		// The trailing slash lets getCurrentSmilFilename append smil names directly.
		path = f.getParent()+"/"; 
		System.out.println(filename);
		// The encoding is detected first so the reader decodes the file correctly.
		String encode = FileUtil.getFileEncode(filename);
		System.out.println(encode);

		FileInputStream in = new FileInputStream(filename);
		XMLParser xp = new XMLParser(new InputStreamReader(in,encode));
		// Any case of ".html" (ncc.html, NCC.HTML) is an NCC; every other name is parsed as an NCX.
		if(filename.toLowerCase().endsWith(".html"))//如果是NCC文件
		{
			this.navCentre=xp.processNCC();//NCC文件
			DaisyBookType=Daisy_2;
		}
		else
		{
			this.navCentre=xp.processNCX();//NAV文件
			DaisyBookType=Daisy_3;
		}
		// The depth is read from the static NavPoint.navDepth, which all books in the process
		// share.
		this.NCCDepth = NavPoint.navDepth;
	}

	public int setSelectedLevel(int level) {
		// An out-of-range level is ignored, and the unchanged level is returned.
		if(level>=1 && level<=NCCDepth)
			selectedLevel=level;
		return selectedLevel;
	}

	public String getTitle() {
		return this.navCentre.getTitle();
	}

	/**
	 * 返回当前导航点
	 */
	public DaisyItem current(){
		System.out.println("currentncc = "+this.currentnccIndex);
		return getDaisyItemForNavPoint(currentnccIndex);
	}

	public List<DaisyItem> getNavigationDisplay() {
		List<DaisyItem> navsMenue = new ArrayList<DaisyItem>();
		for(int i=0;i<navCentre.navPointCount();i++){
			// Items at or above the selected level are kept; at level 2, h1 and h2 entries are
			// listed.
			if(navCentre.getNavPoint(i).getLevel()<=this.selectedLevel)
				navsMenue.add(navCentre.getNavPoint(i));
		}
		return navsMenue;
	}
	/**
	 * 获得页码列表
	 * @return
	 */
	public List<DaisyItem> getNavPageList(){
		List<DaisyItem> navPageMenue = new ArrayList<DaisyItem>();
		for(int i=0;i<navCentre.pageTargetCount();i++)
		{
			navPageMenue.add(navCentre.getPageTarget(i));
		}
		return navPageMenue;
	}

	/**
	 * 调整当前索引位置
	 * 使当前张页与音频同步
	 */
	public void adjustCurrentIndexfromSmil(String smilFile,String smilRef){
		// The first nav point whose smil file and fragment id both match, ignoring case, wins.
		// With no match, the index is unchanged.
		for(int i=0;i<navCentre.navPointCount(); i++){
			NavPoint point = navCentre.getNavPoint(i);
			if(point.getSmil().equalsIgnoreCase(smilFile) && point.getSmilRef().equalsIgnoreCase(smilRef))
			{
				currentnccIndex = i;
				break;
			}
		}
	}
	/**
	 * 获得Daisy类型
	 * Daisy 2  or DAISY 3?
	 * @return
	 */
	public String getDaisyBookType(){
		return this.DaisyBookType;
	}
}
