/*
 * Turns the HTML text of a DAISY book into a list of entries, one per marked span, each map
 * holding a title, title_id, id, the SMIL file and SMIL id its link points to, and plain content
 * text, while Daisy_Content gathers the same text for display. Daisy_parse reads `<span id="`
 * spans and `<h` headings, and falls back to Daisy_parse_sentences for `<span class="sentence"`
 * markup. Both parsers pause every 100 entries and start at sTitle_id when it is found.
 * getDaisyContent moves a cursor through the list; at its end IsReadFinish records the last
 * entry's title id, the list is cleared and message 1 goes to mHandler, and a later parse call
 * then starts at that id. getSmilAudioData uses the directory set by Daisy_para to read the linked
 * SMIL file and returns an entry's audio file and clip times.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class parseIndex {
	/**
	 * Parsed entries in document order; each map has title, title_id, id, smil, smil_id and
	 * content keys, and mCurAccess indexes into it.
	 */
	public List<Map<String, Object>> list = null;
	/**
	 * Plain text of parsed entries, with newlines added before headings and at paragraph breaks;
	 * getParseContent returns it.
	 */
	public String Daisy_Content = "";
	public String Daisy_Text = "";
	/**
	 * Cursor for getDaisyContent; the save-id match in the parsers can set it to -1, which
	 * getDaisyContent raises back to 0.
	 */
	public int mCurAccess = 0;
	/**
	 * Full path of the SMIL file last read into smilContent, so repeated lookups in the same file
	 * skip the read.
	 */
	public String sCurSmilFile = "";
	public String smilContent = null;
	public String sSmilPath = "";
	
	public int nCurToken_s = 0;
	public int nCurToken_e = 0;
	/**
	 * Id where the next parse starts searching, and the title_id given to entries that follow no
	 * heading; IsReadFinish and getTitleElement set it.
	 */
	public String sTitle_id = "";
	/**
	 * Id that, when equal to a parsed entry's id text, moves the cursor next to that entry.
	 */
	public String sSave_id = "";
	public Handler mHandler;
	
	/**
	 * Number of entries added since the last reset; getDaisyContent treats it as the end of the
	 * list, and parsing pauses each time it reaches a multiple of 100.
	 */
	public int mCurShowText = 0;
	
	parseIndex(Handler mHandler){
		list = new ArrayList<Map<String,Object>>();
		this.mHandler = mHandler;
		mCurShowText = 0 ;
		
	}
	
	/**
	 * Cuts out the first occurrence of sDelete; callers pass only strings that contain it, since
	 * an index of -1 would make substring throw.
	 */
	private String removeFirst( String sValue,String sDelete ){
		 int find_s = sValue.indexOf(sDelete);
		 int find_len = sDelete.length();
		 int length = sValue.length();
		 
		 return sValue.substring(0, find_s) + sValue.substring(find_s+find_len, length);
	 }
	
	public void setSavePara(String s_id,String s_title){
		sTitle_id = s_title;
		sSave_id = s_id;
	}
	 
	/**
	 * Deletes occurrences one at a time while the first lies past index 0, e.g. "a\tb\tc" becomes
	 * "abc"; an occurrence at index 0 ends the loop and stays.
	 */
	private String formatString(String sValue,String sFormat){
		 int find_pos = sValue.indexOf(sFormat);
		 while(find_pos>0){
			 sValue = this.removeFirst(sValue, sFormat);
			 find_pos = sValue.indexOf(sFormat);
		 }
		 
		 return sValue;
	 }
	 
	 /**
	  * Keeps the SMIL file's directory with its trailing slash, e.g. "book/a.smil" gives "book/";
	  * a path with no slash past index 0 leaves sSmilPath unchanged.
	  */
	 public void Daisy_para(String sSmilFile )
	 {
		 int find_pos2 = sSmilFile.lastIndexOf("/"); 
		 if (find_pos2 > 0)
		 {
			 sSmilPath = sSmilFile.substring(0, find_pos2) + "/";
		 }		
	 }
	 
	 /**
	  * Returns the text between id=" and the next quote, the 4 skipping the length of id="; e.g.
	  * `1 id="h2">Intro` gives h2.
	  */
	 private String getHTitleID(String sT){
		 int find_s = 4 + sT.indexOf("id=\"",0);
		 if (find_s > 0){
				int find_e = sT.indexOf("\"", find_s);
				if (find_e > 0){
					return sT.substring(find_s, find_e);
				}
		}				
		return null;
	 }
	 
	 /**
	  * Makes the given entry the only one in the list. Its title id comes from an id in its title,
	  * or else from its stored title_id; its id becomes its smil_id; and its content, decoded from
	  * HTML, fills both content and title. Counters and Daisy_Content are reset. It does nothing
	  * until Daisy_Text holds parsed text.
	  */
	 public void getTitleElement(Map<String, Object> map){
		 if (map != null){
		  if (Daisy_Text.length() >0){
			 
			 String sTitle = map.get("title").toString();
			 int find_pos = Daisy_Text.indexOf("<body>");
			 String sHtitle = getHTitleID(sTitle);
			 if (sHtitle == null)
			 {
				 sHtitle = map.get("title_id").toString();
			 }
			 
			 sTitle_id = sHtitle;
			 sSave_id = sTitle_id;

			 map.put("title_id",sHtitle); 
			 map.put("id",map.get("smil_id").toString()); 
			 
			 String sContent = Html.fromHtml( map.get("content").toString()).toString() ;
			 
			 map.put("content",sContent);
			 map.put("title",sContent);
			 
			 Daisy_Content = "";
			 list.clear();
			 Message msg = new Message();
	         msg.what = 1;
	         mHandler.sendMessage(msg);
	         
			 mCurAccess = 0;
			 mCurShowText =  0;
			 
			  list.add(map);
        	 Daisy_Content = Daisy_Content + sContent + "\n" ;
        	 
		  }
		 
		}
	 }
	 
	 /**
	  * Fallback for `<span class="sentence"` markup: each span's id becomes the entry id, and the
	  * text of the first anchor inside it, after the tag's '>', becomes its title.
	  */
	 public void Daisy_parse_sentences(String sReadText){
		 	 
		  int find_pos = 0;
		  Daisy_Text = sReadText;
		  find_pos = Daisy_Text.indexOf("<body>",0);
		 
		  // Resume at the saved title id when it occurs past the start of the text; otherwise
		  // parsing begins at <body>.
		  if ( sTitle_id.length() > 0 ){
			
				int find_title = Daisy_Text.indexOf(sTitle_id,0);
				if (find_title > 0 ){
					find_pos = find_title;
				}
		  }
		  int find_s = Daisy_Text.indexOf("<span class=\"sentence\" id=\"", find_pos );
		  int find_e = Daisy_Text.indexOf("</span>",find_s);
		  
		  int find_a_s = Daisy_Text.indexOf("<a",find_s);
		  int find_a_e = Daisy_Text.indexOf("</a",find_a_s);
		  
		  if (list == null){
			  list = new ArrayList<Map<String, Object>>();
		  }
		  
		  while (find_s >= 0 ){
		          Map<String, Object> map = new HashMap<String, Object>();
		          Daisy_Content = Daisy_Content + "\n";
	      	      String sTitle = Daisy_Text.substring(find_a_s, find_a_e);
	      	      sTitle = sTitle.substring(sTitle.indexOf(">")+1, sTitle.length());
	      	      map.put("title",sTitle);
	      	      
	      	      String sContent = Daisy_Text.substring(find_s, find_e);
	      	      String sHtitle = getHTitleID(sContent);
	      	      map.put("id", sHtitle);
	      		  if(sTitle_id.length() > 0) {
	      	  		map.put("title_id", sTitle_id);
	      		  }
		      	  else{
		      		map.put("title_id", sHtitle);
		      	  }
	      		  // Matches when the whole span text equals sSave_id; mCurShowText still holds
	      		  // this entry's index, so the cursor lands one entry before it, e.g. index 4
	      		  // gives 3.
	      		  if((sSave_id.length() >0)&&(sContent.equals(sSave_id))){
	      			  mCurAccess = mCurShowText - 1;
	      		  }
	      		  
	      		  // The lookups chain: the first link after the span gives the SMIL file before
	      		  // '#' and the SMIL id after it, and the anchor text after that id, with tabs
	      		  // removed and HTML decoded, becomes content.
	      		  map.put("smil", Daisy_parse_info(sReadText, sContent, "<a href=\"", "#") );	
	      		  String sT_id =  Daisy_parse_info(sReadText, sContent, "#","\">");
	      		  map.put("smil_id",sT_id);
	        	  String sValue = Daisy_parse_info(sReadText, sT_id, "\">","</a>") ;
	        	  sValue = formatString( sValue,"\t");
	        	  sValue = Html.fromHtml(sValue).toString();
	        	  map.put("content", sValue);
	        	  list.add(map);
	        	  
	        	  find_s = Daisy_Text.indexOf("<span class=\"sentence\" id=\"", find_e);
	        	  find_e = Daisy_Text.indexOf("</span>",find_s);      			    
	        	  
	        	  // the next sentence's anchor is the first one inside its span
	        	  find_a_s = Daisy_Text.indexOf("<a",find_s);
	        	  find_a_e = Daisy_Text.indexOf("</a",find_a_s);
	        	  
	        	  Daisy_Content = Daisy_Content + sValue;
	        	  
	        	   mCurShowText++; 
    	    	   // A pause leaves find_s non-negative, so message 0 is sent only once the last
    	    	   // span has been passed.
    	    	   if (mCurShowText % 100 == 0){
    	    		   break;
    	    	   }
		      
		  }
		  
		  if(find_s < 0){
			  Message msg = new Message();
              msg.what = 0;
              mHandler.sendMessage(msg);
		  }
		  
	 }
	 
	 public void Daisy_parse(String sReadText)
	   {
		 	  int find_pos = 0;
		 	  Daisy_Text = sReadText;
			  find_pos = Daisy_Text.indexOf("<body>",0);

			  if ( sTitle_id.length() > 0 ){
					int find_title = Daisy_Text.indexOf(sTitle_id,0);
					if (find_title > 0 ){
						find_pos = find_title;
					}
			  }
			  // 10 is the length of <span id=", so find_s..find_e frames the span's id value; 2
			  // past <h points at the heading level digit.
			  int find_s = 10 + Daisy_Text.indexOf("<span id=\"",find_pos);
			  int find_e = Daisy_Text.indexOf("\" class",find_s);
			  
			  int find_h_s = 2 + Daisy_Text.indexOf("<h",find_pos);
			  int find_h_e = Daisy_Text.indexOf("</h",find_h_s);

			  if (find_e > 0 && find_h_e > 0){
			  if (list == null){
				  list = new ArrayList<Map<String, Object>>();
			  }
			  String sCurrentTitle = "";
			  while (find_s > 0 ){
				  
			          Map<String, Object> map = new HashMap<String, Object>();
			          
			          // 1 when this entry follows a heading
	      		      int nPreType = 0;
		    	      // find_h_s is 1 once no heading is left, so it no longer marks one.
		    	      if(find_h_s > 1 && find_h_s < find_s ){  	    		   
				         
	      		    	  nPreType = 1;
			    	      Daisy_Content = Daisy_Content + "\n";
		      	          // The heading's own id becomes this entry's id, found by searching from
		      	          // find_pos, and its level digit, e.g. "2" for <h2, becomes the title;
		      	          // entries after no heading get title "0".
		      	          String sTitle = Daisy_Text.substring(find_h_s, find_h_e);
		      	          sCurrentTitle = getHTitleID(sTitle);
		      	  
		      	         find_s = Daisy_Text.indexOf(sCurrentTitle, find_pos);
		      	         find_e = sCurrentTitle.length() + find_s;
		      	         
		      	         String sHeadingLevel = sTitle.substring(0, 1);
		      	    
		      	         map.put("title",sHeadingLevel);
		      	         find_h_s = 2 + Daisy_Text.indexOf("<h",find_e);
		      	         find_h_e = Daisy_Text.indexOf("</h",find_h_s);
		      	         
		      	    }
			    	else{
			    		map.put("title","0");	
			    	}
	      		    // Entries take the id of the last heading passed, or sTitle_id before any
	      		    // heading.
	      		    if (sCurrentTitle.length() > 0){
	      		    	map.put("title_id",sCurrentTitle);
	      		    }
		      		else{
			        	map.put("title_id",sTitle_id);
	      		    }
	      		
	      		  // A non-positive end means span ids are not framed by `" class`, so the sentence
	      		  // parser takes over.
	      		  if (find_e <= 0){
	      			Daisy_parse_sentences(sReadText);
	           		 return;
	      			
	      		  }
	      		  else{
		            // For `<span id="s1" class="x"><a href="c.smil#t1">Hi</a>` this gives id s1,
		            // smil c.smil, smil_id t1 and content Hi.
		            String sContent = Daisy_Text.substring(find_s, find_e);
		      		  if((sSave_id.length() >0)&&(sContent.equals(sSave_id))){
		      			mCurAccess = mCurShowText -1; 
		      			
		      		  }
		      		  map.put("id",sContent);
		      		  map.put("smil",  Daisy_parse_info(sReadText, sContent, "<a href=\"", "#") );	
		        	  String sT_id =  Daisy_parse_info(sReadText, sContent, "#","\">");
		        	  map.put("smil_id",sT_id);
		        	  
		        	  String sT_Text =  Daisy_parse_info(sReadText, sT_id, "\">","</a>") ;
		        	  sT_Text = this.formatString(sT_Text, "\t");
		        	  sT_Text = Html.fromHtml(sT_Text).toString();
		        	  
		        	  map.put("content", sT_Text);
		        	  
		        	   list.add(map);
		      	  
		        	  // Position of the next zh-CN paragraph, compared below with the next span to
		        	  // decide whether a newline follows this entry's text.
		        	  int find_p = Daisy_Text.indexOf("<p xml:lang=\"zh-CN\"", find_e );
		        	   
		        	   find_s = Daisy_Text.indexOf("<span id=\"",find_e);
		        	   // No span left: add the last text without the paragraph newlines and leave
		        	   // find_s negative so message 0 is sent.
		        	   if (find_s < 0){
		        		  Daisy_Content = Daisy_Content + sT_Text;
		        		  mCurShowText++;
		      			break;   		        		  
		        	   }
 		        	  // Re-searches from the found span to move find_s past `<span id="` to its
 		        	  // id.
 		        	  find_s = 10 + Daisy_Text.indexOf("<span id=\"",find_s);
		      		  find_e = Daisy_Text.indexOf("\" class",find_s);
		       
		      		  // a new paragraph starts before the next span
		      		  if (find_p < find_s)
		      		   sT_Text = sT_Text + "\n" ;
		      		  if (nPreType ==1)
		      		    sT_Text = sT_Text + "\n" ;
		      		  Daisy_Content = Daisy_Content + sT_Text;
		      		  
		    	    	   mCurShowText++; 
		      			   if (mCurShowText % 100 == 0){
		      				   break;
		      			   }
		      			    
		      		}	      	   	      	   
		      }
		      if(find_s < 0){
		    	  Message msg = new Message();
		          msg.what = 0;
		          mHandler.sendMessage(msg);
		      }
		      // Nothing was added, so the sentence-style markup is tried instead.
		      if(list.size() <= 0){
		    	  Daisy_parse_sentences(sReadText);
		      }
			  			  
			  }
			  else{
				  Daisy_parse_sentences(sReadText);
			  }
	    }	
	 	 
	 	/**
	 	 * Parses the digits after the first underscore, e.g. "tcp_12" gives 12; with no underscore
	 	 * the whole string is parsed, and non-digits throw NumberFormatException.
	 	 */
	 	private int _GetIDNumber( String sValue){
		   int int_pos = sValue.indexOf("_", 0);
		   return Integer.valueOf(sValue.substring(int_pos + 1, sValue.length()));
		 }
		 
		 /**
		  * nPos is the first list_smil entry whose smil_id number exceeds the current entry's.
		  * Example: numbers 10, 11, 12, 13 with current 12 give nPos 3, so bUp returns 13's entry;
		  * otherwise nPos - 2 gives 11's entry.
		  */
		 public Map<String, Object> getDaisySection(boolean bUp,List<Map<String, Object>> list_smil){
			 Map<String, Object> map = list.get(mCurAccess);
			 int find_cur = 0;
			 if ((map != null) &&(list != null)){
				 String sCur = map.get("smil_id").toString();
				 find_cur = _GetIDNumber(sCur);
				 int nPos = 0;
				 while (nPos < list_smil.size()){
					  sCur = list_smil.get(nPos).get("smil_id").toString();
					  if(find_cur < _GetIDNumber(sCur)){
						  break;
					  }
					  nPos++;
				 }
				 if (bUp){
					 // null when no later-numbered entry exists
					 return nPos < list_smil.size() ? list_smil.get(nPos) : null;
				 }
				 else{
					 if (nPos > 2){
						 nPos -=2;
					 }
					 else{
						 nPos = 0;
					 }
					 return 	list_smil.get(nPos);
					 			 
				 }					
			}
			 return map;
		 }
		 
		 
		 /**
		  * Returns true when another <span id=" or sentence-class span follows the last parsed
		  * entry, and stores its title id so the next parse resumes there.
		  */
		 public boolean IsReadFinish(){
			 // Needs at least one entry in list, as it reads the last one.
			 Map<String, Object> mapFinished = list.get(list.size() -1);		 
			 String sT_Text = mapFinished.get("id").toString();
			 int find_pos = Daisy_Text.indexOf(sT_Text);
			 find_pos = find_pos + sT_Text.length();
			 
			 if (Daisy_Text.indexOf("<span id=\"",find_pos)> 0 || Daisy_Text.indexOf("<span class=\"sentence\" id=\"",find_pos)> 0){
				 sSave_id = mapFinished.get("title_id").toString();
				 sTitle_id =  sSave_id;	
				 
				 return true;
			 }
			 return false;
		 }
		 
		 public List<Map<String, Object>> getParseList(){		 
			return list;
		 }
	 
		/**
		 * Forward returns the entry at the cursor and then advances; backward steps back and then
		 * returns. Past the last entry it returns null, and if more spans follow, it first resets
		 * the list and counters and sends message 1.
		 */
		public Map<String, Object> getDaisyContent(boolean bNext){
	     
		 if(mCurAccess < 0){
			 mCurAccess = 0;
		 }
	     
		 if (bNext){
			 if (mCurAccess >= mCurShowText ){
				 
				 if(IsReadFinish()){
					 Daisy_Content = "";
					 list.clear();
					 Message msg = new Message();
			         msg.what = 1;
			         mHandler.sendMessage(msg);
			         
					 mCurAccess = 0;
					 mCurShowText =  0;
				 }
	        
				return null;
			 }
			return list.get(mCurAccess++);
		 }
		 else{
			 
			 if(mCurAccess <= 0){
				 return null;
			 }
			 return list.get(--mCurAccess);
		 
		 }
		
	 }
	 
	 
	 public Map<String, Object> getCurContent(){
		 return list.get(mCurAccess);
	 }
	 
	 public String getParseContent(){
		 return Daisy_Content;
	 }
	 
 
	 /**
	  * Finds the first occurrence of sPosFlag in sData, then returns the text between the next
	  * sPre and the following sPost; empty when sPosFlag or a following sPost is missing.
	  */
	 private String Daisy_parse_info(String sData,String sPosFlag,String sPre,String sPost)
	 {
		 int nPos = 0;
		 
		   int find_pos = sData.indexOf(sPosFlag);
		   if (find_pos < 0){
			 return "";  
		   }
		   
		   nPos = find_pos; 
		   int find_s = sPre.length() + sData.indexOf(sPre, nPos);
		   
		   if(find_s < find_pos){ //可能在搜索的时候超出sPosFlag 的位置
			   return "";
		   }
		   if (find_s > 0)
		   {
			   int find_e = sData.indexOf(sPost, find_s);
			   
		       if (find_e > 0){
		    	   
		    	   return sData.substring(find_s, find_e);
		       }
		   }
		   return "";
	 }
	 
	 /**
	  * Same extraction, searching from the start of sData with no anchor string.
	  */
	 private String Daisy_parse_info_ex(String sData,String sPre,String sPost)
	 {
	       int find_s = sPre.length() + sData.indexOf(sPre,0);
		   if (find_s > 0)
		   {
			   int find_e = sData.indexOf(sPost,find_s);
			   
		       if (find_e > 0){
		    	   return sData.substring(find_s, find_e);
		       }
		   }
		   return "";
	 }
 

	
     /**
      * Reads the SMIL file at sSmilPath plus sSMILPath, reusing smilContent when that file was the
      * last one read, and takes the text from the first <text after sSmilElementID up to </par>.
      * Returns null when that text is empty and an empty map when no SMIL text is loaded.
      * Otherwise it returns mp3 (the audio src with sSmilPath prepended), clip_begin and clip_end,
      * each being the npt seconds before the 's'.
      */
     public Map<String, Object> getSmilAudioData( String sSMILPath,String sSmilElementID) 
 	 {
			Map<String, Object> maps = new HashMap<String, Object>();
			 String sFileName = sSmilPath + sSMILPath;
       
       try {
				 if (!sFileName.equals(sCurSmilFile)){
					 sCurSmilFile = sFileName;
				  	 smilContent = readSDFile(sCurSmilFile);
				 }
				} catch (IOException e) {
					e.printStackTrace();
		}	
        if( smilContent!= null){
		 String s_par  = this.Daisy_parse_info(smilContent, sSmilElementID, "<text", "</par>");//Smil Data
		 
		  if( s_par.length() <= 0)
			  return null;		 
		  
		  String sMp3 =  this.Daisy_parse_info_ex( s_par,"<audio src=\"","\" ");
		  sMp3 = sSmilPath + sMp3;
		  
		  maps.put("mp3", sMp3);
		  String clip_begin = this.Daisy_parse_info_ex(s_par,"clip-begin=\"npt=","s");
		  String clip_end = this.Daisy_parse_info_ex(s_par,"clip-end=\"npt=","s");
		  // Clip ends of 3.2, 5.0 and 7.1 give clip_end 7.1; with no clip-end it stays null.
		  String sEnd_temp = null;
		  
		  // follow the chain of clip-end values to the last one
		  while(clip_end.length() >0){
			   sEnd_temp = clip_end;
			   // The text up to the clip-end just read is dropped, so each search moves on to the
			   // next clip-end; sEnd_temp keeps the last non-empty one.
			   s_par = s_par.substring(s_par.indexOf("clip-end=\"npt=" + clip_end) + 1);
			   clip_end = this.Daisy_parse_info(s_par,"clip-end=\"npt=","clip-end=\"npt=","s");
		  }
		  
		  maps.put("clip_begin", clip_begin);
		  maps.put("clip_end", sEnd_temp);
        }	
          return maps;
	}	 
	 
	/**
	 * Reads the whole file in one read sized by available() and decodes the bytes as UTF-8.
	 */
	public  String readSDFile(String fileName) throws IOException { 
		  
	      File file = new File(fileName); 

	      //打开文件 

	      FileInputStream fis = new FileInputStream(file); 

	      int length = fis.available(); 

	      byte [] buffer = new byte[length]; 

	      fis.read(buffer);       

	      String res = EncodingUtils.getString(buffer, "UTF-8"); 

	      fis.close();      

	      return res; 
	  } 
	
}
