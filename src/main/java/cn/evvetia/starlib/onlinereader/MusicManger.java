package cn.evvetia.starlib.onlinereader;

import java.io.File;

public class MusicManger {

	private final static String MUSIC_PATH = EBook_Utils.EBOOK_PATH + "/mp3/";
	private static int musicIndex ;
	private static File []  musicList ;
	/**
	 * The folder is listed again on each call, so musicIndex is a position in the current listing.
	 * It wraps to 0 past the end. A missing folder or an empty one returns null.
	 */
	public static String getNextMusic(){
		
		File folder = new File ( MUSIC_PATH ) ;
		musicList = folder.listFiles();
		if(musicList==null){
			return null;
		}
		
		musicIndex ++ ;
		if(musicIndex >= musicList.length){
			musicIndex = 0 ;
		}
		
					
		if(musicList !=null && musicList.length !=0){
			return musicList[musicIndex].toString() ;
		}else
			return null ;
	}
	

	/**
	 * Steps back and wraps to the last file, as it does from an index past a shorter listing. With
	 * an empty folder the index becomes -1 and null is returned.
	 */
	public static String getPreMusic(){
		
		File folder = new File ( MUSIC_PATH ) ;
		musicList = folder.listFiles();
		if(musicList==null){
			return null;
		}
		musicIndex -- ;
		if(musicIndex<0 || musicIndex>=musicList.length){
			musicIndex = musicList.length-1 ;
		}	
		
	
		if(musicList !=null && musicList.length !=0){
			return musicList[musicIndex].toString() ;
		}else
			return null ;
	}

	public static String getMusicPath(){
		return MUSIC_PATH ;
	}
}
