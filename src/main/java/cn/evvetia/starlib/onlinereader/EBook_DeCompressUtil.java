/*
 * Extracts a zip or rar archive into a directory, choosing the format by the file extension.
 * deCompress makes sure the target ends in a separator and then calls unzip or unrar. unzip runs
 * Ant's Expand task with GBK entry names and no overwriting. unrar walks the headers, converts
 * separators, rejects entries that resolve outside the target, creates parent folders and streams
 * each file out. All failures reach the caller as exceptions.
 */
package cn.evvetia.starlib.onlinereader;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Expand;

public class EBook_DeCompressUtil
{
    private static void unzip(String archive, String decompressDir)
            throws Exception
    {
        try
        {
            Project p = new Project();
            Expand e = new Expand();
            e.setProject(p);
            e.setSrc(new File(archive));
            // Files already present in the target are left untouched.
            e.setOverwrite(false);
            e.setDest(new File(decompressDir));
            // GBK is used to decode entry names stored in that Chinese charset.
            e.setEncoding("gbk");
            e.execute();
            return;
        } catch (Exception e)
        {
            throw e;
        }
    }


    private static void unrar(String archive, String decompressDir)
            throws Exception
    {
        Archive ar = null;
        FileOutputStream fos = null;
        try
        {
            ar = new Archive(new File(archive));
            FileHeader fh = ar.nextFileHeader();
            // set once a target directory had to be created
            boolean madeDir = false;
            while (fh != null)
            {
                // Directory entries write nothing; folders are created from the file paths.
                if (fh.isDirectory())
                {
                   
                } else
                {
                    File out = null;
                    String entrypath = "";
                    if (fh.isUnicode()){ 
                        entrypath = fh.getFileNameW().trim();               	
                    }else{
                        entrypath = fh.getFileNameString().trim();
                    }
                    String pathTemp = "";
                    // Separators are converted to the platform's and the parent folder is cut at
                    // the last separator. Example: target "/sd/out/" and entry "a\b.txt" give file
                    // "/sd/out/a/b.txt" and folder "/sd/out/a".
                    if (File.separator.equals("/")){
                    	entrypath = entrypath.replaceAll("\\\\", "/");
                        pathTemp = decompressDir + entrypath;
                        int k = pathTemp.lastIndexOf("/");
                        pathTemp = pathTemp.substring(0, k);
                    } else {
                    	entrypath = entrypath.replaceAll("/", "\\\\");
                        pathTemp = decompressDir + entrypath;
                        int k = pathTemp.lastIndexOf("\\");
                        pathTemp = pathTemp.substring(0, k);
                    }
                   
                    // An entry whose canonical path leaves the target, for example through "..",
                    // stops the whole extraction, and files already written stay on disk.
                    if (!isInsideDir(new File(decompressDir), new File(decompressDir + entrypath)))
                    {
                        throw new Exception("Archive entry is outside the target directory: " + entrypath);
                    }
                    File dir = new File(pathTemp);
                    if (!dir.exists()){
                        dir.mkdirs();
                        madeDir = true;
                    }else if (!madeDir && new File(decompressDir + entrypath).exists())
                    {
                        ar.close();
                        return;
                    }
                    out = new File(decompressDir + entrypath);
                    fos = new FileOutputStream(out);
                    ar.extractFile(fh, fos);
                    fos.close();
                    // Cleared after closing so the catch block does not close the same stream
                    // again.
                    fos = null;
                }
                fh = ar.nextFileHeader();
            }
            ar.close();
        } catch (Throwable e){
            if (fos != null){
                try{
                    fos.close();
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            if (ar != null)
            {
                try
                {
                    ar.close();
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            throw e;
        }
    }
    
    private static boolean isInsideDir(File base, File target) throws IOException
    {
        String basePath = base.getCanonicalPath();
        // The trailing separator stops a sibling with a longer name from passing. Example: base
        // "/out" becomes "/out/", so "/outside/x" fails the check.
        if (!basePath.endsWith(File.separator))
        {
            basePath += File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

	/**
	 * decompressDir must not be empty, since its last character is read. The format is the text
	 * after the last dot, so a name with no dot is compared whole and rejected.
	 */
	public static void deCompress(String srcfile, String decompressDir)
            throws Exception
    {
        if (!((decompressDir.charAt(decompressDir.length() - 1) == '/') ||
        		(decompressDir.charAt(decompressDir.length() - 1) == '\\')))
        {
            decompressDir += File.separator;
        }
        String zipfile = srcfile.substring(srcfile.lastIndexOf(".") + 1);
        if (zipfile.equalsIgnoreCase("zip"))
        {
            unzip(srcfile, decompressDir);
        } else if (zipfile.equalsIgnoreCase("rar"))
        {
            unrar(srcfile, decompressDir);
        } else
        {
            throw new Exception("不支持的压缩格式: " + srcfile);
        }
    }
}
