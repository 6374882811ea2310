/*
 * Plays audiobook chapters one at a time from a URL and remembers where each chapter was left off.
 * onCreate reads the chapter's title, URL, book name and list index from the launching Intent,
 * shows the saved position, and starts a worker thread that prepares a MediaPlayer and seeks to
 * that position. One progress thread polls the player every 200 ms and posts the position through
 * mHandler, so the progress bar and elapsed-time label change on the main thread. The
 * next/previous buttons and chapter completion save the current position, look up a neighbouring
 * chapter in a static chapter list, and run the loading path again with the same player. Positions
 * are stored in SharedPreferences, one file per book-and-chapter name, under the key "lastPos".
 */
package cn.evvetia.starlib.MainUI.Recommand;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.MainUI.Fragment.audioBook.eOnlineChapterActivity;
import cn.evvetia.starlib.radiowork.R;

import java.util.Map;

/**
 * 播放器
 */
public class  BookPlayerActivity extends Activity {
    TextView tv_title = null;
    ImageView title_menu = null;
    ImageView iv_player_bg = null;

    //播放状态返回键
    Button player_last = null;
    Button player_back = null;
    Button player_fwd = null;
    Button player_on = null;
    Button player_next = null;

    TextView player_start_time = null; //开始时间
    TextView player_end_time = null;  //结束时间
    ProgressBar pb_playerProgress = null;
    //声明播放线程对象
    progressThread progressTrd = null;

    /**
     * Seek step for the forward and back buttons, in milliseconds: 20000 ms is 20 seconds.
     */
    private static final int PLAYER_FWD_POSITION = 20000; //播放进度调整位置，时间间隔

    /**
     * Last known playback position in milliseconds. The progress thread writes it while playing
     * and saved-position reads overwrite it; it is stored under "lastPos" in onDestroy and on
     * every chapter change.
     */
    int mPlayerPosition = 0;
    String Title = null;
    String AudioUrl = null;
    String BookName = null;
    /**
     * Zero-based position of the current chapter in the chapter lists used by play_next and
     * play_pre; taken from the Intent extra "index", default 0.
     */
    int mIndex = 0;
    /**
     * Play/pause toggle state, where true means playing; only player_on's click handler flips it.
     */
    boolean mbPlayerState = true;
    /**
     * Created lazily on the loader thread and reused for every chapter; released in onDestroy.
     */
    MediaPlayer BookPlayer = null;

