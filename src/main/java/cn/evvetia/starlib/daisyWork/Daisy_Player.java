/*
 * Plays one span of an audio URL, from seekStart to seekend milliseconds, through a single
 * MediaPlayer, and reports span ends through mHandler. Callers set the span with setSeekPosition
 * and then call playUrl, which resets, prepares synchronously and seeks but doesn't itself call
 * start. When bPlayerRunTrd is set, playUrl also starts a SpanEndWatcher thread that polls the
 * position and pauses at seekend. Track completion sends the same LIST_DAISY_READ message. The
 * span fields are static, so all instances share them.
 */
package cn.evvetia.starlib.daisyWork;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Timer;

public class Daisy_Player implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener

{
	public static final int LIST_UI_UPDATE = 1;
	public static final int LIST_DAISY_READ = 2;
	public MediaPlayer mediaPlayer; // 媒体播放器
	public static int seekStart = 0; // 设置起始位置
	public static int seekend = 0; // 设置终点位置
	public static String seekVoice = "";
	private Timer mTimer = new Timer();

	private SeekBar seekBar; // 拖动条
	public Handler mHandler; // 消息的句柄

	public boolean bPlayerRunTrd = false; // 控制时间测试的线程

	// 通过外部传进的参数，设置SeekBar对象
	public Daisy_Player(SeekBar seekBar) {
		super();
		this.seekBar = seekBar;
		mediaPlayer = new MediaPlayer();
	}

	// 设置UI句柄指针
	public void setMsgHander(Handler handler ) {
		mHandler = handler;
	}

	// 提供一个播放音乐的方法
	public void play() {
		// 如果还没有播放器，退出
		if (mediaPlayer == null)
			return;
		mediaPlayer.start();
	}

	// 准备完成后播放音乐
	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
		Log.e("mediaPlayer", "onPrepared");
	}

	// 播放完成时调用的函数
	@Override
	public void onCompletion(MediaPlayer player) {
		Log.e("mediaPlayer", "onCompletion");
	}

	// 缓冲更新的时候调用的函数
	@Override
	public void onBufferingUpdate(MediaPlayer player, int bufferingProgress) {
		// 如果还没有播放器，退出
		if (mediaPlayer == null)
			return;
		if (seekBar != null)
		{
			// bufferingProgress is a percentage, so it fits a SeekBar with a max of 100; the
			// computed play percentage is only logged.
			seekBar.setSecondaryProgress(bufferingProgress);
			int currentProgress = seekBar.getMax()
					* mediaPlayer.getCurrentPosition() // 播放进度百分比
					/ mediaPlayer.getDuration();
			Log.e(currentProgress + "% play", bufferingProgress + " buffer");
		}
		int currentPosition = mediaPlayer.getCurrentPosition();
		Log.e(currentPosition + "% play", seekend + " buffer");

		int position = mediaPlayer.getCurrentPosition();
	}
	public void setSeekPosition( String sVoice,int begin, int end ) {
		seekVoice = sVoice;
		seekStart = begin;
		seekend = end;
		// Keeps the end after the start: begin 5000 with end 3000 gives an end of 5001.
		if( seekend < seekStart )
			seekend = seekStart + 1;		
	}
	// 从seekStart开始播放seekVoice
	public void playUrl() {
		try {
			// 如果还没有播放器，退出
			if (mediaPlayer == null)
				return;
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// reset returns the player to idle so a new data source can be set, whatever it was
			// doing before.
			mediaPlayer.reset();// 把各项参数恢复到初始状态
			mediaPlayer.setDataSource(seekVoice);
			// prepare blocks the calling thread until the source, possibly a network URL, is
			// ready.
			mediaPlayer.prepare(); // 进行缓冲

			mediaPlayer.seekTo(seekStart); // seekTo是播放位置

			// 注册一个缓冲监听器
			mediaPlayer.setOnBufferingUpdateListener(this);

			mediaPlayer.setOnPreparedListener(this);// 注册一个监听器- 设置MediaPlayer异步准备完成时的回调
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// 读完所有数据后调用返回消息，应该开始下一段目录内容朗读
					if( mHandler != null )	
					{
						Message msg = new Message();  
						msg.what = LIST_DAISY_READ;
						mHandler.sendMessage(msg);
					}
				}

			});

			// 解决时间误差问题,确保在缓冲区
			int duration = mediaPlayer.getDuration();
			// Example: a duration of 61850 and a seekend of 61900 share second 61, so seekend
			// becomes 61000 and the watcher can reach it before the track ends.
			if (duration / 1000 == seekend / 1000) {
				seekend = (duration / 1000) * 1000;
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Clearing the flag through setPlayerThread ends the watcher loop within about 100 ms.
		if (bPlayerRunTrd) {
			new Thread(new SpanEndWatcher()).start();
		}
	}

	// 从上层获取的播放进度，-当前进度
	public void playPercent(int begin, int end) {
		// There is no null check here, nor in pause and resume, so these must not be called after
		// stop().
		seekStart = begin;
		seekend = end;
		mediaPlayer.seekTo(seekStart); // seekTo是播放位置 毫秒
	}

	// 暂停播放
	public void pause() {
		mediaPlayer.pause();
	}

	// 提供一个恢复播放的方法
	public void resume() {

		mediaPlayer.start();
	}

	// 停止播放 ，是一段朗读结束的时候
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			// After release the field is nulled, which makes play and playUrl return and stops the
			// watcher.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	// 定时轮询播放位置
	public class SpanEndWatcher implements Runnable {
		private static final String TAG = "My Runnable ===> ";

		@Override
		public void run() {
			Log.d(TAG, "run");
			while (bPlayerRunTrd) { // 轮寻是否开始下一段的播放
				try {

					Thread.sleep(100); // 100毫秒询问一次
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// stop() can null the player from another thread, so this check ends the loop.
				if (mediaPlayer == null) {
					break;
				}
				int curPosition = mediaPlayer.getCurrentPosition();
				String str = "curPosition" + String.valueOf(curPosition) + "seekend="
						+ String.valueOf(seekend);

				// At the span end playback pauses and LIST_DAISY_READ asks for the next span.
				if (curPosition >= seekend) {
					mediaPlayer.pause();
					if (mHandler != null) {
						Message msg = new Message();
						msg.what = LIST_DAISY_READ;
						mHandler.sendMessage(msg);
					}
					break;
				}
			}
		}
	}

	// 设置线程状态
	public void setPlayerThread(boolean bCondition) {
		bPlayerRunTrd = bCondition;
	}
}
