/*
 * Holds a book name together with its reading progress as text.
 */
package cn.evvetia.starlib.onlinereader;

public class EBook_SerialUser {

	private static final long serialVersionUID = 2016;
	public String bookname;
	public String sProgress;
    
	public EBook_SerialUser(String bookname, String sProgress){
    	this.bookname = bookname;
    	this.sProgress = sProgress;
    }
}
