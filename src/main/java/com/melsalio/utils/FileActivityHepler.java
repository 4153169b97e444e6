/*
 * Lists a directory's entries, searches a folder tree for recognised files whose names contain a
 * search text, and renames a file through a dialog. Listing and search results are both sorted
 * with FileComparator, so folders come first. The search runs on a new thread that clears and
 * refills the shared static fileList, then sets bFileListFromSearch and clears the calling
 * screen's searchFileOn flag. Renaming keeps three preference stores keyed by path in step with
 * the file system and updates the adapter row in place.
 */
package com.melsalio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melsalio.MainApp;
import com.melsalio.R;
import com.melsalio.activitys.ActivityFileExplorer;
import com.melsalio.activitys.ActivityFileList;
import com.melsalio.activitys.BroadcastActivity;
import com.melsalio.activitys.SearchResultActivity;
import com.melsalio.data.FileItem;
import com.melsalio.views.AdapterList;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

public class FileActivityHepler {
	/**
	 * Editors opened once, when the class loads, on the "files", "collect" and "FDocList" stores;
	 * rename writes entries in them that map a full path to a file name.
	 */
	private static  SharedPreferences.Editor editor = MainApp.getApp().getSharedPreferences("files", Context.MODE_APPEND).edit();
	private static  SharedPreferences.Editor eds = MainApp.getApp().getSharedPreferences("collect", Context.MODE_APPEND).edit();
	private static  SharedPreferences.Editor edDocList = MainApp.getApp().getSharedPreferences("FDocList", Context.MODE_APPEND).edit();
	/**
	 * 搜索完后进入文件列表要用
	 */
	public static boolean bFileListFromSearch = false;
	/**
	 * 全文检查搜索文件使用
	 */
	private static String searchFileName = null;
	/**
	 * Shared search result: both search methods return this same instance and fill it from a
	 * background thread, so its contents keep changing after they return.
	 */
	public static ArrayList<FileItem> fileList = new ArrayList<FileItem>();

	/**
	 * 获取目录下的文件
	 * @param act
	 * @param dir
	 * @return
	 */
	public static ArrayList<FileItem> getFiles(Activity act, String dir) {
		File f = new File(dir);
		// listFiles gives null when dir is missing or unreadable, and then this method returns
		// null; an existing empty folder gives an empty list.
		File[] fs = f.listFiles();
		if (fs != null) {
			ArrayList<FileItem> fileList = new ArrayList<FileItem>();
			for (int i = 0; i < fs.length; i++) {
				File file = fs[i];
				FileItem item = new FileItem(file.getName(), file.getPath(), file.isDirectory());
				fileList.add(item);
			}
			Collections.sort(fileList, new FileComparator());
			FileActivityHepler.bFileListFromSearch = false;
			return fileList;
		}
		return null;
	}

