/*
 * Holds one download's URL, target path, file name, book name, finish flag and progress as plain
 * fields.
 */
package cn.evvetia.starlib.MainUI.Recommand.download;

import java.util.List;
import java.util.Map;

public class downloadData { 

	    public String url;
        public String sdPath;
        public String fileName;
        public String BookName;
        public boolean bFinish;
        public float progress;
        List<Map<String, Object>> mp3List;
}
