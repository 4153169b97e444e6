/*
 * Browses device storage as a list, starting at the SD path and remembering the current folder in
 * a static field that outlives each instance. Tapping a folder reloads the list through viewFiles;
 * tapping a file opens it. Drawings and images go to in-app viewers after their path is recorded
 * in a history file, and other files go to any app that handles their MIME type. A query from the
 * system search dialog arrives in onNewIntent and sets searchFileOn. A background thread then
 * animates progress until the flag is false, and afterwards copies FileActivityHepler.fileList
 * into the list on the UI thread.
 */
package com.melsalio.activitys;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.R;
import com.melsalio.data.FileItem;
import com.melsalio.utils.FileActivityHepler;
import com.melsalio.utils.FileUtil;
import com.melsalio.views.FileAdapter;
import com.melsalio.views.TasksCompletedView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ActivityFileExplorer extends ListActivity implements View.OnClickListener
{

    /**
     * Evaluated once, when the class loads.
     */
    private static final String _rootPath = FileUtil.getSDPath();
    /**
     * Static, so a recreated activity reopens the last folder; viewFiles changes it only when a
     * listing succeeds, and a search never changes it.
     */
    public static String _currentPath = _rootPath;
    /**
     * Points at the most recently created instance, set in onCreate.
     */
    public static ActivityFileExplorer aFileThis = null;
    /**
     * Extra key under which openFile passes a drawing's path to ActivityDrawDwg.
     */
    public static final String DWG_FILE = "com.melsalio.SQ.DWG_FILE";
    /**
     * Extra key under which openFile passes an image's path to ActivityPicture.
     */
    public static final String PIC_FILE = "com.melsalio.SQ.PIC_FILE";
    /**
     * Set true by searchSingleFile; ProgressRunable keeps looping until it reads false here.
     */
    public static boolean searchFileOn = false;
    public static String searchFileName = null;
    private TextView _filePath;
    /**
     * Shared by reference with FileAdapter, so every change must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    private List<FileItem> _files = new ArrayList<FileItem>();
    private BaseAdapter adapter = null;
    private ImageView level_back = null;
    private ImageView back_home = null;
    /**
     * One toast reused by showToastMsg so messages replace each other instead of queueing.
     */
    private Toast toast = null;
    private TasksCompletedView mTasksView = null;
    /**
     * Progress value cycled 0 to 99 by ProgressRunable.
     */
    private int itempProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_explorer);
        aFileThis = this;
        _filePath = (TextView) findViewById(R.id.current_path_view);
        level_back = (ImageView) findViewById(R.id.path_pane_up_level);
        back_home = (ImageView) findViewById(R.id.back_home);

        back_home.setOnClickListener(this);
        level_back.setOnClickListener(this);

        // The adapter must exist before viewFiles runs, because viewFiles calls
        // notifyDataSetChanged on it.
        adapter = new FileAdapter(this, _files);
        setListAdapter(adapter);
        viewFiles(_currentPath);
        mTasksView = (TasksCompletedView) findViewById(R.id.tasks_view_file);
        // Hidden until a search starts.
        mTasksView.setVisibility(View.GONE);
        findViewById(R.id.id_search_button).setOnClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        if (toast != null)
        {
            // Cancelled so a pending message does not outlive the activity.
            toast.cancel();
        }
        super.onDestroy();
    }

    public void searchSingleFile(String fileName)
    {
        // Raised before the thread starts, so the progress loop keeps running past its first pass.
        searchFileOn = true;
        itempProgress = 0;

        mTasksView.setTasksLoadFile(false,
                (getString(R.string.string_searchLabel)));
        mTasksView.setVisibility(View.VISIBLE);
        new Thread(new ProgressRunable()).start();
        searchFileName = fileName;
        searchFileName = searchFileName.toLowerCase();
        // The search covers the folder being shown, not the storage root.
        File sdcard = new File(_currentPath);
        FileActivityHepler.getSearchSingleFiles(this, sdcard, searchFileName);
    }

    /**
     * Advances the progress view by one step every 30 ms, so a full 0 to 99 cycle takes about 3
     * seconds, until searchFileOn is false. It then hands the result display to the UI thread.
     */
    class ProgressRunable implements Runnable
    {
        public void run()
        {
            // at least once: the search may end before this thread starts; one reading of the
            // flag decides both the copy and the end of the loop
            boolean on;
            do
            {
                // Post-increment shows the old value, so the first pass displays 0.
                mTasksView.setProgress(itempProgress++);
                try
                {
                    Thread.sleep(30);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Wraps around: after 99 is shown the counter reaches 100 and restarts at 0.
                if (itempProgress >= 100)
                {
                    itempProgress = 0;
                }
                on = searchFileOn;
                if (!on)
                {
                    // The list, adapter and path label are touched only here on the UI thread,
                    // never from the progress thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            findViewById(R.id.tasks_view_file).setVisibility(
                                    View.GONE);
                            if (FileActivityHepler.fileList != null)
                            {
                                _files.clear();
                                _files.addAll(FileActivityHepler.fileList);
                                // Emptied after copying, so the helper's list does not carry these
                                // hits into the next search.
                                FileActivityHepler.fileList.clear();
                                _filePath.setText(getText(R.string.string_search));
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            } while (on);
        }
    }

    /**
     * Lists filePath through FileActivityHepler.getFiles. On a null result, such as an unreadable
     * folder, the old list, path label and _currentPath all stay unchanged.
     */
    private void viewFiles(String filePath)
    {
        ArrayList<FileItem> tmp = FileActivityHepler.getFiles(this, filePath);
        if (tmp != null)
        {
            _files.clear();
            _files.addAll(tmp);
            tmp.clear();
            _currentPath = filePath;
            _filePath.setText(filePath);
            adapter.notifyDataSetChanged();
        }
    }

    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        FileItem f = _files.get(position);
        if (f.isDirectory())
        {
            viewFiles(f.getPathName());
        } else
        {
            openFile(f.getPathName(), f.getFileName());
        }
    }

    /**
     * Reuses the single toast, replacing its text if it already exists; the message is always
     * shown for the short duration.
     */
    public void showToastMsg(Toast mToast, Context mContext, String text,
            int duration)
    {
        if (toast != null)
        {
            toast.setText(text);
        } else
        {
            toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Returns 1 when the path exists and 0 otherwise, showing the not-found message; any exception
     * also yields 0.
     */
    public int checkFileExists(String spath)
    {
        int result = 0;
        try
        {
            File f = new File(spath);
            if (!f.exists())
            {
                result = 0;
                showToastMsg(
                        toast,
                        this,
                        getApplicationContext().getResources().getText(
                                R.string.id_downfile_fillnull)
                                + spath, Toast.LENGTH_SHORT);
            } else
            {
                result = 1;
            }
        } catch (Exception e)
        {
            result = 0;
        }
        return result;
    }

    /**
     * Keeps the history file as a map from path to file name, converted by BroadcastActivity's
     * helpers, and rewrites the whole file each time. It always returns 0; read or write errors
     * are only printed.
     */
    private int saveSPStringValueHis(String strKey, String strVal)
    {
        try
        {
            String spmess = null;
            LinkedHashMap<String, String> browhis = new LinkedHashMap<String, String>();
            if (browhis.isEmpty())
            {
                File file = new File(Environment.getExternalStorageDirectory()
                        .getPath() + "/MiniCAD/font/", "browshistory.txt");
                if (file.exists())
                {
                    FileInputStream fileinputStream = new FileInputStream(file);
                    // Reads the whole file in one call into a buffer sized to its length.
                    byte[] byte1 = new byte[(int) file.length()];
                    int length = fileinputStream.read(byte1);
                    fileinputStream.close();

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    if (length != -1)
                    {
                        byteArrayOutputStream.write(byte1, 0, length);
                    }
                    spmess = byteArrayOutputStream.toString();
                    byteArrayOutputStream.close();
                    browhis = (BroadcastActivity
                            .transStringToMapHis(spmess));
                    // Removing first matters: put on an existing key keeps its old position in a
                    // LinkedHashMap, while remove then put moves the entry to the end, so the most
                    // recent file is always last.
                    if (browhis.containsKey(strKey))
                    {
                        browhis.remove(strKey);
                    }

                }
            }
            browhis.put(strKey, strVal);
            spmess = BroadcastActivity.transMapToStringBrowsHis(browhis);
            String filepath = Environment.getExternalStorageDirectory()
                    .getPath() + "/MiniCAD/font/" + "browshistory.txt";
            OutputStream fileOutputStream = new BufferedOutputStream(
                    new FileOutputStream(filepath, false));
            fileOutputStream.write(spmess.getBytes());
            fileOutputStream.close();
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    private void openFile(String path, String filename)
    {
        boolean isTryOpend = false;
        if (checkFileExists(path) == 0)
        {
            isTryOpend = true;
            // Raises ActivityFileList's flag when the chosen file is gone.
            ActivityFileList.isClearFileMsgSp = 1;
        }
        if (isTryOpend)
        {
            showToastMsg(
                    toast,
                    this,
                    getApplicationContext().getResources().getString(
                            R.string.id_downfile_fillnull)
                            + path, Toast.LENGTH_SHORT);
        } else
        {
            // Order decides the viewer: the drawing check wins over the image check, and anything
            // else goes to an outside app.
            if (BroadcastActivity.checkFileType(path))
            {
                saveSPStringValueHis(path, filename);
                // Set before the drawing activity starts.
                BroadcastActivity.bOpenDwgFromSelf = true;
                Intent intent_dwg = new Intent(this, ActivityDrawDwg.class);
                intent_dwg.putExtra(DWG_FILE, path);
                startActivity(intent_dwg);
            } else if (BroadcastActivity.isImage(path))
            {
                saveSPStringValueHis(path, filename);
                Intent intent = new Intent(this, ActivityPicture.class);
                intent.putExtra(PIC_FILE, path);
                startActivity(intent);
            } else
            {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                File f = new File(path);
                String type = FileUtil.getMIMEType(f.getName());
                // Passes a file URI typed by extension, so the system can pick a matching app.
                intent.setDataAndType(Uri.fromFile(f), type);
                try
                {
                    startActivity(intent);
                } catch (ActivityNotFoundException e)
                {
                    showToastMsg(toast, this, getString(R.string.file_open_fail),
                            Toast.LENGTH_SHORT);
                }
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // After a search the list holds hits, but _currentPath still names the folder the
            // search started from, so back returns to that listing.
            if (FileActivityHepler.bFileListFromSearch)
            {
                if (_currentPath != null)
                {
                    viewFiles(_currentPath);
                }
            } else
            {
                File f = new File(_currentPath);
                String parentPath = f.getParent();
                // Stops one level above the SD path: with an SD path of /storage/emulated/0, back
                // at /storage/emulated closes the activity.
                if (f.getPath().equals(new File(FileUtil.getSDPath()).getParent()))
                {
                    finish();
                } else
                {
                    // getParent is null at the filesystem root, so nothing happens there.
                    if (parentPath != null)
                    {
                        viewFiles(parentPath);
                    }
                }

            }
            // Back is always consumed here, so the default behaviour of closing the activity never
            // runs.
            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.back_home:
            finish();
            break;
        case R.id.path_pane_up_level:
            File f = new File(_currentPath);
            String parentPath = f.getParent();
            // Same top boundary as the back key, but a message is shown instead of closing.
            if (f.getPath().equals(new File(FileUtil.getSDPath()).getParent()))
            {
                showToastMsg(
                        toast,
                        this,
                        getApplicationContext().getResources().getText(
                                R.string.id_fileex_dirtop)
                                + " ", Toast.LENGTH_SHORT);

            } else
            {
                if (parentPath != null)
                {
                    viewFiles(parentPath);
                }
            }
            break;
        case R.id.id_search_button:
            onSearchRequested();
            break;
        }
    }


    public void doSearchQuery(String query)
    {
        // The label shows the query before the search starts.
        _filePath.setText(getText(R.string.string_search) + query);
        searchSingleFile(query);
    }

    @Override
    public boolean onSearchRequested()
    {
        // Opens the search dialog with an empty query, no app data, and the local search.
        startSearch("", false, null, false);
        return true;
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The query typed in the search dialog arrives in this intent.
        String query = intent.getStringExtra(SearchManager.QUERY);
        doSearchQuery(query);
    }

}
