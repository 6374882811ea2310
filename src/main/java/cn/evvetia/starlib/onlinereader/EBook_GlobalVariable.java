/*
 * Holds the reader's shared static state: the current read position and load position as line and
 * position pairs, a highlight position, a running last-read distance, flags for reaching the start
 * or end of the table of contents, and exit and continue flags. Positions, highlight and last-read
 * distance are guarded by read_and_load_lock; the two boundary flags use begin_and_end_lock.
 * can_exit, can_continue, set_Last_read_pos and set_Last_Light_pos take no lock.
 */
package cn.evvetia.starlib.onlinereader;

public class EBook_GlobalVariable {
    /**是否可以退出**/
    private static boolean can_exit=false;
    /**用于标记阅读的当前位置（持大段读，朗读，阅读窗口跳转发生改变的）和加载的当前位置（持大段加载文本）**/
    private static int now_read_pos,now_read_line,now_load_pos,now_load_line,last_read_location;
    /**高亮显示位置**/
    private static int high_light_pos,high_light_line;
    /**目录到达头尾**/
    private static boolean begin_reach=false,end_reach=false;
    /**重载线程是否可以进行**/
    private static boolean can_continue=false;
    /**锁对象**/
    private static Byte[] read_and_load_lock = new Byte[0];
    /**
     * Zero-length arrays serve only as monitors for synchronized blocks; keeping boundary flags on
     * their own lock means they never wait on position updates.
     */
    private static Byte[] begin_and_end_lock = new Byte[0];

    public static boolean isCan_exit() {
        return can_exit;
    }

    public static void setCan_exit(boolean can_exit) {
        EBook_GlobalVariable.can_exit = can_exit;
    }
    /**读取位置和加载位置的同步设定**/
    public static void set_load_pos_by_read()
    {
        // Both fields are copied inside one critical section, so no other method using this lock
        // can run between the line copy and the position copy.
        synchronized(read_and_load_lock)
        {
            EBook_GlobalVariable.now_load_line=EBook_GlobalVariable.now_read_line;
            EBook_GlobalVariable.now_load_pos=EBook_GlobalVariable.now_read_pos;
        }
    }
    public static void set_read_pos_by_load()
    {
        synchronized(read_and_load_lock)
        {
            EBook_GlobalVariable.now_read_line=EBook_GlobalVariable.now_load_line;
            EBook_GlobalVariable.now_read_pos=EBook_GlobalVariable.now_load_pos;
        }
    }
    public static int getHigh_light_line() {
        synchronized(read_and_load_lock)
        {
            return high_light_line;
        }
    }
    public static void setHigh_light_line(int high_light_line) {
        synchronized(read_and_load_lock)
        {
            EBook_GlobalVariable.high_light_line = high_light_line;
        }
    }
    public static int getHigh_light_pos() {
        synchronized(read_and_load_lock)
        {
            return high_light_pos;
        }
    }
    public static void setHigh_light_pos(int high_light_pos) {
        synchronized(read_and_load_lock)
        {
            EBook_GlobalVariable.high_light_pos = high_light_pos;
        }
    }

    /**
     * Copies the highlight pair into the read pair; set_Last_Light_pos below does the reverse.
     */
    public static void set_Last_read_pos()  /**根据上次高亮位置设置阅读位置**/
    {
        EBook_GlobalVariable.now_read_line=EBook_GlobalVariable.high_light_line;
        EBook_GlobalVariable.now_read_pos=EBook_GlobalVariable.high_light_pos;
    }
    public static void set_Last_Light_pos()  /**根据阅读位置设置高亮位置**/
    {
        EBook_GlobalVariable.high_light_line=EBook_GlobalVariable.now_read_line;
        EBook_GlobalVariable.high_light_pos=EBook_GlobalVariable.now_read_pos;
    }
    /**重置高亮位置**/
    public static void set_Highlight_zero()
    {
        synchronized(read_and_load_lock)
        {
            // The chained assignment zeroes both highlight fields in one locked step.
            EBook_GlobalVariable.high_light_pos=EBook_GlobalVariable.high_light_line=0;
        }
    }

    public static void set_last_read_location(int distance)
    {
        synchronized(read_and_load_lock)
        {
            // Adds to the running total instead of replacing it. A negative distance moves it
            // back, so calls with 5 and then -2 leave 3 until reset_last_location zeroes it.
            EBook_GlobalVariable.last_read_location+=distance;
        }
    }

    public static void reset_last_location()
    {
        synchronized(read_and_load_lock)
        {
            EBook_GlobalVariable.last_read_location=0;
        }
    }

    public static int get_last_read_location(){
        synchronized(read_and_load_lock)
        {
            return EBook_GlobalVariable.last_read_location;
        }
    }

    public static int getNow_read_line() {
        synchronized(read_and_load_lock)
        {
            return now_read_line;
        }
    }
    public static void setNow_read_line(int nowReadLine) {
        synchronized(read_and_load_lock)
        {
            now_read_line = nowReadLine;
        }
    }
    public static int getNow_read_pos() {
        synchronized(read_and_load_lock)
        {
            return now_read_pos;
        }
    }
    public static void setNow_read_pos(int nowReadPos) {
        synchronized(read_and_load_lock)
        {
            now_read_pos = nowReadPos;
        }
    }
    public static int getNow_load_line() {
        synchronized(read_and_load_lock)
        {
            return now_load_line;
        }
    }
    public static void setNow_load_line(int nowLoadLine) {
        synchronized (read_and_load_lock)
        {
            now_load_line = nowLoadLine;
        }
    }
    public static int getNow_load_pos() {
        synchronized (read_and_load_lock)
        {
            return now_load_pos;
        }
    }
    public static void setNow_load_pos(int nowLoadPos) {
        synchronized(read_and_load_lock)
        {
            now_load_pos = nowLoadPos;
        }
    }

    /**
     * Zeroes read and load positions only; highlight and last_read_location keep their values and
     * have their own reset methods.
     */
    public static void reset()
    {
        synchronized(read_and_load_lock)
        {
            now_load_line=0;
            now_load_pos=0;
            now_read_line=0;
            now_read_pos=0;
        }
    }
    /**目录到达边界**/
    public static boolean isBegin_reach() {
        synchronized(begin_and_end_lock)
        {
            return begin_reach;
        }
    }
    public static void setBegin_reach(boolean begin_reach) {
        synchronized(begin_and_end_lock)
        {
            EBook_GlobalVariable.begin_reach = begin_reach;
        }
    }
    public static boolean isEnd_reach() {
        synchronized(begin_and_end_lock)
        {
            return end_reach;
        }
    }
    public static void setEnd_reach(boolean end_reach) {
        synchronized(begin_and_end_lock)
        {
            EBook_GlobalVariable.end_reach = end_reach;
        }
    }
    /**重置边界**/
    public static void resetBeginAndEnd()
    {
        synchronized(begin_and_end_lock)
        {
            // Both flags are cleared under one lock, so a reader holding begin_and_end_lock sees
            // either both old values or both false.
            EBook_GlobalVariable.begin_reach=false;
            EBook_GlobalVariable.end_reach=false;
        }
    }
    /**重载线程是否可以进行**/
    public static boolean isCan_continue() {
        return can_continue;
    }
    public static void setCan_continue(boolean can_continue) {
        EBook_GlobalVariable.can_continue = can_continue;
    }

}
