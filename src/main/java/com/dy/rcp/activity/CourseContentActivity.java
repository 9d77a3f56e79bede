/*
 * Shows a course study page in a WebView, loaded with the course id, a target section and the
 * login token from Dysso, and adds native features around it. The page calls back through a
 * JavaScript object named "dayang" to open pictures or videos. Urls ending in mp4 or 3gp play in
 * an embedded MediaPlayer on a SurfaceView, and any other url opens CourseNewVideoActivity. A
 * course directory is fetched by courseId, parsed with Gson and shown in a full-screen popup.
 * Choosing a section there runs the page's jumpPage function, but only after onPageFinished has
 * set onloadfinish. Video state (mediaPlayer, currentPosition, isFirstCreateSurface,
 * isFromHomeInto, isPlaying) is shared by the surface callbacks, the lifecycle methods and a
 * polling thread that posts to handler every 500 ms to refresh the seek bar.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.msl.IM;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.RCPApp;
import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.listener.TouchAnimationListener;
import com.dy.rcp.util.DateUtil;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcp.view.adapter.CourseDirectoryPopExpAdapter;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also the seek bar listener for the video controls, so a released thumb seeks through
 * onStopTrackingTouch.
 */
public class CourseContentActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private final Logger L = LoggerFactory.getLogger(getClass());

	private Context context;
	/**
	 * Read from the "Course_ID" bundle of the launching Intent; onCreate fails if that bundle is
	 * absent.
	 */
	private int courseId;
	private String courseName;
	/**
	 * Section id to open on arrival, with 0 meaning none. It is sent as the "target" url
	 * parameter, passed to jumpPage on the first finished load, and used to pre-expand the
	 * directory; SetItemSelectedWithClassID resets it to 0 once the page has loaded.
	 */
	private int autoSkipId;
	/**
	 * Taken from the "uid" key with default 0; TeacherClickListener treats 0 as no teacher found.
	 */
	private int authorId;
	private LinearLayout mainview;

	/**
	 * Becomes true on the first onPageFinished. Until then hidePopGoWebview drops jumpPage calls
	 * and onPageFinished knows a jump is still pending.
	 */
	private boolean onloadfinish = false;
	private WebView webview;
	private View titleLayout;
	private View rela_exit, rela_directory, rela_dynamic;
	private View teacherLayout;

	private EditText noteEditText;
	private ImageView iv_portrait;
	private Button sendNoteBtn;
	/**
	 * progressDialog is created lazily and shown on every page start; loadingProgressDialog is
	 * built in onCreate and dismissed when a note send succeeds.
	 */
	private ProgressDialog progressDialog, loadingProgressDialog;

	private CourseDirectoryPopExpAdapter expDirectoryAdapter;

	private View directory_layoutview;
	private View space_exit;
	/**
	 * Null until the directory is first opened and again after each dismissal, so the next open
	 * rebuilds the popup from directory_layoutview.
	 */
	private PopupWindow directorywinodw;
	private ExpandableListView expListview_directory;
	/**
	 * Can return null whenever the popup is not built or has been dismissed.
	 */
	public PopupWindow getPopuWindow() {
		return directorywinodw;
	}

	private TextView text_all;
	private TextView text_marked;
	private TextView text_noted;

	private ImageView all;
	private ImageView marked;
	private ImageView noted;

	/**
	 * Null until the directory response parses; DirectoryClickListener will not open the popup
	 * while it is null.
	 */
	private CourseDirectory directorycontent;

	private LinearLayout lin_function_menu;
	private SeekBar sb_video;
	private ImageView iv_play_pause_video;
	private TextView tv_real_time;
	private TextView tv_all_time;
	private ImageView iv_full_screen;
	private ImageView iv_video_back;
	private ImageView iv_video_close;
	private LinearLayout lin_topMenu;
	/**
	 * Assigned in initVideo; its VISIBLE state is what onResume and hideAndStopVideo read as "the
	 * video panel is open".
	 */
	private LinearLayout frameVideo;
	
	private MediaPlayer mediaPlayer;
	private boolean PauseFlag = false;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Playback position in milliseconds that onPrepared seeks to. It is saved on surface
	 * destruction, set by the seek bar and reset to 0 on completion or when a new url starts.
	 */
	private int currentPosition = 0;
	private Thread thread;
	/**
	 * Loop condition of the polling thread; stop, finish and the error listener clear it so the
	 * loop ends.
	 */
	private boolean isPlaying;
	/**
	 * While true, handler shows the full duration as the elapsed time; a seek clears it.
	 */
	private boolean isCompletion = false;
	/**
	 * True until the first surfaceCreated. Before that, clickWebVideo leaves starting playback to
	 * surfaceCreated instead of calling play_video itself.
	 */
	private boolean isFirstCreateSurface = true;
	/**
	 * Set by onResume when the panel was open but the player had been released, so the next
	 * surfaceCreated prepares the video paused at currentPosition.
	 */
	private boolean isFromHomeInto = false;
	/**
	 * Keeps the no-network toast in handler to once per updateSeekBar run.
	 */
	private boolean isHasShowNoNet = false;
	private String videoUrl;

	private RCPApp shareHandler;
	/**
	 * Taken from the application object; sendCallBack sends it a what=0 message after a note is
	 * saved.
	 */
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;
	private ImageView note_button;
	private EditText note;

	private final String TAG = CourseContentActivity.class.getName() + "--->";

	/**
	 * Resizes the video frame for the new orientation. Landscape fills the screen, portrait uses
	 * 200 dp of height. It also swaps the full-screen icon and shows the back button in landscape,
	 * the close button in portrait. It relies on initVideo having assigned frameVideo and the
	 * video buttons.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ViewGroup.LayoutParams lp = frameVideo.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			frameVideo.setLayoutParams(lp);

			lin_function_menu = (LinearLayout) findViewById(R.id.lin_function_menu);
			iv_full_screen.setImageResource(R.drawable.iv_exit_full);
			showOrHideView(iv_video_close, View.GONE);
			showOrHideView(iv_video_back, View.VISIBLE);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			ViewGroup.LayoutParams lp = frameVideo.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewUtil.dip2px(this, 200);
			frameVideo.setLayoutParams(lp);

			lin_function_menu = (LinearLayout) findViewById(R.id.lin_function_menu);
			iv_full_screen.setImageResource(R.drawable.iv_video_expand);
			showOrHideView(iv_video_close, View.VISIBLE);
			showOrHideView(iv_video_back, View.GONE);
		}
	}

	/**
	 * Reads the launch extras, builds the layout and title bar, starts the directory request, then
	 * loads the course page; the directory may arrive before or after the page finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Every extra comes from the bundle stored under "Course_ID"; skipId and uid default to 0
		// when missing.
		courseId = getIntent().getBundleExtra("Course_ID").getInt("ID");
		courseName = getIntent().getBundleExtra("Course_ID").getString("courseName");
		autoSkipId = getIntent().getBundleExtra("Course_ID").getInt("skipId", 0);
		Log.e(TAG + " **课程id ，对应章节id", courseId + ", " + autoSkipId);
		authorId = getIntent().getBundleExtra("Course_ID").getInt("uid", 0);
		setContentView(R.layout.activity_course_content);
		context = this;
		mainview = (LinearLayout) findViewById(R.id.course_rootview);
		lin_topMenu = (LinearLayout) findViewById(R.id.titlelayout);
		// The HTTP helper uses the application context, so it must be set before
		// loaddirectoryData issues its request.
		H.CTX = getApplicationContext();
		// Spinner dialog for sending a note; sendCallBack dismisses it.
		loadingProgressDialog = new ProgressDialog(this);
		loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingProgressDialog.setMessage("数据加载中，请稍等.....");
		loadingProgressDialog.setIndeterminate(false);
		shareHandler = (RCPApp) getApplication();
		courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();
		// The bottom bar's head icon and send button both report to this activity's onClick.
		initBotNoteBar();
		initTitleContent();
		loaddirectoryData();
		initWebView();
	}

	// 底部添加笔记栏
	private void initBotNoteBar() {
		iv_portrait = (ImageView) findViewById(R.id.activity_course_content_head_icon);
		noteEditText = (EditText) findViewById(R.id.activity_course_content_edit_note);
		sendNoteBtn = (Button) findViewById(R.id.activity_course_content_send_note_btn);
		iv_portrait.setOnClickListener(this);
		sendNoteBtn.setOnClickListener(this);
	}

	/**
	 * Wires the title bar. Exit steps back through web history or finishes, directory opens the
	 * popup, dynamic opens CourseDynamicActivity, and the teacher area goes to
	 * TeacherClickListener.
	 */
	private void initTitleContent() {
		titleLayout = findViewById(R.id.titlelayout);
		rela_exit = findViewById(R.id.rela_exit);
		rela_exit.setOnClickListener(new ExitClickListener());
		rela_directory = findViewById(R.id.rela_directory);
		rela_directory.setOnClickListener(new DirectoryClickListener());
		rela_dynamic = findViewById(R.id.rela_dynamic);
		rela_dynamic.setOnClickListener(new DynamicCilckListener());

		teacherLayout = findViewById(R.id.learn_page_teacher_layout);
		teacherLayout.setOnClickListener(new TeacherClickListener());
	}

	private FrameLayout mFullscreenContainer;
	private xWebChromeClient xwebchromeclient;
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		mFullscreenContainer = (FrameLayout) findViewById(R.id.fullscreen_custom_content);

		webview = (WebView) findViewById(R.id.course_webView);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		// 禁止越界滚动
		webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
		webSettings.setPluginState(WebSettings.PluginState.ON); // 设置使用插件的方式
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		// LOAD_NO_CACHE makes each load fetch from the network, so section content is always
		// current but needs a connection.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setScrollbarFadingEnabled(false);

		xwebchromeclient = new xWebChromeClient();
		webview.setWebChromeClient(xwebchromeclient);

		webview.setWebViewClient(webviewClient);
		// Logs the url with the token masked; the real token goes only into the loaded url below.
		Log.i("AAAAA", Config.getCourseContentStudyURL() + courseId + "&token=***");
		// For courseId 12 and autoSkipId 0 this is the study base url followed by
		// "12&target=0&token=" and the token.
		String url = Config.getCourseContentStudyURL() + courseId + "&target=" + autoSkipId + "&token=" + Dysso.getToken();
		webview.loadUrl(url);

		// Long press is consumed (returns true) and only reveals the top menu.
		webview.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				ViewUtil.showTopMenu(lin_topMenu);
				return true;
			}
		});
		webview.setOnTouchListener(new TouchAnimationListener(lin_topMenu, 0));
		bindJavaScript();
	}

	/**
	 * The handler is created here on the UI thread. The JavaScript methods run on a WebView
	 * background thread, so each posts its work to the UI thread and returns null to the page at
	 * once. Each posted task checks isCoursePageShown again when it runs, so the native action
	 * happens only while the course host is displayed.
	 */
	private void bindJavaScript() {
		final Handler mHandler = new Handler();
		webview.addJavascriptInterface(new Object() {

			// 单个照片查看详情时，传递单个图片url
			@JavascriptInterface
			public String clickOnePhoto(final String photoUrl) {

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!isCoursePageShown()) {
							return;
						}
						Log.e("TAG+one", "" + photoUrl);
						String[] photos = { photoUrl };
						clickPicture(photos);
					}

				});

				return null;
			}

			// 点击图片查看，传递图片url数组
			@JavascriptInterface
			public String clickPhotoDoc(final String[] photos) {

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!isCoursePageShown()) {
							return;
						}
						// Logs the array length and the array reference, not its elements.
						Log.e("TAG+s", photos.length + "——" + photos);
						clickPicture(photos);
					}
				});

				return null;
			}

			// 点击视频，传递视频url(mp4格式的单独处理)
			@JavascriptInterface
			public String clickVideo(final String video_Url) {

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!isCoursePageShown()) {
							return;
						}
						clickWebVideo(video_Url);
					}
				});

				return null;
			}
		}, "dayang");

	}

	/**
	 * True only when the WebView's current url has the same host as the configured study url,
	 * compared without case. A null WebView, a null url or a url without a host, such as
	 * about:blank after onDestroy, all give false.
	 */
	private boolean isCoursePageShown() {
		if (webview == null || webview.getUrl() == null) {
			return false;
		}
		String host = Uri.parse(webview.getUrl()).getHost();
		String courseHost = Uri.parse(Config.getCourseContentStudyURL()).getHost();
		return host != null && host.equalsIgnoreCase(courseHost);
	}

	/**
	 * Stops and hides any inline video before handing the urls to PhotoViewPagerActivity under
	 * "PhotoUrl".
	 */
	public void clickPicture(String[] photos) {
		hideAndStopVideo();
		Intent i_pic = new Intent(CourseContentActivity.this, PhotoViewPagerActivity.class);
		i_pic.putExtra("PhotoUrl", photos);
		startActivity(i_pic);
	}

	/**
	 * Chooses the player by suffix, case-sensitively. A url ending "mp4" or "3gp" plays inline,
	 * while one ending "MP4" or in any other suffix goes to CourseNewVideoActivity under
	 * "VideoUrl".
	 */
	public void clickWebVideo(String video_Url) {
		if (video_Url.endsWith("mp4") || video_Url.endsWith("3gp")) {
			if (!InternetUtil.hasInternet(this)) {
				ToastUtil.toastLong("请检查网络是否连接");
				return;
			}
			// Clicking the url already loaded only shows a toast. A different url first releases
			// the current player through stop so a fresh one can be prepared.
			if (mediaPlayer != null) {
				if (videoUrl.equals(video_Url)) {
					ToastUtil.toastShort("视频正在播放");
					return;
				} else {
					stop();
				}
			}
			Log.e("TAG+video", "" + video_Url);
			// Resets the flags for a new clip so playback starts at 0 and is not treated as a
			// resume.
			isCompletion = false;
			isFromHomeInto = false;
			videoUrl = video_Url;
			currentPosition = 0;
			showOrHideView(lin_topMenu, View.VISIBLE);
			initVideo();
			// Once a surface has been created, the clip is prepared right away; on the very first
			// open, surfaceCreated starts it instead.
			if (!isFirstCreateSurface) {
				play_video(false);
			}
		} else {
			Intent intent = new Intent(this, CourseNewVideoActivity.class);
			intent.putExtra("VideoUrl", video_Url);
			startActivity(intent);
		}
	}

	/**
	 * Reveals the video panel at 200 dp with a fade if it is hidden, then binds the controls. The
	 * play button stays disabled until onPrepared. The player and surface holder are created only
	 * when missing, so repeated opens reuse them.
	 */
	private void initVideo() {
		frameVideo = (LinearLayout) findViewById(R.id.frame_dialog_video);
		if (frameVideo != null && frameVideo.getVisibility() == View.GONE) {
			ViewUtil.setAlpha(frameVideo, 0f, 1f);

			showOrHideView(frameVideo, View.VISIBLE);
			ViewGroup.LayoutParams lp = frameVideo.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewUtil.dip2px(this, 200);
			frameVideo.setLayoutParams(lp);
		}
		lin_function_menu = (LinearLayout) findViewById(R.id.lin_function_menu);
		surfaceView = (SurfaceView) findViewById(R.id.sv_course_detail);
		surfaceView.setVisibility(View.VISIBLE);
		// A tap toggles the control bar together with the close button in portrait or the back
		// button in landscape. It returns false so the touch is not consumed.
		surfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (ViewUtil.isScreenOrientationPortrait(v.getContext())) {
					if (lin_function_menu.getVisibility() == View.GONE) {
						showOrHideView(iv_video_close, View.VISIBLE);
						showOrHideView(lin_function_menu, View.VISIBLE);
					} else {
						showOrHideView(iv_video_close, View.GONE);
						showOrHideView(lin_function_menu, View.GONE);
					}
				} else {
					if (lin_function_menu.getVisibility() == View.GONE) {
						showOrHideView(iv_video_back, View.VISIBLE);
						showOrHideView(lin_function_menu, View.VISIBLE);
					} else {
						showOrHideView(iv_video_back, View.GONE);
						showOrHideView(lin_function_menu, View.GONE);
					}
				}

				return false;
			}
		});
		iv_video_back = (ImageView) findViewById(R.id.iv_video_back);
		iv_video_close = (ImageView) findViewById(R.id.iv_video_close);
		sb_video = (SeekBar) findViewById(R.id.sb_video_progress);
		iv_play_pause_video = (ImageView) findViewById(R.id.btn_play_pause_video);
		iv_full_screen = (ImageView) findViewById(R.id.btn_full_screen);
		tv_real_time = (TextView) findViewById(R.id.tv_video_real_time);
		tv_all_time = (TextView) findViewById(R.id.tv_video_all_time);
		iv_video_back.setOnClickListener(this);
		iv_video_close.setOnClickListener(this);
		iv_play_pause_video.setOnClickListener(this);
		iv_full_screen.setOnClickListener(this);
		sb_video.setOnSeekBarChangeListener(this);
		iv_play_pause_video.setEnabled(false);
		iv_play_pause_video.setClickable(false);
		if (mediaPlayer == null) {
			initMediaPlayer();
		}
		if (surfaceHolder == null) {
			initSurfaceHolder();
		}

	}

	/**
	 * Creates the player on the music stream and installs the completion and error listeners; the
	 * prepared listener is attached per clip in play_video.
	 */
	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// After completion the position resets to 0, so the next prepare, for example
				// after a seek or a resume, starts from the beginning unless a seek sets it again.
				isCompletion = true;
				PauseFlag = true;
				iv_play_pause_video.setImageResource(R.drawable.iv_video_pause);
				currentPosition = 0;
				System.out.println(TAG + "mediaPlayeron-Completion");

			}
		});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The failed player is released and nulled, and isPlaying is cleared so the
				// polling thread stops. Returning false lets MediaPlayer go on to call the
				// completion listener as well.
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				isPlaying = false;
				System.out.println(TAG + "mediaPlayeron-Error");
				return false;
			}
		});

	}

	/**
	 * Attaches the surface callbacks that drive playback. Playback starts only from
	 * surfaceCreated, and surfaceDestroyed tears the player down.
	 */
	private void initSurfaceHolder() {

		surfaceHolder = surfaceView.getHolder();
		// Push-buffer surfaces are set only on API 14 and older.
		if (Build.VERSION.SDK_INT <= 14) {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Saves the position before releasing, so a later surfaceCreated with
				// isFromHomeInto can resume there.
				if (mediaPlayer != null) {
					currentPosition = mediaPlayer.getCurrentPosition();
					stop();
				}
				Log.e(TAG, "surfaceHolder -destroy");

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Without a connection nothing is prepared, but isFirstCreateSurface is still
				// cleared below, so later clicks prepare directly.
				if (InternetUtil.hasInternet(CourseContentActivity.this)) {
					if (isFirstCreateSurface) {
						play_video(false);
					}
					if (isFromHomeInto) {
						play_video(true);
						isFromHomeInto = false;
					}
				} else {
					ToastUtil.toastLong("请检查网络是否连接");
				}
				isFirstCreateSurface = false;
				Log.e(TAG, "surfaceHolder -create");
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}
		});

	}

	/**
	 * Sets the data source and display, then prepares asynchronously. onPrepared seeks to
	 * currentPosition, starts playback and begins polling; with isShouldPause it pauses at once,
	 * leaving the frame at the saved spot. Any exception is printed and playback simply does not
	 * start, with the play button left disabled.
	 */
	private void play_video(final boolean isShouldPause) {
		if (mediaPlayer == null) {
			initMediaPlayer();
		}
		if (surfaceHolder == null) {
			initSurfaceHolder();
		}
		try {
			mediaPlayer.setDataSource(videoUrl);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.prepareAsync();

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					iv_play_pause_video.setImageResource(R.drawable.iv_video_play);
					iv_play_pause_video.setEnabled(true);
					iv_play_pause_video.setClickable(true);
					mediaPlayer.seekTo(currentPosition);
					mediaPlayer.start();
					updateSeekBar();
					if (isShouldPause) {
						iv_play_pause_video.setImageResource(R.drawable.iv_video_pause);
						mediaPlayer.pause();
					}
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Receives what=0 from the polling thread about every 500 ms and moves the seek bar and
	 * elapsed-time label to the player's position in milliseconds. It shows the no-network toast
	 * once per run.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (mediaPlayer != null) {
					if (!InternetUtil.hasInternet(CourseContentActivity.this) && !isHasShowNoNet) {
						ToastUtil.toastLong("请检查网络是否连接");
						isHasShowNoNet = true;
					}
					sb_video.setProgress(mediaPlayer.getCurrentPosition());
					String realTime = DateUtil.milliseconds2Time(mediaPlayer.getCurrentPosition());
					tv_real_time.setText(realTime);
					if (isCompletion) {
						tv_real_time.setText(DateUtil.milliseconds2Time(mediaPlayer.getDuration()));
						return;
					}
				}

			}
		}

	};

	/**
	 * The seek bar's maximum is the duration in milliseconds, so its progress is a playback
	 * position. For a 90 000 ms clip, dragging to the middle gives progress 45 000, which
	 * onStopTrackingTouch passes to seekTo. Each call starts a new polling thread that loops while
	 * isPlaying, sleeping 500 ms between messages.
	 */
	private void updateSeekBar() {
		isHasShowNoNet = false;
		String allTime = DateUtil.milliseconds2Time(mediaPlayer.getDuration());
		sb_video.setMax(mediaPlayer.getDuration());
		tv_all_time.setText("/" + allTime);
		thread = new Thread() {

			@Override
			public void run() {
				try {
					isPlaying = true;
					while (isPlaying) {
						handler.sendEmptyMessage(0);
						sleep(500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
		thread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A player that survived the pause still owns a surface that was not destroyed, so it is
		// kept as it is.
		if (mediaPlayer != null) {
			return;
		}
		// Reached only with no player, so surfaceHolder is cleared as well and initSurfaceHolder
		// attaches fresh callbacks.
		mediaPlayer = null;
		surfaceHolder = null;
		// With the panel open, the player is rebuilt disabled and isFromHomeInto makes the next
		// surfaceCreated prepare it paused at currentPosition; otherwise the top menu hides after
		// 3 s.
		if (frameVideo != null && frameVideo.getVisibility() == View.VISIBLE) {
			isFromHomeInto = true;
			PauseFlag = true;
			sb_video.setProgress(currentPosition);
			iv_play_pause_video.setEnabled(false);
			iv_play_pause_video.setClickable(false);
			initMediaPlayer();
			initSurfaceHolder();
		} else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ViewUtil.hideTopMenu(lin_topMenu);
				}
			}, 3000);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			if (iv_play_pause_video != null) {
				iv_play_pause_video.setImageResource(R.drawable.iv_video_pause);
			}
		}
	}

	@Override
	public void finish() {
		isPlaying = false;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (webview != null) {
			webview.clearHistory();
			webview.clearCache(true);
			webview.loadUrl("about:blank");
			mainview.removeView(webview);
			webview.removeAllViews();
			webview.destroy();
			webview = null;
		}
		stop();
		isFirstCreateSurface = true;
		directorywinodw = null;
		directory_layoutview = null;
		expDirectoryAdapter = null;
		courseDiscussOneHandler = null;
		handler = null;
		Log.e(TAG, "onDestroy");

	}

	// 加载课程右上角目录信息
	private void loaddirectoryData() {
		L.info(Config.getCourseDirectoryURL() + courseId);
		H.doGet(Config.getCourseDirectoryURL() + courseId, cback);
	}

	/**
	 * A non-null body is parsed into the directory; a request error shows only a network toast and
	 * leaves directorycontent null.
	 */
	protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			L.info("loadDiretorykData()   success ：" + data);
			if (data != null) {
				doDirectoryCallBreakResult(data);
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			Tools.showToast(CourseContentActivity.this, "请检查网络是否连接");
		}
	};

	/**
	 * Parses the body with Gson and builds the adapter only when code is 0. If the popup list
	 * already exists, it is rebound and, with a pending autoSkipId, the target is expanded. Parse
	 * errors and nulls are caught and their message is shown as a toast.
	 */
	private void doDirectoryCallBreakResult(String t) {
		L.info("doDirectoryCallBreakResult()");
		try {
			Gson gson = new Gson();
			directorycontent = gson.fromJson(t, CourseDirectory.class);
			if (directorycontent.code == 0) {
				expDirectoryAdapter = new CourseDirectoryPopExpAdapter(context, directorycontent);
			}
			if (expListview_directory != null) {
				expListview_directory.setAdapter(expDirectoryAdapter);
				L.info("directory_listview.getCount() " + expListview_directory.getCount() + "  ClassID " + autoSkipId);
				if (autoSkipId != 0) {
					SetItemSelectedWithClassID();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.error(e.getMessage());
			Tools.showToast(CourseContentActivity.this, e.getMessage());
		}

	}

	private class DirectoryClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (directorycontent == null) {
				Tools.toastLong(CourseContentActivity.this, "当前课程无目录");
			} else {
				getLeftPopupWindow();
				directorywinodw.showAtLocation(mainview, Gravity.LEFT | Gravity.TOP, 0, 0);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						space_exit.setBackground(getResources().getDrawable(R.color.ftransparent));
					}
				}, 800);
			}
		}
	}

	private class ExitClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}
		}

	}

	/**
	 * Reuses an existing popup after making its space transparent, or builds a new one; either way
	 * directorywinodw is set on return.
	 */
	private void getLeftPopupWindow() {
		if (null != directorywinodw) {
			setPopSpaceTransparent();
		} else {
			// 初始化course_popuwindow
			initLeftPopuptWindow();
		}

	}

	/**
	 * Order matters: the layout is inflated before its child views are looked up, and
	 * initPopExpListView ends by creating the PopupWindow.
	 */
	protected void initLeftPopuptWindow() {
		directory_layoutview = getLayoutInflater().inflate(R.layout.pop_left_course_content, null, false);
		initSpace();
		initPopTopMenu();
		initPopExpListView();
	}

	/**
	 * The space area and the back key both make the space transparent and dismiss the popup after
	 * 250 ms, nulling it so the next open rebuilds. The key listener returns false so the key
	 * still propagates.
	 */
	private void initSpace() {
		space_exit = directory_layoutview.findViewById(R.id.space);
		space_exit.setOnClickListener(new PopuWindowSpaceClickListener());
		LinearLayout lin_pop = (LinearLayout) directory_layoutview.findViewById(R.id.lin_pop);
		lin_pop.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 按返回键时关闭目录弹窗
				if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						setPopSpaceTransparent();
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (directorywinodw != null) {
									directorywinodw.dismiss();
									directorywinodw = null;
								}
							}
						}, 250);
					}
				}
				return false;
			}
		});
	}

	/**
	 * Needs both space_exit and directorywinodw to be non-null, which holds once
	 * initLeftPopuptWindow has run.
	 */
	public void setPopSpaceTransparent() {
		space_exit.setBackground(getResources().getDrawable(R.color.transparent));
		directorywinodw.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
	}

	// 右上角弹出窗口顶端，选中、标签 切换
	private void initPopTopMenu() {
		text_all = (TextView) directory_layoutview.findViewById(R.id.text_all);
		text_marked = (TextView) directory_layoutview.findViewById(R.id.text_market);
		text_noted = (TextView) directory_layoutview.findViewById(R.id.text_noted);
		all = (ImageView) directory_layoutview.findViewById(R.id.CheckBox_all);
		all.setClickable(true);
		all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				text_marked.setTextColor(Color.BLACK);
				text_noted.setTextColor(Color.BLACK);
				text_all.setTextColor(Color.WHITE);
				marked.setImageResource(R.drawable.markrt_un);
				noted.setImageResource(R.drawable.noted_un);
				all.setImageResource(R.drawable.all);
				if (expDirectoryAdapter != null) {
					expDirectoryAdapter.notifyDataSetChanged();
					L.info("ALL notifyDataSetChanged");
					return;
				}

			}
		});
		marked = (ImageView) directory_layoutview.findViewById(R.id.CheckBox_market);
		marked.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				text_marked.setTextColor(Color.WHITE);
				text_noted.setTextColor(Color.BLACK);
				text_all.setTextColor(Color.BLACK);
				marked.setImageResource(R.drawable.market);
				noted.setImageResource(R.drawable.noted_un);
				all.setImageResource(R.drawable.all_un);
				if (expDirectoryAdapter != null) {
					expDirectoryAdapter.notifyDataSetChanged();
					L.info("marked notifyDataSetChanged");
					return;
				}
			}
		});
		noted = (ImageView) directory_layoutview.findViewById(R.id.CheckBox_noted);
		noted.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				text_marked.setTextColor(Color.BLACK);
				text_noted.setTextColor(Color.WHITE);
				text_all.setTextColor(Color.BLACK);
				marked.setImageResource(R.drawable.markrt_un);
				noted.setImageResource(R.drawable.noted);
				all.setImageResource(R.drawable.all_un);
				if (expDirectoryAdapter != null) {
					expDirectoryAdapter.notifyDataSetChanged();
					L.info("noted notifyDataSetChanged");
					return;
				}
			}
		});
	}

	/**
	 * Reuses the adapter from the directory response or builds one from directorycontent. Group
	 * taps return true, so groups do not open or close by tapping. Child taps jump the page to
	 * that section. A pending autoSkipId is expanded before the window is created.
	 */
	private void initPopExpListView() {
		expListview_directory = (ExpandableListView) directory_layoutview.findViewById(R.id.chapter_section_explistview);
		if (expDirectoryAdapter == null) {
			expDirectoryAdapter = new CourseDirectoryPopExpAdapter(this, directorycontent);
		}
		expListview_directory.setAdapter(expDirectoryAdapter);
		expListview_directory.setGroupIndicator(null);
		expListview_directory.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		expListview_directory.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				hidePopGoWebview((CourseDirectoryPopExpAdapter.CourseSection) expDirectoryAdapter.getChild(groupPosition, childPosition));
				return false;
			}
		});
		if (autoSkipId != 0) {
			SetItemSelectedWithClassID();
		}
		createPopWindow();
	}

	/**
	 * A full-screen focusable window, so it receives the back key handled in initSpace; touches
	 * outside it are delivered as well.
	 */
	private void createPopWindow() {
		directorywinodw = new PopupWindow(directory_layoutview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		directorywinodw.setAnimationStyle(R.style.AnimationFade);
		directorywinodw.setFocusable(true);
		directorywinodw.setTouchable(true);
		directorywinodw.setOutsideTouchable(true);
		directorywinodw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	// 接收回调函数 让所选的列表item 自动弹开
	private void SetItemSelectedWithClassID() {
		List<CourseDirectoryPopExpAdapter.CourseSection> resultlist = expDirectoryAdapter.getResultlist();
		CourseDirectoryPopExpAdapter.CourseSection section = null;
		boolean findItem = false;
		for (int i = 0; i < resultlist.size(); i++) {
			section = resultlist.get(i);
			if (section.tid == autoSkipId) {
				expandGroupItem(i, false);
				findItem = true;
				break;
			} else {
				List<CourseDirectoryPopExpAdapter.CourseSection> childlist = section.childsection;
				// Assumes every group has a non-null childsection list.
				for (int j = 0; j < childlist.size(); j++) {
					section = childlist.get(j);
					if (section.tid == autoSkipId) {
						expandGroupItem(i, false);
						section.isopen = true;
						findItem = true;
						break;
					}
				}
				if (findItem)
					break;
			}
		}
		if (!findItem) {
			section = null;
		}

		if (onloadfinish) {
			autoSkipId = 0;
		}
		hidePopGoWebview(section);
	}

	/**
	 * Opens only groupPosition and collapses every other group, unless isAllClose collapses them
	 * all; isopen mirrors each group's state. With 3 groups and position 1, groups 0 and 2 close.
	 */
	public void expandGroupItem(int groupPosition, boolean isAllClose) {
		if (expListview_directory != null) {
			for (int i = 0; i < expDirectoryAdapter.getGroupCount(); i++) {
				if (i == groupPosition && !isAllClose) {
					expListview_directory.expandGroup(i);
					expDirectoryAdapter.getGroup(i).isopen = true;
				} else {
					expListview_directory.collapseGroup(i);
					expDirectoryAdapter.getGroup(i).isopen = false;
				}
			}
		}
	}

	/*
	 * 当点击目录弹出窗口中右边点击空白区域时，线性布局背景设为透明的 防止 popupwindow 关闭时产生闪跳
	 * 
	 * @through setPopSpaceTransparent( )
	 */
	public class PopuWindowSpaceClickListener implements android.view.View.OnClickListener {

		/**
		 * Acts only while the popup is showing; the 250 ms delay before dismissal matches the
		 * back-key path in initSpace.
		 */
		@Override
		public void onClick(View v) {
			if (directorywinodw != null) {
				if (directorywinodw.isShowing()) {
					setPopSpaceTransparent();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (directorywinodw != null) {
								directorywinodw.dismiss();
								directorywinodw = null;
							}
						}
					}, 250);
				}
			}
		}
	}

	/**
	 * Keeps every navigation inside this WebView, shows the loading dialog while a page loads and
	 * fires the pending jump once the first page is done.
	 */
	protected WebViewClient webviewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// jumpPage is called only after a page has finished loading, because the loaded course
			// page handles that call. A non-zero autoSkipId jumps to the requested section on
			// the first finished load only.
			boolean firstLoad = !onloadfinish;
			onloadfinish = true;
			if (webview != null && autoSkipId != 0 && firstLoad) {
				webview.loadUrl("javascript:jumpPage(" + autoSkipId + ")");
			}
			// 数据加载完毕dismiss
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(CourseContentActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("数据加载中,请稍等...");
				progressDialog.setIndeterminate(false);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			progressDialog.show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			L.info("shouldOverrideUrlLoading------->" + url);
			if (url.equals("data:text/html,chromewebdata")) {
				view.loadUrl(Config.getCourseContentStudyURL() + courseId + "&token=" + Dysso.getToken());
			} else {
				view.loadUrl(url);
			}
			return true;
		}

	};

	/**
	 * True while xCustomView holds a view; onKeyDown then hides that view instead of leaving.
	 */
	public boolean inCustomView() {
		return (xCustomView != null);
	}

	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
	}

	/**
	 * Dismisses the popup if it is showing, with the same 250 ms delay as the other close paths.
	 * It calls jumpPage only when the page has loaded and a section is given; for tid 42 that is
	 * "javascript:jumpPage(42)". Before the load, the call is dropped and onPageFinished handles
	 * autoSkipId.
	 */
	public void hidePopGoWebview(CourseDirectoryPopExpAdapter.CourseSection coursesection) {
		if (directorywinodw != null && directorywinodw.isShowing()) {
			setPopSpaceTransparent();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (directorywinodw != null) {
						directorywinodw.dismiss();
						directorywinodw = null;
					}
				}
			}, 250);
		}
		if (onloadfinish && coursesection != null) {
			L.info("WEB URL :" + webview.getUrl() + " coursesection " + coursesection.tid);
			webview.loadUrl("javascript:jumpPage(" + coursesection.tid + ")");
		}
	}

	private class xWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			result.confirm();
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; other keys get the default handling. Back hides a custom
		// view if one is open. Otherwise it dismisses the loading dialog, blanks the page and
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				webview.loadUrl("about:blank");
				finish();
				Log.i("testwebview", "===>>>2");
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Flips the requested orientation, hiding the top menu for landscape and restoring it for
	 * portrait; onConfigurationChanged then resizes the video frame.
	 */
	private void changeOrientation() {
		if (ViewUtil.isScreenOrientationPortrait(this)) {
			showOrHideView(lin_topMenu, View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			showOrHideView(lin_topMenu, View.VISIBLE);
		}
	}

	private void showOrHideView(View view, int visiable) {
		view.setVisibility(visiable);
	}

	/**
	 * Resets the time label and fades out the panel when it is open, then releases the player;
	 * with no player, stop only clears flags.
	 */
	private void hideAndStopVideo() {
		if (frameVideo != null && frameVideo.getVisibility() == View.VISIBLE) {
			tv_real_time.setText("00:00");
			ViewUtil.setAlpha(frameVideo, 1f, 0f);
			showOrHideView(frameVideo, View.GONE);
		}
		stop();
	}

	/**
	 * Can be called repeatedly. Flags are cleared, then any player is stopped, released and
	 * nulled, and the polling thread is interrupted out of its sleep. It touches sb_video only
	 * when a player exists, and initVideo assigns sb_video before creating one.
	 */
	private void stop() {
		isPlaying = false;
		PauseFlag = false;
		if (mediaPlayer != null) {
			sb_video.setProgress(0);
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (thread != null) {
			try {
				thread.interrupt();
				thread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.gc();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		isCompletion = false;
		currentPosition = progress;
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(progress);
		} else {
			play_video(false);
		}
	}

	// 进入课程动态
	private class DynamicCilckListener implements android.view.View.OnClickListener {
		/**
		 * Opens CourseDynamicActivity at page 0 with the course id, name and author, marked as
		 * purchased, and slides in from the right.
		 */
		public void onClick(View v) {
			Bundle bundle = new Bundle();

			bundle.putInt("courseId", courseId);
			bundle.putString("courseName", courseName);
			bundle.putInt("pageNumber", 0);
			bundle.putInt("courseAuthorId", authorId);
			bundle.putBoolean("hasPurchased", true);
			Intent courseDynamic = new Intent();
			courseDynamic.setClass(context, CourseDynamicActivity.class);
			courseDynamic.putExtras(bundle);
			context.startActivity(courseDynamic);
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	private class TeacherClickListener implements android.view.View.OnClickListener {
		/**
		 * authorId 0, which is the case when no uid extra was given, shows "teacher not found".
		 * Otherwise authorId is passed to IM.startChat, and any non-empty string it returns is
		 * shown as a toast.
		 */
		public void onClick(View v) {
			L.info("Guid click");
			if (authorId == 0) {
				Tools.showToast(CourseContentActivity.this, "未找到老师");
			} else {
				String callback = IM.startChat(CourseContentActivity.this, authorId);
				if (!callback.isEmpty()) {
					Tools.showToast(CourseContentActivity.this, callback);
				}
			}
		}
	}

	public class NoteActionListener implements View.OnFocusChangeListener {

		/**
		 * Captures note's left padding when the listener is built, so losing focus restores it;
		 * note must already be set at that point.
		 */
		private int padding = note.getPaddingLeft();

		@Override
		@SuppressLint("ResourceAsColor")
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus hides the note button, pads the field 30 px, clears the hint, enlarges
			// the text, moves the cursor to the end and asks for the soft keyboard; losing focus
			// reverses this and hides the keyboard.
			if (hasFocus) {
				showOrHideView(note_button, View.INVISIBLE);
				note.setPadding(30, 0, 0, 0);
				note.setHint("");
				note.setTextColor(R.color.darkgrey);
				note.setTextSize(18);
				note.setSelection(note.getText().length());
				note.requestFocus();
				((InputMethodManager) note.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
						note, InputMethodManager.SHOW_IMPLICIT);
			} else {
				showOrHideView(note_button, View.VISIBLE);
				note.setHint(" 写笔记");
				note.setPadding(padding, 0, 0, 0);
				note.setTextColor(R.color.textcolor);
				note.setTextSize(14);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}

	}

	// 发送笔记
	protected HCallback.HCacheCallback sendCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			loadingProgressDialog.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(data.toString());
				// The cast needs code to be a JSON integer; a reply such as {"code":0} gives 0.
				int code = (Integer) jsonObject.get("code");
				if (code == 0) {
					Tools.showToast(context, "发送成功");
					noteEditText.setText("");
					Message msg = new Message();
					msg.what = 0;
					courseDiscussOneHandler.sendMessage(msg);
				} else {
					Tools.showToast(context, "发送失败");
					L.info("发送失败：code=" + code);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				L.error("解析发送返回的数据失败", e);
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {

		}
	};

}
