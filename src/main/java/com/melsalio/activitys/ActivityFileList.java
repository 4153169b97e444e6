/*
 * Main screen of the app: it lists drawing, image and document files and lets the user open,
 * share, rename, delete or collect them. Each list is rebuilt from a SharedPreferences file that
 * maps a path to a display name ("files" for drawings, "FDocList" for documents, "collect" for the
 * collection), and the history list is rebuilt from the browhis map, which is kept in a text file
 * on external storage. A refresh, started by the button or by pulling the list, runs NewDataTask
 * and then the scan in refreshFile. That scan fills adapterListTemp, copies it into adapterList on
 * the UI thread, and sends broadcast type 1012, which onRcvBroadcastMsg uses to reset the progress
 * bar and re-enable the side menu. The fields reType, selectedITtem and listCode are shared by
 * these handlers and decide which list and which refresh is active.
 */
package com.melsalio.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.RefreshableListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.melsalio.MainApp;
import com.melsalio.R;
import com.melsalio.data.FileDownload;
import com.melsalio.data.FileItem;
import com.melsalio.data.SlideMenuLayout;
import com.melsalio.listener.IAdapterList;
import com.melsalio.utils.FileActivityHepler;
import com.melsalio.utils.SharedPreferencesUtil;
import com.melsalio.views.AdapterList;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * One object serves as the AdapterList row-view callback (onItemChanged), the list item-click
 * listener, the click listener for every button and side-menu entry, and the tab radio-group
 * listener, so every handler branches on view ids or on the selectedITtem and listCode state.
 */