    /**
     * Each preference read or write points this at the current chapter's preferences file.
     */
    public static SharedPreferences    AudioPosPreferences;
    /**
     * Stored by SetChapterHandler; nothing in this class sends messages to it.
     */
    public static Handler mChapterHandler = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_player);
        initLayout();
    }

    public  void pause() {
        if (BookPlayer != null) {
            BookPlayer.pause();;
        }
    }

    public static void SetChapterHandler(Handler handler) {
        mChapterHandler = handler;
    }

    public  void resume() {
        if (BookPlayer != null) {
            BookPlayer.start();;
        }
    }

    /**
     * Seeks 20 s ahead, clamping at the end. At 30 000 ms it seeks to 50 000 and shows "00:50" at
     * once; at 95 000 ms of a 100 000 ms chapter the target of 115 000 is past the duration, so it
     * seeks to 100 000 and leaves the label to the progress poll. BookPlayer must already exist.
     */
    public void play_fwd() {
        int targetPos = BookPlayer.getCurrentPosition();
        targetPos += PLAYER_FWD_POSITION;
        if (targetPos >= BookPlayer.getDuration()) {
            BookPlayer.seekTo(BookPlayer.getDuration());
        } else {
            BookPlayer.seekTo(targetPos );
            String time = calculateTime(targetPos / 1000);
            player_start_time.setText(time);
        }

    }

    /**
     * Seeks 20 s back, clamping at 0. At 45 000 ms it seeks to 25 000 and shows "00:25"; at 15 000
     * ms the target of -5000 is not positive, so it seeks to 0. BookPlayer must already exist.
     */
    public void play_bwd() {
        int targetPos = BookPlayer.getCurrentPosition();
        targetPos -= PLAYER_FWD_POSITION;
        if (targetPos > 0 ) {
            BookPlayer.seekTo(targetPos);
            String time = calculateTime(targetPos / 1000);
            player_start_time.setText(time);
        } else {
            BookPlayer.seekTo(0);
        }

    }

        /**
         * Playback pauses whenever the activity leaves the foreground; onResume starts the player
         * again.
         */
        @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    @Override
    protected void onDestroy() {
        // The order is stop, end polling, release, then save. The saved value is the last position
        // the thread polled, so reopening this chapter resumes there. stopThread only clears the
        // flag, and the loop exits after its current sleep of up to 200 ms.
        super.onDestroy();
        stop();
        progressTrd.stopThread();
        if (BookPlayer != null) {
            BookPlayer.release();
        }
        setSysSetPreferences(BookName+"_"+Title,"lastPos", mPlayerPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }


    public  void stop() {
        if (BookPlayer != null) {
            BookPlayer.stop();;
        }
    }

    /**
     * The preferences file name is BookName + "_" + Title, so each chapter of each book keeps its
     * own "lastPos". commit() writes synchronously before returning.
     */
    public void setSysSetPreferences(String fn, String key, int value) {
        AudioPosPreferences = getSharedPreferences(fn, MODE_PRIVATE);
        SharedPreferences.Editor edit = AudioPosPreferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Returns 0 when the file or key does not exist, so a chapter that was never played starts
     * from the beginning.
     */
    public int  getSysSetPreferences(String fn, String key) {
        AudioPosPreferences = getSharedPreferences(fn, MODE_PRIVATE);
        int index = AudioPosPreferences.getInt(key, 0);
        return index;
    }
    /**
     * Runs on a worker thread because prepare() blocks while the stream buffers; view changes go
     * through runOnUiThread. Any exception from setDataSource, prepare, seekTo or start makes the
     * method return quietly, so that attempt never updates the duration label, never starts the
     * progress thread and never sets the listeners.
     */
    private void PlayBookFromUrl(String AudioUrl) {
            try {
                // One player is created for the activity's lifetime; later chapters reuse it.
                if (BookPlayer == null) {
                    BookPlayer = new MediaPlayer();
                    BookPlayer.setAudioStreamType(AudioManager. STREAM_MUSIC);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the position known so far while buffering, with a placeholder end
                        // time.
                        player_start_time.setText( calculateTime(mPlayerPosition / 1000));
                        player_end_time.setText("00:00:00");
                    }
                });

                BookPlayer.stop();
                // reset() returns the player to the idle state, which setDataSource needs when the
                // player has already held an earlier chapter's URL.
                BookPlayer.reset(); //重置为初始状态
                BookPlayer.setDataSource(AudioUrl);
                BookPlayer.prepare(); //缓冲
                // Resumes from the chapter's saved position in milliseconds, read again now that the
                // stopped player no longer feeds the progress loop. It is 0 for a chapter that was
                // never played.
                mPlayerPosition = getSysSetPreferences(BookName+"_"+Title,"lastPos");
                BookPlayer.seekTo(mPlayerPosition);
                BookPlayer.start(); //开始播放
            } catch(Exception e)
            {
                e.getMessage();
                return;
            }

        // Duration in milliseconds, the same unit as getCurrentPosition, so the bar's maximum and
        // its progress match. For example, 1 800 000 ms shows "30:00".
        final int duration = BookPlayer.getDuration();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                player_end_time.setText( calculateTime(duration/1000));
                //2.2 歌曲的进度条最大值
                pb_playerProgress.setMax(duration);
            }
        });
        //2.3 启动进度更新线程（只启动一次，换章时继续使用）
        if (progressTrd != null && progressTrd.getState() == Thread.State.NEW) {
            // A Thread object can be started only once, so this state check keeps a chapter change
            // from starting it a second time.
            progressTrd.start();
        }

        BookPlayer.setOnPreparedListener(new MediaPlayer.
                OnPreparedListener() {
                    //监听MediaPlayer是否准备完成
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.e("TAG", "Prepareing");
                    }
                });
        /**监听MediaPlayer是否播放完毕*/
        BookPlayer.setOnCompletionListener(new MediaPlayer. OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Sets the position to 0 before play_next, so the finished chapter is saved as 0
                // and replays from the start the next time it is opened.
                Log.e("TAG", "Completion!");
                pb_playerProgress.setProgress( 0 );
                BookPlayer.seekTo( 0 );
                mPlayerPosition = 0;
                play_next();
            }
        });
    }
    //3.完成子线程中的内容实现

    class progressThread extends Thread{
        boolean flag = true;
        @Override
        public void run() {
            super.run();
            //如果线程正常，那么就需要开始进行实现内容
            while (flag) {
                if(BookPlayer != null &&
                        pb_playerProgress != null && BookPlayer.isPlaying()) {
                    //3.1 获取当前播放的进度值
                    int currentPosition = BookPlayer.getCurrentPosition();
                    // This shared field is the value onDestroy and chapter changes save.
                    mPlayerPosition = currentPosition;
                    //使用handler传递消息，交给主线程，然后更新UI
                    Message msg = new Message();
                    // arg1 carries the position in milliseconds.
                    msg.what = AUDIO_UI_UPDATE;
                    msg.arg1 = currentPosition;
                    mHandler.sendMessage(msg);
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        public void stopThread() {
            flag = false;
        }
    }
    /**
     * Built during construction on the main thread, so handleMessage runs there and can update
     * views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //如果是UIChange，那么我们就修改进度条的增长变化
            if(msg.what == AUDIO_UI_UPDATE) {
                int position = msg.arg1;
                pb_playerProgress.setProgress(position);
                //4. 设置已经播放的歌曲的时间
                int totalSeconds = position / 1000;
                String time = calculateTime( totalSeconds );
                player_start_time.setText(time);
            }
        }
    };
    /**UI发生改变*/
    public static final int AUDIO_UI_UPDATE = 0x01;


    //计算播放时间
    /*
    传递的totalSeconds是以秒为单位的时间
    方法需要返回"XX:XX"
    多少分钟
    多少个60秒  -->  多少分钟
    剩余多少秒  -->  剩余秒

     */
    public String calculateTime(int totalSeconds) {
        // Formats seconds as minutes:seconds, padding each to two digits. Minutes are not capped:
        // 3725 s gives "62:05" and 6000 s gives "100:00". A negative input falls to the last
        // branch, so -5 gives "00:-5".
        String result = null;
        if(totalSeconds>=60) {
            //如果时间是大于一分钟的，那么就需要进行判断时间的计算
            int min = totalSeconds / 60;
            int sec = totalSeconds % 60;
            //处理一下分钟
            if(min < 10) {
                //如果分钟是一位数的话，那么需要在分钟位置取0
                //处理秒
                if(sec<10) {
                    //如果秒数也是一位数的话，那么也需要添加一个0
                    result = "0"+min+":0"+sec;
                }else {
                    //否则不需要添加0
                    result = "0"+min+":"+sec;
                }
            }
            else {
                //分钟不是一位数，是两位数，那么不需要添加0
                //处理秒
                if(sec<10) {
                    //如果秒是一位数的话，那么需要添加0
                    result = min+":0"+sec;
                }else {
                    //如果秒不是一位数的话，那么不需要添加0
                    result = min+":"+sec;
                }
            }
        }
        else {
            //不到一分钟应该是00:XX格式的
            if(totalSeconds>=0 && totalSeconds<10) {
                //时间在0-9秒之间的，我们啊需要处理成00:0X的格式
                result = "00:0"+totalSeconds;
            } else {
                //一分钟不到也需要格式化
                result = "00:"+totalSeconds;
            }
        }
        return result;
    }

    private  void initLayout() {
        // The progress thread is created here but only started after the first successful prepare.
        progressTrd = new progressThread();
        Intent intent =  getIntent();
         // The Intent extras are read before the saved position, because the preferences file name
         // is built from BookName and Title.
         Title = intent.getStringExtra("Title");
         AudioUrl = intent.getStringExtra("AudioUrl");
         BookName = intent.getStringExtra("BookName");
         mIndex = intent.getIntExtra("index", 0);
        tv_title = findViewById(cn.evvetia.blc.radio.R.id.tv_title);
        iv_player_bg = findViewById(R.id.iv_player_bg);
        player_last = findViewById(R.id.player_last);
        if (player_last != null) {
                player_last.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    play_pre();
                }
            });
        }
        player_back = findViewById(R.id.player_back);
        player_fwd = findViewById(R.id.player_fwd);
        player_on = findViewById(R.id.player_on);
        player_next = findViewById(R.id.player_next);
        if (player_next != null) {
                player_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    play_next();
                }
            });
        }
        // This saved position is used for the first display only; PlayBookFromUrl reads it again
        // after prepare.
        mPlayerPosition = getSysSetPreferences(BookName+"_"+Title,"lastPos");

        player_start_time = findViewById(R.id.player_start_time);
        // The end-time label is the view with id player_start_end.
        player_end_time = findViewById(R.id.player_start_end);
        //得到滑动条
       pb_playerProgress = findViewById(R.id.pb_playerProgress);
       pb_playerProgress.setProgress(mPlayerPosition);

        tv_title.setText(Title);
        String time = calculateTime(mPlayerPosition / 1000);
        player_start_time.setText(time);

        // Loading starts before the play/pause and seek listeners below are attached.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlayBookFromUrl(AudioUrl);
            }
        }).start();


        player_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is flipped first and then acted on: false pauses and shows the pause
                // drawable; true shows the play drawable and starts the player.
                mbPlayerState = !mbPlayerState;
                if (mbPlayerState == false) {
                    player_on.setBackgroundResource(cn.evvetia.starlib.radiowork.R.drawable.player_pause);
                   pause();
                } else {
                    player_on.setBackgroundResource(cn.evvetia.blc.radio.R.drawable.player_on);
                    resume();
                }
            }
        });

        player_fwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play_fwd();
            }
        });
        player_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play_bwd();
            }
        });

    }

    /**
     * BookChapterActivity's list and eOnlineChapterActivity's list are each checked in turn, and
     * both use and advance the same mIndex. With mIndex 2 in a four-item list, chapter 3 loads; at
     * index 3 the "最后一节" toast shows instead.
     */
    private void play_next() {
        if (BookChapterActivity.mBookList != null) {
            if ((mIndex + 1) < BookChapterActivity.mBookList.size() ) {
                mIndex++;
                Map map = BookChapterActivity.mBookList.get(mIndex);
                AudioUrl = map.get("AudioUrl").toString();
                // This must come before Title changes, so the outgoing chapter's position is
                // stored under its own name before the new chapter's position is read.
                setSysSetPreferences(BookName+"_"+Title,"lastPos", mPlayerPosition);
                Title = map.get("Title").toString();
                mPlayerPosition = getSysSetPreferences(BookName+"_"+Title,"lastPos");
                tv_title.setText(Title);
                Toast.makeText(BookPlayerActivity.this, Title, Toast.LENGTH_LONG).show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PlayBookFromUrl(AudioUrl);
                    }
                }).start();
            } else {
                Toast.makeText(BookPlayerActivity.this, "最后一节", Toast.LENGTH_LONG).show();
            }
        }
        if (eOnlineChapterActivity.mBookList != null) {
            if ((mIndex + 1) < eOnlineChapterActivity.mBookList.size() ) {
                mIndex++;
                Map map = eOnlineChapterActivity.mBookList.get(mIndex);
                AudioUrl = map.get("AudioUrl").toString();
                setSysSetPreferences(BookName+"_"+Title,"lastPos", mPlayerPosition);
                Title = map.get("Title").toString();
                mPlayerPosition = getSysSetPreferences(BookName+"_"+Title,"lastPos");
                tv_title.setText(Title);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PlayBookFromUrl(AudioUrl);
                    }
                }).start();
            } else {
                Toast.makeText(BookPlayerActivity.this, "最后一节", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Moves back only while mIndex - 1 > 0: from index 2 it loads index 1, and at index 1 or 0 it
     * shows "已经是第一节". Each list is handled in turn, as in play_next.
     */
    private void play_pre() {
        if (BookChapterActivity.mBookList != null) {
            if ((mIndex-1) > 0 ) {
                mIndex--;
                Map map = BookChapterActivity.mBookList.get(mIndex );
                AudioUrl = map.get("AudioUrl").toString();
                setSysSetPreferences(BookName+"_"+Title,"lastPos", mPlayerPosition);
                Title = map.get("Title").toString();
                mPlayerPosition = getSysSetPreferences(BookName+"_"+Title,"lastPos");
                tv_title.setText(Title);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PlayBookFromUrl(AudioUrl);
                    }
                }).start();
            } else {
                Toast.makeText(BookPlayerActivity.this,"已经是第一节", Toast.LENGTH_LONG).show();
            }
        }
         if (eOnlineChapterActivity.mBookList != null) {
             if ((mIndex-1) > 0 ) {
                 mIndex--;
                 Map map = eOnlineChapterActivity.mBookList.get(mIndex );
                 AudioUrl = map.get("AudioUrl").toString();
                 setSysSetPreferences(BookName+"_"+Title,"lastPos", mPlayerPosition);
                 Title = map.get("Title").toString();
                 mPlayerPosition = getSysSetPreferences(BookName+"_"+Title,"lastPos");
                 tv_title.setText(Title);
                 new Thread(new Runnable() {
                     @Override
                     public void run() {
                         PlayBookFromUrl(AudioUrl);
                     }
                 }).start();
             } else {
                 Toast.makeText(BookPlayerActivity.this,"已经是第一节", Toast.LENGTH_LONG).show();
             }
         }
    }
}