	/**
	 * 递归搜索目录下的所有文件
	 * @param fileDir
	 */
	protected static void refreshFiles(int iLevel, File fileDir){
		File[] files = fileDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathName) {
				// A file passes only if BroadcastActivity accepts its type and its lowercased name
				// contains searchFileName, e.g. "Plan.DWG" is tested as "plan.dwg" and matches
				// "plan".
				if (!pathName.isDirectory()) {
					String fileName = pathName.getName();
					if (BroadcastActivity.isImage(fileName) || BroadcastActivity.checkFileType(fileName)||BroadcastActivity.isDocFile(fileName)) {
						fileName = fileName.toLowerCase();
						if (fileName.contains(searchFileName))
						return true;
					}
					return false;
				}
				// 目录总是保留，以便继续遍历
				return true;
			}	
		});
		if (files == null|| files.length == 0)
			return;
		
		// fileDir is listed at level 0, and a subfolder is entered only while iLevel is at most
		// 12, so the deepest listing is level 13 and files more than 14 levels below fileDir are
		// never collected.
		int leverAdd = iLevel + 1;
		for (File f : files) {
			// 对于目录：继续遍历
			if (f.isDirectory() && iLevel <= 12){
				
				refreshFiles(leverAdd, f);

			}
			else if (!f.isDirectory()) {
				FileItem item = new FileItem(f.getName(), f.getPath(), f.isDirectory());
				fileList.add(item);
			}
		}
	}

	/**
	 * Returns the shared fileList at once, usually before the thread has filled it;
	 * ActivityFileExplorer.searchFileOn becomes false only after the sort is done.
	 */
	public static ArrayList<FileItem> getSearchSingleFiles(final Activity act,final File fileDir,String searchFi) {
		searchFileName = searchFi;
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileActivityHepler.fileList.clear();
				refreshFiles(0, fileDir);
				Collections.sort(FileActivityHepler.fileList, new FileComparator());
				FileActivityHepler.bFileListFromSearch = true;
				ActivityFileExplorer.searchFileOn = false;
			}	
		}).start();
		
		return FileActivityHepler.fileList;

	}

	
	/**
	 * Same as getSearchSingleFiles except that it clears SearchResultActivity.searchFileOn at the
	 * end.
	 */
	public static ArrayList<FileItem> getSearchSingleFilesSe(final Activity act,final File fileDir,String searchFi) {
		searchFileName = searchFi;
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileActivityHepler.fileList.clear();
				refreshFiles(0, fileDir);
				Collections.sort(FileActivityHepler.fileList, new FileComparator());
				FileActivityHepler.bFileListFromSearch = true;
				SearchResultActivity.searchFileOn = false;
			}	
		}).start();
		
		return FileActivityHepler.fileList;

	}

	
	/**
	 * Shows a rename dialog for f. act must be an ActivityFileList unless listCode is 1022,
	 * because it is cast to that type below.
	 */
	public static void renameFile(final Activity act, final File f, final int pos, final AdapterList adapter,final int listCode,final String soldname) {
		// The caller drops the old entry before asking; it stays until the rename is done.
		(listCode == 1021 ? edDocList : editor).putString(soldname, f.getName()).commit();
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		View content = LayoutInflater.from(act).inflate(R.layout.file_rename, null);
		final EditText editName = (EditText) content.findViewById(R.id.file_name);
		editName.setText(f.getName());
		builder.setView(content);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String path = f.getParentFile().getPath();
				String newName = editName.getText().toString().trim();
				// Case is ignored, so renaming "plan.dwg" to "Plan.DWG" counts as unchanged and
				// the dialog simply closes.
				if (newName.equalsIgnoreCase(f.getName())) {
				} else if (newName.length() == 0) {
					Toast.makeText(act, R.string.file_namecannotempty, Toast.LENGTH_SHORT).show();
				} else {
					String name = FileUtil.combinPath(path, newName);
					File newf = new File(name);
					if (newf.exists()) {
						Toast.makeText(act, R.string.file_exists, Toast.LENGTH_SHORT).show();
					} else {
						try 
						{  
							// renameTo reports most failures by returning false, which shows the
							// rename-failed toast.
							if(f.renameTo(newf))
							{  
								(listCode == 1021 ? edDocList : editor).remove(soldname);
								if(listCode == 1021)// 1021 是文档界面
								{ 
									edDocList.putString(name, newName);
									edDocList.commit();

									// The collect store also gets the new path when the activity's
									// checkFileIsSP returns 1 for code 1022 and the old path.
									if(((ActivityFileList)act).checkFileIsSP(1022,soldname)==1){
										eds.putString(name, newName);
										eds.commit();	
									}
								}else{
									// Other codes use the "files" store; code 1022 always adds the
									// new path to collect, the rest only when checkFileIsSP
									// reports it.
									editor.putString(name, newName);
									editor.commit();	
									if(listCode == 1022)
									{
										eds.putString(name, newName);
										eds.commit();	
									}else{
										if(((ActivityFileList)act).checkFileIsSP(1022,soldname)==1){
											eds.putString(name, newName);
											eds.commit();	
										}
									}
								}

								// The old path leaves collect after every successful rename,
								// whether or not the new path was added.
								eds.remove(soldname);
								eds.commit();

								// The row is replaced at the same position, so the list shows the
								// new name and path without reloading.
								FileItem item = (FileItem) adapter.getItem(pos);
								item.setmFileName(newName);
								item.setmFilePathName(name);
								adapter.removeItem(pos);
								adapter.addItem(pos, item);
								adapter.notifyDataSetChanged();
							}else{
								Toast.makeText(act, R.string.file_rename_fail, Toast.LENGTH_SHORT).show();
							}
						}catch (Exception e) {  
							Toast.makeText(act, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
						}  
					}
				}
			}
		}).setNegativeButton(R.string.canlse, null);
		AlertDialog dialog = builder.create();
		dialog.setTitle(R.string.file_rename);
		dialog.show();
	}
}