@SuppressLint("HandlerLeak")
public class ActivityFileList extends BroadcastActivity implements
		IAdapterList, AdapterView.OnItemClickListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Package name checked by the ask-price side-menu entry. If it is installed, that app is
	 * launched; otherwise a fixed web page opens in ActivityBrowser.
	 */
	public static final String PCW_STORE_PKG = "com.aec188.pcw_store";

	/**
	 * Adapter that mListView shows. It is created in initView, so any use before initView runs
	 * would throw. Scan results reach it only through setAdapterDatas in the refresh task's
	 * onPostExecute.
	 */
	private AdapterList adapterList = null;
	private RefreshableListView mListView = null;

	/**
	 * Time of the last back press that showed the exit hint; onKeyDown compares the next press
	 * against it to decide whether to quit.
	 */
	private long exitTime = 0;// 返回时间控制

	private ImageButton menuBtn = null;
	private ImageButton downBtn = null;
	private SharedPreferencesUtil util = null;

	private View popupView = null;
	private WindowManager windowManager = null;

	private SlidingMenu menu = null;
	/**
	 * Refresh state: 0 means idle, 1 means a pull-to-refresh scan is running, 2 means a scan
	 * started by the refresh button is running. Both refresh paths check it to avoid starting a
	 * second scan, and the scan's onPostExecute resets it to 0.
	 */
	private int reType = 0;

	/**
	 * Set to 1 when a clicked file turns out to be missing. refreshFile resets it to 0 at the
	 * start of every scan.
	 */
	public static int isClearFileMsgSp = 0;

	private static final int SCAN_OK = 0;

	private Toast toast = null;

	/**
	 * List code of the visible list (SCAN_CODE_LIST, _DOC, _COl or _Last). onContextItemSelected
	 * recomputes it from selectedITtem before deciding what rename and delete mean.
	 */
	private int listCode = SCAN_CODE_LIST;

	/**
	 * Pages of the side ViewPager, one view per row of menus, built once in onCreate and handed
	 * out by SlideMenuAdapter.
	 */
	private ArrayList<View> menuViews = null;// 侧滑目录界面容器
	public static String[][] menus = null;// 侧滑目录名称
	private ImageView imagePrevious = null;
	private ImageView imageNext = null;
	private ViewPager viewPager = null;
	private ViewGroup main = null;
	/**
	 * Index of the ViewPager page. The previous and next buttons change it by one, and
	 * onPageSelected overwrites it with the page actually shown.
	 */
	private int pagerIndex = 0;
	public  static int count = 0;

	private static final int SD_NOT_EXIST = 1001;

	private SlideMenuLayout menuSML = null;

	/**
	 * Width in pixels of the sliding menu. initView raises it from 330 to 440 on screens at least
	 * 1000 pixels wide.
	 */
	private int sliding_menu_width = 330;
	
	private RadioGroup radioGroup;
	private RadioButton lastOpen;
	private RadioButton allImg;
	
	/**
	 * The three list labels from menus plus the browsing-history label; it is public and static so
	 * that other classes can read it.
	 */
	public static String[] menusStr = null;

	/**
	 * 应用不做扫描的文件夹名
	 */
	private final String[] DIR_PASS = { "Android", "MIUI", "Movies",
			"Music", "Ringtones", "Screenshots", "Wallpaper", "taobao",
			"u360", "weather", "weather2345", "qianshengqian", "MiMarket",
			"msc", "misshop", "mipush", "Faai", "DuoKan", "data", "360log",
			"Pictures", "qqmusic", "Camera", "backups", "baidu", "Hooray",
			"miliao", "video", "sina","DCIM" };

	/**
	 * 应用不做扫描的文件夹名集合
	 */
	private Set<String> DIR_PASS_TEMP = new HashSet<String>();

	/**
	 * Scratch list the background scan fills. Keeping it apart from adapterList means the visible
	 * list is only replaced once, on the UI thread, after the scan ends.
	 */
	private AdapterList adapterListTemp = new AdapterList(this,
			1);// 临时列表

    /**
     * Which tab is shown: "allimg", "alldoc", "mycollect" or "lastopen". Refresh, context-menu and
     * onResume logic all branch on this string, so a new value would have to be added in each of
     * them.
     */
    public static String selectedITtem = "allimg";

    /**
     * Static reference to the live instance, set in onCreate, so that code outside this class can
     * reach it.
     */
    public static ActivityFileList aflThis = null;
    
    
    /** 设置上下级是否可以点击 */
	private void setRefreshStatusPop(boolean br) {
		// Called with false when a scan starts (NewDataTask.onPreExecute, broadcast 1011) and with
		// true when it ends (broadcast 1012, initBar), so menu clicks cannot switch lists while a
		// scan rewrites them.
		menuSML.setClickStatusLis(br);
		
		if (br) {
			radioGroup.setFocusable(true);
		}else {
			radioGroup.setFocusable(false);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters here: menuSML and radioGroup must exist before initView, because
		// initView calls initBar, which uses both, and initView must run before the SD-card branch
		// below, which fills adapterList.
		super.onCreate(savedInstanceState);

		main = (ViewGroup) getLayoutInflater().inflate(R.layout.file_list,
				null);
		setContentView(main);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		lastOpen = (RadioButton) findViewById(R.id.lastOpen);
		allImg = (RadioButton) findViewById(R.id.allImg);
		allImg.setChecked(true);
		lastOpen.setTextColor(getResources().getColor(R.color.white));
		allImg.setTextColor(getResources().getColor(R.color.black));

        // A single row of three labels, so menuViews gets exactly one page and the next button
        // stays hidden.
        menus =  new String[][] { { getString(R.string.file_list),
                getString(R.string.file_doc_list),
                getString(R.string.file_collects) } };
        menusStr =  new String[]{ getString(R.string.file_list),
                getString(R.string.file_doc_list),
                getString(R.string.file_collects),
		getString(R.string.file_Browsing_history)};
		/** 图片与条目文档集合 */
		menuViews = new ArrayList<View>();
		/** 初始化图片与条目文档集合 */
		menuSML = new SlideMenuLayout(this, allImg);
		// Each row of menus becomes one page of the side ViewPager, built by SlideMenuLayout at
		// the current screen width.
		for (int i = 0; i < menus.length; i++) {
			menuViews.add(menuSML.getSlideMenuLinerLayout(menus[i],
					iscreenWidth));
		}

		aflThis = this;

		/** 获取前按钮 */
		imagePrevious = (ImageView) findViewById(R.id.ivPreviousButton);
		/** 获取后按钮 */
		imageNext = (ImageView) findViewById(R.id.ivNextButton);

		/** 设置图片前后按钮点击事件 */
		imagePrevious.setOnClickListener(this);
		imageNext.setOnClickListener(this);

		/** 设置后按钮显示 */
		if (menuViews.size() > 1)
			imageNext.setVisibility(View.VISIBLE);

		/** 获取ViewPage */
		viewPager = (ViewPager) main.findViewById(R.id.slideMenu1);
		/** 设置适配器 */
		viewPager.setAdapter(new SlideMenuAdapter());
		/** 设置改变监听 */
		viewPager.setOnPageChangeListener(new SlideMenuChangeListener());

		initView();

		initBar();

		// 检测SD卡
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// Without mounted external storage no list can work, so the only way out of this
			// dialog is OK, which kills the process.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.sd_dialog_titil)
					.setMessage(R.string.sd_dialog_message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							android.os.Process.killProcess(android.os.Process.myPid()); // 结束进程
						}
					});
			alertDialog.show();
		} else {
			/** 添加数据列表 */
			SharedPreferences sp = getSharedPreferences("files",
					Context.MODE_PRIVATE);
			// First run, with nothing stored in "files": the list is seeded from a plain listing
			// of MiniCAD/dwg (drawings, images and subdirectories, with no recursion), and each
			// path is stored with its name so the next start takes the else branch.
			if (sp.getAll().isEmpty()) {
				File sdcard = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/MiniCAD/dwg/");
				// The filter keeps images, names that checkFileType accepts, and any directory;
				// directories are stored and shown like files here.
				File[] files = sdcard.listFiles(new FileFilter() {
					public boolean accept(File file) {
						String fileName = file.getName();
						return isImage(fileName)
								|| checkFileType(fileName)
								|| file.isDirectory();
					}
				});

				SharedPreferences.Editor editor = sp.edit();
				// listFiles returns null when the directory does not exist or cannot be read, and
				// in that case nothing is seeded.
				if (files != null) {
					for (File file : files) {
						editor.putString(file.getPath(), file.getName());
						editor.commit();
						FileItem fileItem = new FileItem(file.getName(),
								file.getAbsolutePath(), file.length(),
								file.lastModified(), false);
						adapterList.addItemFileList(fileItem);
					}
				}

			} else {
				// A later start rebuilds the list from the stored paths, dropping empty or missing
				// files as it goes (see showSharedPreferences).
				showSharedPreferences(sp, 2);
			}
		}
	}

	@Override
	protected void onPause() {
		// Writes the history map to browshistory.txt on every pause, so changes made while this
		// screen was visible survive if the process is killed later.
		saveSharedPreferencesFile();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the history file on every resume and, on the history tab, rebuilds the list, so
		// files opened from other screens appear as soon as the user returns.
		readSharedPreferencesFile();
		if (selectedITtem.equals("lastopen")) {
			reFreshHisList();
		}
	}

	@Override
	protected void onStop() {
		if (toast != null) {
			toast.cancel();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (toast != null) {
			toast.cancel();
		}
		/** 保存浏览历史文件. */

		saveSharedPreferencesFile();
		super.onDestroy();
	}

	/**
	 * Finds the list view and attaches adapterList only if that has not happened yet, then passes
	 * the inverse of br to SetIsRefreshing; for example, br = true gives SetIsRefreshing(false).
	 */
	private void initMlistViewRefresh(boolean br) {
		if (mListView == null) {
			mListView = (RefreshableListView) this
					.findViewById(R.id.ID_LIST_FILE);
			mListView.setAdapter(adapterList);
		}
		mListView.SetIsRefreshing(!br);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The allImg button stands for three different lists, and its current label text, not its
		// id, decides which one is loaded. The branch for the lastOpen button always loads
		// browsing history.
		switch (checkedId) {
		case R.id.allImg:
			lastOpen.setTextColor(getResources().getColor(R.color.white));
			allImg.setTextColor(getResources().getColor(R.color.black));
			
			// The label is compared with three fixed strings; a label matching none of them leaves
			// selectedITtem and the list unchanged.
			if (allImg.getText().toString().equals("所有图纸")) {
				selectedITtem = "allimg";
				listCode = SCAN_CODE_LIST;
				onClickListMenuItem(SCAN_CODE_LIST);
			} else if(allImg.getText().toString().equals("所有文档")) {
				selectedITtem = "alldoc";
				listCode = SCAN_CODE_DOC;
				onClickListMenuItem(SCAN_CODE_DOC);
			} else if(allImg.getText().toString().equals("我的收藏")) {
				selectedITtem = "mycollect";
				listCode = SCAN_CODE_COl;
				onClickListMenuItem(SCAN_CODE_COl);
			}
			
			break;
		case R.id.lastOpen:
			selectedITtem = "lastopen";
			lastOpen.setTextColor(getResources().getColor(R.color.black));
			allImg.setTextColor(getResources().getColor(R.color.white));
			listCode = SCAN_CODE_Last;
			onClickListMenuItem(SCAN_CODE_Last);
		default:
			break;
		}
	}

	/**
	 * Builds the list, its pull-to-refresh listener, the refresh and menu buttons, and the sliding
	 * side menu, and loads the browsing history. Every side-menu entry is routed to onClick.
	 */
	private void initView() {
		util = new SharedPreferencesUtil("pushcheck", this);
		adapterList = new AdapterList(this, 1);
		mListView = (RefreshableListView) this.findViewById(R.id.ID_LIST_FILE);
		mListView.setAdapter(adapterList);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener( new refViewListener()); 
		initMlistViewRefresh(true);
		menuBtn = (ImageButton) this.findViewById(R.id.ID_REF_BTN);
		menuBtn.setOnClickListener(this);

		downBtn = (ImageButton) this.findViewById(R.id.ID_DOWN_BTN);
		downBtn.setOnClickListener(this);

		// Loads browhis early so that onItemClick and the history tab have a map to work with
		// before the first onResume.
		readSharedPreferencesFile();
		
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		registerForContextMenu(mListView);

		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowDrawable(R.drawable.menu_shadow);
		menu.setShadowWidthRes(R.dimen.shadow_width);

		// Screen width in pixels; it decides the menu width below and, through the behind offset,
		// how much content stays visible beside the open menu.
		iscreenWidth = getWindowManager().getDefaultDisplay().getWidth();

		if (iscreenWidth >= 1000) {
			sliding_menu_width = 440;
		}

		menu.setBehindWidthRes(R.dimen.slidingmenu_width);
		menu.setBehindWidth(sliding_menu_width);
		// The offset is the part of the screen not covered by the menu: on a 1080-pixel screen the
		// width is 440 and the offset is 640; on a 720-pixel screen it is 330 and 390.
		menu.setBehindOffset(iscreenWidth - sliding_menu_width);

		/** 设置透明度 */
		menu.setFadeDegree(0.f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.sliding_menu);
		menu.findViewById(R.id.ID_S_MENU_FILE).setOnClickListener(this);
		menu.findViewById(R.id.ID_S_ED_DRAW).setOnClickListener(this);
		menu.findViewById(R.id.ID_S_MENU_FEEDBACK).setOnClickListener(this);
		menu.findViewById(R.id.ID_S_MENU_ASKPRICE).setOnClickListener(this);
		menu.findViewById(R.id.ID_S_MENU_FONT).setOnClickListener(this);
		menu.findViewById(R.id.ID_S_MENU_OPEN).setOnClickListener(this);
		menu.findViewById(R.id.ID_S_MENU_SCAN).setOnClickListener(this);
		menu.findViewById(R.id.ID_S_MENU_WEBCHAT).setOnClickListener(this);
		menu.findViewById(R.id.ID_S_CS_DRAW).setOnClickListener(this);
		menu.findViewById(R.id.ID_S_MENU_SETTING).setOnClickListener(this);
	}

	/**
	 * 某文件下载结束后触发的动作
	 * 
	 * @param intent
	 *            收到的广播过来的INTENT
	 */
	private void onDownloadEnd(Intent intent) {
		// Handles broadcast type 1005. Only a download with status 3 is added: its path is stored
		// in "files" and it is inserted at the top of the visible list at once, without a rescan.
		FileDownload fileDownload = (FileDownload) intent
				.getParcelableExtra("com.melsalio.SQ.DOWNLOAD_INFO");
		if (3 == fileDownload.getStatu()) // 下载完成,添加到Layout中
		{

			// The list view wraps adapterList in a HeaderViewListAdapter because of its refresh
			// header, so the wrapped adapter has to be unwrapped to reach the file items.
			@SuppressWarnings("unchecked")
			AdapterList adapter = (AdapterList) ((HeaderViewListAdapter) mListView
					.getAdapter()).getWrappedAdapter();

			File file = new File(fileDownload.getFilePath());
			FileItem fileItem = new FileItem(fileDownload.getFileName(),
					fileDownload.getFilePath(), fileDownload.getSize(),
					file.lastModified(), false);

			// Storing the path in "files" keeps the downloaded file in the drawing list when it is
			// later rebuilt from preferences.
			SharedPreferences sp = getSharedPreferences("files",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(fileItem.getPathName(), fileItem.getFileName());
			editor.commit();
			adapter.addItem(0, fileItem);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts the real scan on a background thread. dir is a list code: SCAN_CODE_DOC scans for
	 * documents, any other value scans for drawings, and the value 1 limits the scan to
	 * MiniCAD/dwg.
	 */
	protected void refreshFile(final int dir) {
		// Cleared both here on the UI thread and again inside doInBackground before the scan
		// starts adding items.
		adapterListTemp.removeAll();
		AsyncTask<Integer, Void, Void> refreshTask = new AsyncTask<Integer, Void, Void>() {

			@Override
			protected Void doInBackground(Integer... params) {

				try {

					SharedPreferences spDocFM = getSharedPreferences("files",
							Context.MODE_PRIVATE);
					SharedPreferences spDocList = getSharedPreferences(
							"FDocList", Context.MODE_PRIVATE);
					 isClearFileMsgSp = 0;
					adapterListTemp.removeAll();

					// The document branch of refreshFiles skips paths already in FDocList, so that
					// file is cleared first; otherwise a rescan would find no documents that were
					// stored before.
					if (params[0] == SCAN_CODE_DOC) {
						spDocList.edit().clear().commit();
					}
					if (params[0] == SCAN_CODE_DOC && isClearFileMsgSp == 1) {
						isClearFileMsgSp = 0;
						adapterList.removeAll();
					} else if (isClearFileMsgSp == 1) {
						isClearFileMsgSp = 0;
						adapterList.removeAll();
					}

					// Scans primary external storage first, then at most one secondary card: the
					// first of the three mount points that exists.
					if (params[0] != 1) {
						File sdcard = Environment.getExternalStorageDirectory();
						Log.v("main", sdcard.toString());
						refreshFiles(params[0], 0, sdcard);// 外存内存
						sdcard = new File("/mnt/sdcard2");
						if (!sdcard.exists())
							sdcard = new File("/mnt/extsd");
						if (!sdcard.exists())
							sdcard = new File("/mnt/external_sd");
						if (sdcard.exists())
							refreshFiles(params[0], 0, sdcard);
					} else {
						File sdcard = new File(Environment
								.getExternalStorageDirectory().getPath()
								+ "/MiniCAD/dwg/");
						refreshFiles(params[0], 0, sdcard);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			// Recursive directory walk. iLeavel is the depth, with the root at 0. A directory is
			// entered only from a level of 12 or less, so levels 0 to 13 are listed and anything
			// deeper is skipped.
			protected void refreshFiles(int isearchF, int iLeavel, File fileDir)
			{
				try {

					File[] files;

					// Document scan: keeps document names and every directory, including hidden
					// ones.
					if (isearchF == SCAN_CODE_DOC) {
						files = fileDir.listFiles(new FileFilter() {// 查找所有文档

									public boolean accept(File file) {
										String fileName = file.getName();
										return (isDocFile(fileName) || file
												.isDirectory());
									}
								});

					} else {

						files = fileDir.listFiles(new FileFilter() {// 查找所有图纸

									public boolean accept(File file) {
										String fileName = file.getName();

										// Drawing scan: inside MiniCAD/dwg images are kept too,
										// and directories starting with '.' or named in
										// DIR_PASS_TEMP are skipped; outside it only drawing types
										// and all directories pass.
										if (file
												.getPath()
												.indexOf(
														"/MiniCAD/dwg/") >= 0) {
											return (isImage(fileName)
													|| checkFileType(fileName)
													|| (file.isDirectory()
															&& file.getName()
																	.charAt(0) != '.' && (!DIR_PASS_TEMP
															.contains(file
																	.getName()))));
										} else {
											return (checkFileType(fileName) || file
													.isDirectory());
										}

									}
								});

					}

					// An empty or unreadable directory ends this branch of the walk without
					// touching any preferences.
					if (files == null || files.length == 0)
						return;

						SharedPreferences spfDocFM = getSharedPreferences(
								"files", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = spfDocFM.edit();
						 // Drawing files of this one directory are gathered by path here and
						 // written to "files" and adapterListTemp after the loop, so each
						 // directory level commits its own editor.
						 HashMap<String, File> map = new HashMap<String, File> ();
						
					for (File file : files) {
						if (file.isDirectory()) {
							// Subdirectories are walked before this directory's own map is
							// flushed, so files deeper in the tree are added to adapterListTemp
							// first; sortByTime reorders them later.
							if (iLeavel <= 12)
								refreshFiles(isearchF, iLeavel + 1, file);
						} else {
							if (isearchF == SCAN_CODE_DOC) {
								SharedPreferences spDocList = getSharedPreferences(
										"FDocList", Context.MODE_PRIVATE);
								Map<String, ?> filemap = spDocList.getAll();

								// A document is stored in FDocList and added the moment it is
								// found, and a path already stored is not added twice.
								if (!filemap.containsKey(file.getPath())) {
									FileItem fileItem = new FileItem(
											file.getName(),
											file.getAbsolutePath(),
											file.length(), file.lastModified(),
											false);
									// getSize is a whole byte count, so ">= 0.9f" means at least
									// one byte: empty files are left out.
									if (fileItem.getSize() >= 0.9f) {
										spDocList = getSharedPreferences(
												"FDocList",
												Context.MODE_PRIVATE);
										SharedPreferences.Editor edDocList = spDocList
												.edit();
										edDocList.putString(file.getPath(),
						file.getName());
										edDocList.commit();
										
										adapterListTemp.addItem(0,
												fileItem);
										
									}
								}

								
							
							} else {

								
								FileItem fileItem = new FileItem(file.getName(),
										file.getAbsolutePath(), file.length(),
										file.lastModified(), false);

								if (fileItem.getSize() >= 0.9f) {
									map.put(file.getPath(), file);
								}
							}
						}
					}
					// This flush runs for SCAN_CODE_LIST or 1 only; document scans never reach
					// map, because they store each file as they go.
					if (map.size() != 0 && isearchF == SCAN_CODE_LIST || map.size() != 0 && isearchF == 1) {
						for (String key  : map.keySet()) {
							
							FileItem fileItem = new FileItem(map.get(key).getName(),
									map.get(key).getAbsolutePath(), map.get(key).length(),
									map.get(key).lastModified(), false);
							
							editor.putString(key,
									map.get(key).getName());
									
									adapterListTemp.addItem(0, fileItem);
							
						}
					}
					
					// Commits the "files" entries of this directory even when map was empty, which
					// makes that commit a no-op.
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Runs on the UI thread. Scan results are built in adapterListTemp and copied into the
			// visible adapter only here, and only when the history tab is not showing. The history
			// is saved here, on the thread that changes it.
			protected void onPostExecute(Void result) {
				saveSharedPreferencesFile();
				if (!selectedITtem.equals("lastopen")) {
					adapterList.setAdapterDatas(adapterListTemp);
					adapterList.sortByTime();
					adapterList.notifyDataSetChanged();

					// Only a pull refresh (reType 1) has a pull header to close here; a button
					// refresh is closed by the broadcast below.
					if (reType == 1) {
						mListView.completeRefreshing();
					}

					// Broadcast type 1012 with the current reType is handled by onRcvBroadcastMsg,
					// which re-enables the side menu and, for reType 1, hides the progress bar
					// again.
					Intent intent = new Intent(
							"com.melsalio.SQ.BROADCAST_MESSAGE");
					intent.putExtra(
							"com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
							1012);
					intent.putExtra("reType", reType);
					sendBroadcast(intent);
					findViewById(R.id.ID_REF_PRGRSSBAR).setVisibility(View.GONE);
					findViewById(R.id.ID_REF_BTN).setVisibility(View.VISIBLE);
					reType = 0;
				} else {
					// On the history tab the scan results are dropped, so the UI is reset directly
					// without a 1012 broadcast.
					findViewById(R.id.ID_REF_PRGRSSBAR).setVisibility(View.GONE);
					findViewById(R.id.ID_REF_BTN).setVisibility(View.VISIBLE);
					mListView.completeRefreshing();
					// 开启侧滑菜单
					menuSML.setClickStatusLis(true);
					reType = 0;
				}
			}

		};
		refreshTask.execute(dir);

	}

	@Override
	protected void onRcvBroadcastMsg(Context context, Intent intent) {
		super.onRcvBroadcastMsg(context, intent);
		int message_type = intent.getIntExtra(
				"com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE", 0);
		// This local reType shadows the field: it holds the value sent with broadcast 1012 and
		// never changes the field.
		int reType = 0;
		switch (message_type) {
		case 1005:
			onDownloadEnd(intent);
			break;
		case 1011:
			setRefreshStatusPop(false);
			break;

		case 1012: {

			try {
				// A missing "reType" extra reads as 0, which matches neither case, so only
				// setRefreshStatusPop(true) runs; the pull-to-refresh path sends 1012 without it
				// while a button refresh is running.
				reType = intent.getIntExtra("reType", 0);
				switch (reType) {
				case 1:
					adapterList.notifyDataSetChanged();
					mListView.completeRefreshing();

					findViewById(R.id.ID_REF_PRGRSSBAR).setVisibility(View.GONE);
					findViewById(R.id.ID_REF_BTN).setVisibility(View.VISIBLE);
					break;
				case 2:
					mListView.completeRefreshing();
					break;
				}
				setRefreshStatusPop(true);
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

		}

		case 1020:
			onClickListMenuItem(SCAN_CODE_LIST);
			break;
		case 1022:
			onClickListMenuItem(SCAN_CODE_COl);
			break;
		case 1021:
			onClickListMenuItem(SCAN_CODE_DOC);
			break;
			
		case 1023:
			onClickListMenuItem(SCAN_CODE_Last);
			break;

		default:
			break;
		}
	}
    
	
	/**
	 * Opens the tapped file. Before opening, the file is moved to the newest end of browhis, so
	 * the history tab lists it first.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		@SuppressWarnings("unchecked")
		AdapterList adapterList = (AdapterList) ((HeaderViewListAdapter) parent
				.getAdapter()).getWrappedAdapter();
		// position counts the list header, so the file item sits at position - 1; the same offset
		// is used in the context-menu handlers.
		FileItem item = (FileItem) adapterList.getItem(position - 1);
		if (item != null) {
			String path = item.getPathName();
			// When checkFileExists reports 0, the file is not opened: a toast names the path and
			// isClearFileMsgSp is set to 1.
			if (checkFileExists(path) == 0) {
				isClearFileMsgSp = 1;
				showToastMsg(toast,ActivityFileList.this,getApplicationContext()
						.getResources().getString(R.string.id_downfile_fillnull) + path, 0);
			} else {
				// Removing the key before putting it back changes its place in an
				// insertion-ordered map such as the LinkedHashMap created in
				// readSharedPreferencesFile; a plain put would keep the old place.
				if (browhis != null && browhis.containsKey( item.getPathName())) {
					browhis.remove(item.getPathName());
				}
				browhis.put(item.getPathName(), item.getFileName());
				// Drawings go to the drawing activity, images to ActivityPicture, and every other
				// type to openFileUseSystem.
				if (BroadcastActivity.checkFileType(path)) {	
					openActivityDrawDwg( "com.melsalio.SQ.DWG_FILE",path,"com.melsalio.listcode",util.getVersion());
					} else {
						if (isImage(path))// 跳转到图片
						{
							Intent intent = new Intent(this,
									ActivityPicture.class);
							intent.putExtra("com.melsalio.SQ.PIC_FILE",
									path);
							startActivity(intent);
						} else {// 使用系统打开

							openFileUseSystem(path);
						}
				}
			}
		}
	}
	
	
	/**
	 * Row view for AdapterList. It reuses convertView when given one and fills in the file name,
	 * size and type icon.
	 */
	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		FileItem fileItem = null;
		fileItem = (FileItem) adapterList.getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(
					R.layout.file_list_item, parent, false);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.ID_IMG_TITLE);
		TextView sizeView = (TextView) convertView.findViewById(R.id.ID_IMG_SIZE);
		ImageView ficon = (ImageView) convertView.findViewById(R.id.file_icon);

		String metric = "kb";
		long size = fileItem.getSize();
		// Sizes use binary units and whole-number division. For example, 5,000,000 bytes is above
		// 1,048,576, so 5,000,000 / 1,048,576 = 4 and "4Mb" is shown, while 512 bytes shows "0kb".
		if (size > 1024 * 1024 * 1024) {
			metric = "Gb";
			size = size / (1024 * 1024 * 1024);
		} else if (size > 1024 * 1024) {
			metric = "Mb";
			size = size / (1024 * 1024);
		} else {
			metric = "kb";
			size = size / 1024;
		}
		sizeView.setText(size + metric);
		textView.setText(fileItem.getFileName());

		// The icon comes from the type number getFileTypeNum returns for the path; any number
		// outside 0 to 6 gets the blank icon.
		switch (getFileTypeNum(fileItem.getPathName())) {
		case 0:
			ficon.setBackgroundResource(R.drawable.dwg_icon);
			break;
		case 1:
			ficon.setBackgroundResource(R.drawable.icon_list_dxf);
			break;
		case 2:
			ficon.setBackgroundResource(R.drawable.icon_list_img);
			break;
		case 3:
			ficon.setBackgroundResource(R.drawable.icon_list_doc);
			break;
		case 4:
			ficon.setBackgroundResource(R.drawable.icon_list_xls);
			break;
		case 5:
			ficon.setBackgroundResource(R.drawable.icon_list_ppt);
			break;
		case 6:
			ficon.setBackgroundResource(R.drawable.icon_list_pdf);
			break;
		default:
			ficon.setBackgroundResource(R.drawable.icon_list_null);
		}

		/** 设置分享图标事件 */
		if (parent.getId() == R.id.ID_LIST_FILE) {
			// The share icon carries the row's FileItem as its tag, which onClick reads back for
			// ID_SHARE. The tag is set again on every bind, so reused rows never share a stale
			// file.
			ImageView imgShare = (ImageView) convertView.findViewById(R.id.ID_SHARE);
			imgShare.setTag(fileItem);
			imgShare.setOnClickListener(this);
		}

		return convertView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			result = false;
		}

		else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Double-press to exit. A press more than 2000 ms after the last recorded one only
			// shows the hint and records the time; for example, presses at 10,000 ms and 11,500 ms
			// are 1,500 ms apart, so the second one finishes the activity and ends the process.
			if (System.currentTimeMillis() - exitTime > 2000) {
				showToastMsg(toast,	ActivityFileList.this, getApplicationContext()
				.getResources().getString(R.string.out_hint) + " ", 0);
				exitTime = System.currentTimeMillis();
			} else {

				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			@SuppressWarnings("unchecked")
			AdapterList adapterList = (AdapterList) ((HeaderViewListAdapter) mListView
					.getAdapter()).getWrappedAdapter();
			for (int i = 0; i < adapterList.getCount(); i++) {
				FileItem item = (FileItem) adapterList.getItem(i);
				if (item.ismChecked()) {
					item.setmChecked(false);
				}
			}
			adapterList.notifyDataSetChanged();
		}
		return result;
	}

	
    /**
     * List codes share their values with broadcast types 1022 and 1023, so onRcvBroadcastMsg can
     * treat those message types as list switches.
     */
    final static int SCAN_CODE_COl = 1022;
	
    final static int SCAN_CODE_Last = 1023;
    
	/**
	 * Goes through a second AsyncTask so that the UI steps in onPreExecute and the start of the
	 * scan in onPostExecute both run on the UI thread.
	 */
	private class NewDataTask extends AsyncTask<Integer, Void, Integer> {
		@Override
		protected void onPreExecute() {
			// Turns off the side menu before the scan, on the UI thread, as onPostExecute starts
			// the scan.
			setRefreshStatusPop(false);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// No background work happens here: the list code is only passed on to onPostExecute.
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			// refreshFile starts the inner scan task; this task ends before that scan does.
			refreshFile(result);
			super.onPostExecute(null);
		}
	}
	
	
	
	/**
	 * Rebuilds the visible list from browhis, newest entry first. Entries whose file is empty or
	 * missing are dropped from the map along the way.
	 */
	private void reFreshHisList() {
		try {
			
			if (browhis != null
					&& browhis.size() != 0) {	
			
				int brsize =  browhis.size();	
				int itemsize = 0;
				initMlistViewRefresh(false);
				Set<String> keyset = browhis.keySet();
				@SuppressWarnings("unchecked")
				AdapterList adapter = (AdapterList) ((HeaderViewListAdapter) mListView
						.getAdapter()).getWrappedAdapter();
				
				adapter.removeAll();
				// 从最新的记录开始倒序添加
				while (true) {
				
					// Each pass of the outer loop takes the brsize-th key and then lowers brsize.
					// With keys A, B, C in order, the passes add C, then B, then A.
					if (brsize == 0) {
						break;
					}	
					// Walks the key set from its start to reach position brsize, so n entries take
					// about n²/2 steps in total.
					for (String s : keyset) {
						
						 ++itemsize;
						 
						 // A removal happens right before the break, so the iterator is never
						 // advanced after the map changes, and the key set is fetched again for
						 // the next pass.
						 if (itemsize == brsize) {
							   
							 FileItem item = new FileItem(
										browhis.get(s), s, new File(s).length(),
										new File(s).lastModified(), false);
								// File.length() is 0 for a file that is missing, so deleted files
								// leave the history here.
								if (item.getSize() <= 0) {
									browhis.remove(item.getPathName());
								} else {
									
									adapter.addItemFileList(item);
								}
								
							
						 break;
							 
						 }
					}			
						 brsize--;
						 itemsize = 0;
						 keyset = browhis.keySet();
					 }
				adapter.notifyDataSetChanged();
			} 
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * SCAN_CODE_COl_REF only moves the side-menu selection back to the first entry and loads
	 * nothing.
	 */
	final static int SCAN_CODE_LIST = 1020;
	final static int SCAN_CODE_DOC = 1021;
	final static int SCAN_CODE_COl_REF = 1030;
	/**
	 * Switches the visible list to one list code and marks the matching side-menu entry: 0
	 * drawings, 1 documents, 2 collection, 3 history.
	 */
	private void onClickListMenuItem(int item) {
		try {
			switch (item) {
			case SCAN_CODE_LIST:// 全部图纸
				try {
					// The drawing list always comes from the stored "files" entries; only a
					// refresh scans the storage.
					menuSML.setSelectItemMenu(0);
					initMlistViewRefresh(true);
					SharedPreferences spDocFM = getSharedPreferences("files",
							Context.MODE_PRIVATE);
					showSharedPreferences(spDocFM, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SCAN_CODE_DOC:// 全部文档列表
				try {
					menuSML.setSelectItemMenu(1);
					adapterList.removeAll();// 清除以前记录
					adapterList.notifyDataSetChanged();

					SharedPreferences spDocList = getSharedPreferences(
							"FDocList", Context.MODE_PRIVATE);
					Map<String, ?> filemap = spDocList.getAll();
					initMlistViewRefresh(true);
					// Stored document paths are shown when there are any; otherwise FDocList is
					// seeded from a listing of MiniCAD/dwg alone, with no recursion, and the full
					// search is left to a refresh.
					if (filemap.size() != 0) {
						showSharedPreferences(spDocList, 0);
					} else {
						File sdcard = new File(Environment
								.getExternalStorageDirectory().getPath()
								+ "/MiniCAD/dwg/");
						File[] files = sdcard.listFiles(new FileFilter() {
							public boolean accept(File file) {
								String fileName = file.getName();
								return isDocFile(fileName) || file.isDirectory();
							}
						});

						SharedPreferences.Editor editor = spDocList.edit();
						// listFiles returns null for a missing directory; the loop then throws,
						// the catch below logs it, and the list stays empty.
						for (File file : files) {
							editor.putString(file.getPath(), file.getName());
							editor.commit();
							FileItem fileItem = new FileItem(file.getName(),
									file.getAbsolutePath(), file.length(),
									file.lastModified(), false);
							adapterList.addItemFileList(fileItem);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// An empty collection still clears the visible list, so entries from the previous tab
			// do not stay on screen.
			case SCAN_CODE_COl:// 我的收藏
				try {

					menuSML.setSelectItemMenu(2);
					SharedPreferences spf = getSharedPreferences("collect",
							Context.MODE_PRIVATE);
					Map<String, ?> filemap = spf.getAll();
					initMlistViewRefresh(false);
					if (filemap.size() != 0) {
						showSharedPreferences(spf, 0);
					} else {

						@SuppressWarnings("unchecked")
						AdapterList adapter = (AdapterList) ((HeaderViewListAdapter) mListView
								.getAdapter()).getWrappedAdapter();
						adapter.removeAll();
						adapter.notifyDataSetChanged();
						showToastMsg(toast,	ActivityFileList.this, getApplicationContext()
						.getResources().getText(R.string.id_abrower_fillnull) + " ", 0);
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
				break;
			case SCAN_CODE_COl_REF:
				try {
					menuSML.setSelectItemMenu(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			// With no history, the current list is kept and only a toast is shown.
			case SCAN_CODE_Last:
				try {

					menuSML.setSelectItemMenu(3);	
					if (browhis != null
							&& browhis.size() != 0) {
							reFreshHisList();
					} else {
						showToastMsg(toast,	ActivityFileList.this, getApplicationContext()
						.getResources().getText(R.string.id_abrower_his) + " ", 0);
					}		
				
		
				} catch (Exception e) {

					e.printStackTrace();
				}
				break;
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles every click: the refresh and menu buttons, the page arrows, row share icons and the
	 * side-menu entries.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ID_REF_BTN:

			// The collection and the history cannot be rescanned; either the allImg label or the
			// checked lastOpen button blocks the refresh with a toast.
			if (allImg.getText().toString().equals("我的收藏") || radioGroup.getCheckedRadioButtonId() == R.id.lastOpen) {
				showToastMsg(toast,ActivityFileList.this,getApplicationContext().getResources()
				.getString(R.string.id_reFileCol),0);
				break;
			}
			listCode = 1;

			// A pull-to-refresh scan is running, so the button does nothing instead of starting a
			// second scan.
			if (reType == 1) {
				break;
			}
			// Marks this as a button refresh; the pull listener sees reType 2 and closes its
			// header without starting a scan.
			reType = 2;
			findViewById(R.id.ID_REF_PRGRSSBAR).setVisibility(View.VISIBLE);
			findViewById(R.id.ID_REF_BTN).setVisibility(View.GONE);

			 if (selectedITtem.equals("alldoc")) {
				 new NewDataTask().execute(SCAN_CODE_DOC);
			 } else {
				 new NewDataTask().execute(SCAN_CODE_LIST);
			 }

			 
			break;

		case R.id.ID_DOWN_BTN:
			menu.showMenu();
			break;
		case R.id.ivPreviousButton:
			/** 判断ViewPage容器索引 */
			pagerIndex--;
			/** 设置ViewPage容器显示 */
			viewPager.setCurrentItem(pagerIndex);
			break;

		case R.id.ivNextButton:
			/** 判断ViewPage容器索引 */
			pagerIndex++;
			/** 设置ViewPage容器显示 */
			viewPager.setCurrentItem(pagerIndex);
			break;

		case R.id.ID_SHARE:
			try {
				// v is the share icon itself, and findViewById returns the view itself when its id
				// matches, so this reads the tag set in onItemChanged.
				FileItem fileItem = (FileItem) v.findViewById(R.id.ID_SHARE)
						.getTag();
				if (!fileItem.getPathName().equals("")) {
					File sendFile = new File(fileItem.getPathName());

					if (sendFile.exists()) {
						Intent intent = new Intent(Intent.ACTION_SEND);

						intent.setType("application/octet-stream");
						intent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(sendFile));

						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(Intent.createChooser(intent,
								getText(R.string.file_share)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.ID_S_MENU_FILE:
			menu.showContent();
			break;

		case R.id.ID_S_MENU_OPEN:
			Intent intent_o = new Intent(this, ActivityFileExplorer.class);
			startActivity(intent_o);
			break;

		case R.id.ID_S_MENU_SCAN:
			Intent intent_scan = new Intent(this, CaptureActivity.class);
			intent_scan.putExtra("SCAN", "1");

			startActivity(intent_scan);
			break;
		case R.id.ID_S_ED_DRAW:
			Intent intent_day = new Intent(MainApp.getApp(),
					ActivityDownFile.class);
			intent_day.putExtra("com.melsalio.CODESTATE", true);
			startActivity(intent_day);
			break;

		case R.id.ID_S_CS_DRAW:
			
 	        // Any entry in "sp_pc" opens ConnectTransferActivity directly; with none, the scanner
 	        // opens with mode "2".
 	        SharedPreferences sp = getSharedPreferences("sp_pc", MODE_PRIVATE);
		     Map<String, ?> filemap = sp.getAll();
		     if (filemap.size() != 0){
		    	 Intent id_Protractor = new Intent(this,ConnectTransferActivity.class);
		 		startActivity(id_Protractor);
		     }else{
		    	 Intent intent_cs = new Intent(this, CaptureActivity.class);
					intent_cs.putExtra("SCAN", "2");
					startActivity(intent_cs); 
		     }
			break;
			
		case R.id.ID_S_MENU_WEBCHAT:
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);

				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.file_shareText));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent,
						getText(R.string.file_share)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.ID_S_MENU_ASKPRICE:		
			// thisActivity comes from the base class; the store app is preferred, and otherwise
			// the request opens as a web page in ActivityBrowser.
			if (isPackageExist(thisActivity, PCW_STORE_PKG)) {
				openApp(thisActivity, PCW_STORE_PKG);
			} else {		
				// 提交询价
				Intent intent_ask = new Intent(this,ActivityBrowser.class);
				intent_ask.putExtra("URL", "http://www.store.example/display/tejia.php?series=SH ");
				startActivity(intent_ask);
			}	
			break;
		case R.id.ID_S_MENU_FONT:// 字体

			Intent intent_s = new Intent(this, ActivityFontDown.class);
			startActivity(intent_s);
			break;
		case R.id.ID_S_MENU_SETTING:
			Intent intent_set = new Intent(this, ActivitySetting.class);
			startActivity(intent_set);
			break;
		case R.id.ID_S_MENU_FEEDBACK:
			Intent intent_f = new Intent(this, ActivityOpinion.class);
			startActivity(intent_f);
			break;

		}
	}
	/** 检查应用是否已安装 */
	public static boolean isPackageExist(Context c, String pckName) {
		// getPackageInfo throws NameNotFoundException for a package that is not installed, which
		// the catch turns into false.
		try {
			PackageInfo pckInfo = c.getPackageManager().getPackageInfo(pckName,
					0);
			if (pckInfo != null) {
				return true;
			} else {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	/** 打开指定包名应用 */
	public static void openApp(Context context, String packageName) {
		// With no launcher intent for the package, the package name is used as an intent action;
		// whether anything handles that depends on what is installed.
		Intent mainIntent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		if (mainIntent == null) {
			mainIntent = new Intent(packageName);
		}
		context.startActivity(mainIntent);
	}

	/**
	 * The result depends only on the clock: the type argument does not affect the returned string.
	 */
	private String buildTransaction(final String type) {
		return String.valueOf(System.currentTimeMillis());
	}

	/** 初始化bar */
	private void initBar() {
		// Starts with the side menu and tab buttons enabled.
		setRefreshStatusPop(true);
	}

	/**
	 * Builds the long-press menu. Item id 1 means "remove from history" or "remove from
	 * collection" on those tabs and "rename" on the others; ids 2 (delete) and 3 (collect) exist
	 * only on the drawing and document tabs.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		} catch (ClassCastException e) {
			return;
		}

		// The context-menu position also counts the list header, hence the - 1.
		FileItem fileItem = (FileItem) adapterList
				.getItem(info.position - 1);
		final File file = new File(fileItem.getPathName());
		menu.setHeaderTitle(file.getName());
		if (selectedITtem.equals("lastopen")) {
			menu.add(0, 1, 2, getString(R.string.file_delete)
							+ getString(R.string.file_Browsing_history));
		} else if (selectedITtem.equals("mycollect")) {
			menu.add(0, 1, 2, getString(R.string.file_delcol));
		} else {
			menu.add(0, 1, 2, getString(R.string.file_rename));
			menu.add(0, 2, 3, getString(R.string.file_delete));
			// The collect item is left out only when the allImg label equals the collection label.
			if (allImg != null) {
				if (!allImg.getText().toString()
						.equals(getText(R.string.file_collects))) {
					menu.add(0, 3, 4, getString(R.string.file_collect));
				}
			} else {
				menu.add(0, 3, 4, getString(R.string.file_collect));
			}
		}
	}

	/**
	 * Carries out the chosen context-menu item for the long-pressed file. How it does so depends
	 * on the tab, recomputed here into listCode.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		FileItem fileItem = (FileItem) adapterList
				.getItem(info.position - 1);
		final File sendFile = new File(fileItem.getPathName());
		String strsimp = Environment.getExternalStorageDirectory()
				.getPath() + "/MiniCAD/dwg/"+ "simple.dwg";
		String strsimp1 = Environment.getExternalStorageDirectory()
				.getPath() + "/MiniCAD/dwg/"+ "MiniCADHelp.docx";
		// isSample marks one of the two sample files shipped in MiniCAD/dwg; it is matched by
		// exact full path.
		int isSample = 0;
		listCode = SCAN_CODE_LIST;
		String messages = null;
		if (selectedITtem.equals("mycollect")) {
			listCode = SCAN_CODE_COl;
		} else if (selectedITtem.equals("lastopen")) {
			listCode = SCAN_CODE_Last;
		} else if (selectedITtem.equals("alldoc")) {
			listCode = SCAN_CODE_DOC;
		}

		// The two bundled sample files are marked by isSample = 1. They may not be deleted, and in
		// the drawing list they may not be renamed either.
		if (strsimp.compareTo(fileItem.getPathName()) == 0
				|| strsimp1.compareTo(fileItem.getPathName()) == 0) {
			isSample = 1;
		}

		// Editor on "files", used by the rename paths that need no confirmation.
		SharedPreferences sp = getSharedPreferences("files", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Item ids are those set in onCreateContextMenu: 1 for rename or remove, 2 for delete, 3
		// for collect.
		switch (item.getItemId()) {
		case 1:
			// Samples cannot be renamed in the drawing list but can be in the document list.
			if (isSample == 1 && listCode == SCAN_CODE_LIST) {
				showToastMsg(toast,ActivityFileList.this, getApplicationContext()
				.getResources().getString(R.string.id_filelist_simple),0);
				break;
			} else if (listCode == SCAN_CODE_LIST
					&& checkFileIsSP(SCAN_CODE_COl, fileItem.getPathName()) == 1) {
				messages = getString(R.string.id_fileRname1);
			} else if (listCode == SCAN_CODE_COl) {
				messages = getString(R.string.id_delFileCol);
			} else if (listCode == SCAN_CODE_Last) {
				messages = getString(R.string.warn_hint);
			} else if (listCode == SCAN_CODE_DOC
					&& checkFileIsSP(SCAN_CODE_COl, fileItem.getPathName()) == 1) {
				messages = getString(R.string.id_fileRname1);
			}

			// A warning (history, collection, or a rename of a collected file) must be confirmed
			// first; with no warning, the rename below starts at once.
			if (messages != null) {
				messageBox(getString(R.string.warn),
						messages, 0, getString(R.string.ok),
						getString(R.string.canlse), null,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {

									// On the collection tab, item 1 only drops the path from
									// "collect" and reloads that list; the file itself is
									// untouched.
									if (listCode == SCAN_CODE_COl) {
										SharedPreferences spf = getSharedPreferences(
												"collect",
												Context.MODE_PRIVATE);
										SharedPreferences.Editor eds = spf
												.edit();
										eds.remove(fileItem.getPathName());
										eds.commit();
										showSharedPreferences(spf, 0);
									} else if (listCode == SCAN_CODE_Last) {
										if ( browhis != null
												&& browhis
														.containsKey(  fileItem.getPathName())) {
											 browhis.remove(fileItem
													.getPathName());
										}
	
										showSharedPreferencesHis();
									} else if (listCode == SCAN_CODE_DOC) {
										SharedPreferences spDocList = getSharedPreferences(
												"FDocList",
												Context.MODE_PRIVATE);
										SharedPreferences.Editor edDocList = spDocList
												.edit();
										edDocList.remove(fileItem
												.getPathName());
										edDocList.commit();
										// The stored path is removed before the rename, so
										// FileActivityHepler.renameFile decides what gets stored
										// under the new name.
										FileActivityHepler.renameFile(ActivityFileList.this, sendFile,
												info.position - 1,
												adapterList, SCAN_CODE_DOC,
												fileItem.getPathName());
										adapterList.notifyDataSetChanged();

									} else {
										SharedPreferences sp = getSharedPreferences(
												"files",
												Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sp
												.edit();
										editor.remove(fileItem.getPathName());
										editor.commit();
										FileActivityHepler.renameFile(ActivityFileList.this, sendFile,
												info.position - 1,
												adapterList, 0,
												fileItem.getPathName());
										adapterList.notifyDataSetChanged();

									}
								}
							}
						}, null);
			} else {
				// An unconfirmed rename takes the same steps as a confirmed one, without the
				// dialog.
				if (listCode == SCAN_CODE_DOC) {
					SharedPreferences spDocList = getSharedPreferences(
							"FDocList", Context.MODE_PRIVATE);
					SharedPreferences.Editor edDocList = spDocList.edit();
					edDocList.remove(fileItem.getPathName());
					edDocList.commit();
					FileActivityHepler.renameFile(ActivityFileList.this, sendFile,
							info.position - 1, adapterList, SCAN_CODE_DOC,
							fileItem.getPathName());
				} else {
					editor.remove(fileItem.getPathName());
					editor.commit();
					if (listCode == SCAN_CODE_LIST) {
						FileActivityHepler.renameFile(ActivityFileList.this, sendFile,
								info.position - 1, adapterList, SCAN_CODE_LIST,
								fileItem.getPathName());
					} else {
						FileActivityHepler.renameFile(ActivityFileList.this, sendFile,
								info.position - 1, adapterList, SCAN_CODE_COl,
								fileItem.getPathName());
					}

				}
			}

			break;
		case 2:

			// Samples can never be deleted, on either tab.
			if (isSample == 1) {
				showToastMsg(toast,ActivityFileList.this, getApplicationContext()
				.getResources().getString(R.string.id_filelist_simple),0);
				break;
			}
			messages = getString(R.string.warn_hint);
			// A collected file shown in the collection tab gets an extra warning, because deleting
			// it also removes it from the collection.
			if (listCode == SCAN_CODE_COl
					&& checkFileIsSP(SCAN_CODE_COl, fileItem.getPathName()) == 1) {
				messages = getString(R.string.warn_hint) + ","
						+ getString(R.string.id_filecol1);
			}

			messageBox(getString(R.string.warn), messages, 0,
					getString(R.string.ok), getString(R.string.canlse), null,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								if (listCode == SCAN_CODE_DOC) {
									SharedPreferences spDocList = getSharedPreferences(
											"FDocList",
											Context.MODE_PRIVATE);
									SharedPreferences.Editor edDocList = spDocList
											.edit();
									edDocList.remove(fileItem.getPathName());
									edDocList.commit();
								} else {
									SharedPreferences sp = getSharedPreferences(
											"files", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.remove(fileItem.getPathName());
									editor.commit();
								}

								SharedPreferences spf = getSharedPreferences(
										"collect", Context.MODE_PRIVATE);
								SharedPreferences.Editor eds = spf.edit();
								eds.remove(fileItem.getPathName());
								eds.commit();
								// After confirmation the path is dropped from its list and from
								// "collect", and then the file is deleted from storage.
								sendFile.delete();
								adapterList.removeItem(info.position - 1);
								adapterList.notifyDataSetChanged();
							}
						}
					}, null);
			break;
		case 3: {

			showToastMsg(toast,ActivityFileList.this,
					fileItem.getFileName()
					+ getApplicationContext().getResources().getString(
					        R.string.id_abrower_succcoll)
							+ " ",0);
			// Collecting writes the path and name to "collect"; doing it again for the same path
			// only overwrites that entry.
			SharedPreferences spf = getSharedPreferences(
					"collect", Context.MODE_PRIVATE);
			SharedPreferences.Editor eds = spf.edit();
			eds.putString(fileItem.getPathName(), fileItem.getFileName());
			eds.commit();
			break;
		}
		}
		// Returning the base-class result rather than true leaves the selection open to other
		// handlers.
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Returns 1 when sfname is exactly a stored key of the chosen preference file ("collect" for
	 * SCAN_CODE_COl, "FDocList" for SCAN_CODE_DOC, "files" for anything else), and 0 otherwise,
	 * including when the file has no entries.
	 */
	public int checkFileIsSP(int spfnum, String sfname) {
		Map<String, ?> filemap = null;
		if (spfnum == SCAN_CODE_COl) {
			SharedPreferences spf = getSharedPreferences("collect",
					Context.MODE_PRIVATE);
			filemap = spf.getAll();
		} else if (spfnum == SCAN_CODE_DOC) {
			SharedPreferences spDocList = getSharedPreferences("FDocList",
					Context.MODE_PRIVATE);
			filemap = spDocList.getAll();
		} else {
			SharedPreferences sp = getSharedPreferences("files",
					Context.MODE_PRIVATE);
			filemap = sp.getAll();
		}

		if (filemap.size() != 0) {
			Set<String> keyset = filemap.keySet();
			for (String s : keyset) {
				if (s.compareTo(sfname) == 0) {
					return 1;
				}
			}
		}
		return 0;

	}
	
	
	/**
	 * Rebuilds the history list in key-set order rather than newest first, and empties the list
	 * when there is no history.
	 */
	private void showSharedPreferencesHis() {
		if (browhis != null
				&& browhis.size() != 0) {
			Set<String> keyset = browhis.keySet();
			@SuppressWarnings("unchecked")
			AdapterList adapter = (AdapterList) ((HeaderViewListAdapter) mListView
					.getAdapter()).getWrappedAdapter();
			adapter.removeAll();
			Iterator<String> iterator = keyset.iterator();
			while (iterator.hasNext()) {
				String s = iterator.next();
				FileItem item = new FileItem(
						browhis.get(s), s, new File(s).length(),
						new File(s).lastModified(), false);
				// Removal goes through the iterator so that missing or empty files can be dropped
				// while the key set is being walked.
				if (item.getSize() <= 0) {
					iterator.remove();
				} else {
					
					adapter.addItemFileList(item);
				}
				
			}
			adapter.notifyDataSetChanged();
		} else {
			@SuppressWarnings("unchecked")
			AdapterList adapter = (AdapterList) ((HeaderViewListAdapter) mListView
					.getAdapter()).getWrappedAdapter();
			adapter.removeAll();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Replaces the visible list with the entries of one path-to-name preference file, sorted by
	 * time, and deletes stored entries whose file is now empty or missing.
	 */
	private void showSharedPreferences(SharedPreferences spfm, int showt) {
		Map<String, ?> filemap = spfm.getAll();
		SharedPreferences.Editor edspfm = spfm.edit();
		mListView = (RefreshableListView) this.findViewById(R.id.ID_LIST_FILE);
		@SuppressWarnings("unchecked")
		AdapterList adapter = (AdapterList) ((HeaderViewListAdapter) mListView
				.getAdapter()).getWrappedAdapter();
		// Both the adapter inside the header wrapper and adapterList are emptied, so nothing from
		// the previous list stays.
		if (!adapter.isEmpty()) {
			adapter.removeAll();
		}

		if (!adapterList.isEmpty()) {
			adapterList.removeAll();
		}

		FileItem item = null;
		if (filemap.size() != 0) {
			Set<String> keyset = filemap.keySet();
			for (String s : keyset) {
				item = new FileItem(spfm.getString(s, ""), s, new File(
						s).length(), new File(s).lastModified(), false);
				// Only drawing, image and document entries are pruned when their length is 0;
				// entries of other kinds, such as directories, stay whatever their length.
				if (item.getSize() <= 0.9f
						&& (isImage(item.getFileName())
								|| checkFileType(item.getFileName()) || isDocFile(item
								.getFileName()))) {
					edspfm.remove(item.getPathName());
					edspfm.commit();
				} else {
					adapter.addItemFileList(item);
				}
			}
			// Sorting runs only when entries were loaded; an empty file just leaves the cleared
			// list.
			adapter.sortByTime();
		}

		adapterList.notifyDataSetChanged();
	}

	/**
	 * 查询浏览历史文件是否存在
	 */
	private boolean checkSharedPreferencesFile() {

		// Returns true only when the history file exists; any exception while checking counts as
		// false.
		boolean bt = false;
		try {

			File f = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/MiniCAD/font/" + "browshistory.txt");
			if (f.exists())
				bt = true;
		} catch (Exception e) {

			bt = false;
		}

		return bt;
	}

	/**
	 * Writes browhis in the form transMapToStringBrowsHis gives it, replacing the whole history
	 * file. readSharedPreferencesFile turns that text back into the map.
	 */
	private void saveSharedPreferencesFile() {

		try {

			if ( browhis != null) {
				String spmess = transMapToStringBrowsHis(browhis);
				String filepath = Environment
						.getExternalStorageDirectory().getPath()
						+ "/MiniCAD/font/" + "browshistory.txt";
				// Opening with append = false truncates the file, so entries removed from the map
				// leave the file too.
				OutputStream fileOutputStream = new BufferedOutputStream(
						new FileOutputStream(filepath, false));
				fileOutputStream.write(new byte[0]);
				fileOutputStream.write(spmess.getBytes());
				fileOutputStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Replaces browhis with the map parsed from the history file. When there is no file and no map
	 * yet, it starts an empty LinkedHashMap so later calls can use it.
	 */
	private void readSharedPreferencesFile() {

		try {
		
			File file = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ "/" + "MiniCAD/font/", "browshistory.txt");
			if (file.exists()) {
				FileInputStream fileinputStream = new FileInputStream(file);
				// The buffer is sized from the file length and filled by one read; a read result
				// of -1 leaves the text empty.
				byte[] byte1 = new byte[(int) file.length()];
				int length = fileinputStream.read(byte1);
				fileinputStream.close();
				
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				if (length != -1) {
					byteArrayOutputStream.write(byte1, 0, length);
				}
				String spmess = byteArrayOutputStream.toString();
				byteArrayOutputStream.close();
				if (spmess != null) {
					browhis = transStringToMapHis(spmess);
				}
				
			}
			// If the file exists, browhis is already the parsed map here, so the empty map is
			// created only when no map was made.
			if (browhis == null) {
				browhis = new LinkedHashMap<>();
			}	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/** 侧滑目录切换监听 */
	class SlideMenuChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Shows the arrow buttons by page: with pageCount = size - 1, next is visible below the
		 * last page and previous above the first. With the single page built here, pageCount is 0
		 * and both stay hidden.
		 */
		@Override
		public void onPageSelected(int position) {
			/** 获取侧滑菜单大小 */
			int pageCount = menuViews.size() - 1;

			/** 设置当前菜单索引 */
			pagerIndex = position;

			/** 判断后按钮显示 */
			if (position >= 0 && position < pageCount) {
				imageNext.setVisibility(View.VISIBLE);
			} else {
				imageNext.setVisibility(View.INVISIBLE);
			}

			/** 判断前按钮显示 */
			if (position > 0 && position <= pageCount) {
				imagePrevious.setVisibility(View.VISIBLE);
			} else {
				imagePrevious.setVisibility(View.INVISIBLE);
			}

		}
	}

	/** 侧滑目录适配器 */
	class SlideMenuAdapter extends PagerAdapter {
		/**
		 * Pages are the prebuilt menuViews; instantiateItem adds the view and returns it as its
		 * own key, which is why isViewFromObject compares identity.
		 */
		@Override
		public int getCount() {
			return menuViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(menuViews.get(position));
		}

		/**
		 * The same view object is reused each time its page is created again, so removing it in
		 * destroyItem must come before adding it again.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(menuViews.get(position));
			return menuViews.get(position);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved, so the page position is not restored from a saved state.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	/**
	 * Pull-to-refresh handler. It sends its own 1012 broadcasts when no scan is started, so the
	 * pull header and the side menu are always reset.
	 */
	private class refViewListener implements RefreshableListView.OnRefreshListener {
		@Override
		public void onRefresh(RefreshableListView listView) {			
				// The collection and history cannot be rescanned; the reType 2 broadcast makes
				// onRcvBroadcastMsg close the pull header.
				if (selectedITtem.equals("mycollect") || selectedITtem.equals("lastopen")) {
					showToastMsg(toast,ActivityFileList.this,getApplicationContext().getResources()
						.getString(R.string.id_reFileCol),0);

					 Intent intent = new Intent("com.melsalio.SQ.BROADCAST_MESSAGE");
					 intent.putExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
							 1012);
					 intent.putExtra("reType", 2);
					 sendBroadcast(intent);
					return;
				}
				
				if (selectedITtem.equals("alldoc")) {
					listCode = SCAN_CODE_DOC;		
				} else if (selectedITtem.equals("allimg")) {
					listCode = SCAN_CODE_LIST;
				}
				
					// A button refresh is already running, so the pull is closed at once; the
					// broadcast has no reType, which only re-enables the side menu.
					if (reType == 2) { 
						mListView.completeRefreshing();
						Intent intent = new Intent(
								"com.melsalio.SQ.BROADCAST_MESSAGE");
						intent.putExtra(
								"com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
								1012);

						sendBroadcast(intent);

						return;
					}
			
					// Marks this as a pull refresh, so that when the scan ends onPostExecute
					// closes the header and broadcast case 1 hides the progress bar.
					reType = 1;
					findViewById(R.id.ID_REF_PRGRSSBAR).setVisibility(View.VISIBLE);
					findViewById(R.id.ID_REF_BTN).setVisibility(View.GONE);
					if (selectedITtem.equals("alldoc")) {
						new NewDataTask().execute(SCAN_CODE_DOC);
					} else {
						new NewDataTask().execute(SCAN_CODE_LIST);
					}

		}
	}
	
	/**
	 * Handles size changes such as rotation without recreating the activity. The menu width chosen
	 * in initView is kept and only the offset follows the new width: on a 1920-pixel width with a
	 * 440 menu it becomes 1480.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		iscreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		iscreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		menu.setBehindWidth(sliding_menu_width);
		menu.setBehindOffset(iscreenWidth - sliding_menu_width);
	}

}
