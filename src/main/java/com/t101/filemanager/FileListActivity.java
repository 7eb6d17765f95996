/*
 * Browses files on local storage or on a network share, one directory at a time. Local directories
 * are listed by scanPath on a worker thread into mFileItemList under the activity lock; share
 * directories are listed by SambaManager through mSambaSearchListner. Either way, messages to
 * mUpdateListHander put the list into the adapter and toggle the loading view on the main thread.
 * mCurFile follows the focused row and drives both going deeper and going back. Focusing a type
 * button rescans the root with that type's filter, and long-press puts the adapter into a
 * selection mode that the edit menu works on.
 */
package com.t101.filemanager;

import Util.FileListFilter;
import Util.FileOpenUtil;
import Util.TypeFilter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.t101.filemanager.Views.FileEditorMenu;
import com.t101.filemanager.networkneighbor.SambaManager;

import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileListActivity extends Activity
{
    private View mLoadingView;

    private Context mContext;

    private FileItemAdapter mFileItemAdapter;

    private ListView mFileList;

    private TextView mCurFullPath;

    private FileItemAdapter.FileItem mCurFile;

    private String mRootDevicePath;

    private Dialog mMenuDialog;

    private FileEditorMenu mMenuView;

    private int mCurBtnId;

    private ArrayList<Button> mBtnList = new ArrayList<Button>();

    private int mCurType;

    private ArrayList<FileItemAdapter.FileItem> mFileItemList = new ArrayList<FileItemAdapter.FileItem>();

    static final String SCAN_PATH_ETRA = "scan_path";

    static final String SCAN_DEVICE_TYPE = "scan_device_type";

    private static final int MSG_FILE_LIST_FINISH = 16;

    private static final int MSG_SAMBA_LIST_FINISH = 17;
    
    private static final int SHOW_LOADING = 48;
    
    private static final int HIDE_LOADING = 49;

    private int mDeviceType;
    
    private SambaManager mSambaManager;

    private String ROOT_SAMBA = "smb://";
    
    /**
     * Receives the entries of a share search. start empties the shared list, each found path is
     * added as an item, and onFinish publishes the list only when isResume is true. A path that is
     * itself a mount point is opened at once instead of listed.
     */
    private SambaManager.OnSearchListener mSambaSearchListner = new SambaManager.OnSearchListener()
    {

        @Override
        public void start(String searchPath)
        {
            mFileItemList.clear();
        }

        @Override
        public boolean onFinish(boolean isResume)
        {
            Log.e("lx"," on onFinish : " +isResume);
            if (isResume)
            {
                mUpdateListHander.sendEmptyMessage(MSG_SAMBA_LIST_FINISH);
                mUpdateListHander.sendEmptyMessage(HIDE_LOADING);
            }
            return false;
        }

        @Override
        public void onReceiver(String searchPath)
        {
            if (mSambaManager.isSambaMountedPoint(searchPath))
            {
                // A mount point becomes the current item and gotoNextDir runs, so the user is
                // taken straight into it.
                mCurFile = FileItemAdapter.createItems(mContext, mDeviceType, searchPath);
                gotoNextDir();
            }
            else
            {
                mFileItemList.add(FileItemAdapter.createItems(mContext, mDeviceType, searchPath));
            }
            Log.e("lx"," on receive : " + searchPath);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_list);
        mContext = this;

        Intent i = getIntent();
        mRootDevicePath = i.getStringExtra(SCAN_PATH_ETRA);
        // The device type defaults to 18, local storage, when the intent carries none.
        mDeviceType = i.getIntExtra(SCAN_DEVICE_TYPE, 18);

        mSambaManager = new SambaManager(mContext);
        findViewId();
        
        createMenuView();

        mCurType = SEARCH_ALL;
        mFileItemList.clear();
        // 18: local storage, 16: samba share
        if (mDeviceType == 18)
        {
            scanPath(mRootDevicePath);
        }
        else if (mDeviceType == 16)
        {
            mSambaManager.startSearch(ROOT_SAMBA, mSambaSearchListner);
        }
    }

    private void createMenuView()
    {
        mMenuView = new FileEditorMenu(this);
        // Menu callbacks: onClick closes the dialog, onRefresh relists the current directory,
        // onSort reorders the list in place.
        mMenuView.setOnItemClickListner(new FileEditorMenu.OnItemlickListner()
        {

            @Override
            public void onClick()
            {
                mMenuDialog.dismiss();
            }

            @Override
            public void onRefresh()
            {
                
                if (mMenuView.isActionDone())
                {
                    resetSelectedStatus();
                }
                // The parent of the focused item is the directory being shown, so this rescans
                // what is on screen and picks up any edit the menu made.
                scanPath(mCurFile.getParentPath(mCurFile.fullDirPath));
            }

            @Override
            public void onSort(Comparator<FileItemAdapter.FileItem> compare)
            {
                // The list is copied to an array, sorted with the menu's comparator and copied
                // back, so mFileItemList keeps its identity. Arrays.sort on objects is stable, so
                // equal items keep their order.
                FileItemAdapter.FileItem[] list = new FileItemAdapter.FileItem[mFileItemList.size()];
                int i = 0;
                for (i = 0; i < list.length; i++)
                {
                    list[i] = mFileItemList.get(i);
                }
                Arrays.sort(list, compare);

                mFileItemList.clear();
                for (i = 0; i < list.length; i++)
                {
                    mFileItemList.add(list[i]);
                }
                refreshList();
            }

        });
    }

    /**
     * Back works in up to three steps: it first leaves selection mode, then moves up one
     * directory, and only at the root closes the activity. Left and right move focus across the
     * type buttons.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = true;
        switch (event.getAction())
        {
        case KeyEvent.ACTION_DOWN:
            switch (keyCode)
            {
            case KeyEvent.KEYCODE_BACK:
                if (!resetSelectedStatus())
                {
                    if (!gotoPreDir())
                    {
                        finish();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveLeft();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveRight();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
            }
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The dialog is built on the first call only and reused after that. It sits at the bottom of
     * the window, spans the full screen width and closes on a touch outside it.
     */
    @Override
    public void openOptionsMenu()
    {
        if (mMenuDialog == null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mMenuDialog = new Dialog(this,R.style.menu_dialog);
            mMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    // Returning false leaves every key to the dialog's default handling.
                    return false;
                }
                
            });
            mMenuDialog.setCanceledOnTouchOutside(true);
            mMenuDialog.setContentView(mMenuView);
            Window dialogWindow = mMenuDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM );
            lp.width = dm.widthPixels;

            dialogWindow.setAttributes(lp);

            mMenuDialog.show();
        }
        else
        {
            mMenuDialog.show();
        }

    }

    /**
     * Returns true only when it actually left selection mode and cleared every check mark. The
     * back key relies on this to decide whether it still has work to do.
     */
    private synchronized boolean resetSelectedStatus()
    {
        boolean ret = false;
        if (mFileItemAdapter.isToSelStatus() && mMenuView.isActionDone())
        {
            ret = true;
            mFileItemAdapter.setStatus(false);
            mFileItemAdapter.notifyDataSetChanged();
            for (FileItemAdapter.FileItem f : mFileItemList)
            {
                f.isChecked = false;
            }
        }
        return ret;
    }

    /**
     * Left empty so the default back behaviour never finishes the activity. Back is handled in
     * onKeyDown instead.
     */
    @Override
    public void onBackPressed()
    {
    }

    private void findViewId()
    {
        mCurFullPath = findViewById(R.id.full_path);
        mFileList = findViewById(R.id.file_list);
        mLoadingView = findViewById(R.id.loading);
        mFileItemAdapter = new FileItemAdapter(this);
        mFileList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // mCurFile is only updated here, on selection. Click and long-press act on this
                // item rather than on the position they receive.
                mCurFile = (FileItemAdapter.FileItem) mFileItemAdapter.getItem(position);
                mCurFullPath.setText(mCurFile.showPath);
                mFileItemAdapter.setSelected(position);
                mFileItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }

        });
        mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // In selection mode a click flips the check mark on the focused item. Otherwise it
                // opens the item.
                if (mFileItemAdapter.isToSelStatus() && mMenuView.isActionDone())
                {
                    mCurFile.isChecked = !mCurFile.isChecked;
                    mFileItemAdapter.notifyDataSetChanged();
                }
                else
                {
                    gotoNextDir();
                }
            }

        });
        mFileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // A long-press turns selection mode on and marks or unmarks the focused item.
                mFileItemAdapter.setStatus(true);
                mCurFile.isChecked = !mCurFile.isChecked;
                mFileItemAdapter.notifyDataSetChanged();
                return true;
            }

        });
        mFileList.setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                    {
                        // Pressing up on the first row moves focus to the current type button. The
                        // event is consumed so the list does not handle it too.
                        if (mFileList.getSelectedItemPosition() == 0)
                        {
                            findViewById(mCurBtnId).setSelected(true);
                            findViewById(mCurBtnId).setFocusable(true);
                            return true;
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_MENU)
                    {
                        // The menu is given the focused file, the loading view and the checked
                        // items before it opens, so each menu action sees the current state.
                        mMenuView.setCurFile(mCurFile,mLoadingView);
                        mMenuView.setSelectedOption(mFileItemAdapter.isToSelStatus(),getSelectedList());
                        openOptionsMenu();
                    }
                }
                // Returning false lets the list go on handling the key normally.
                return false;
            }

        });
        setButtonsLayout();
    }

    /**
     * Builds a new list of the checked items. Changing it does not change mFileItemList.
     */
    private synchronized ArrayList<FileItemAdapter.FileItem> getSelectedList()
    {
        ArrayList<FileItemAdapter.FileItem> list = new ArrayList<FileItemAdapter.FileItem>();
        for (FileItemAdapter.FileItem f : mFileItemList)
        {
            if (f.isChecked)
            {
                list.add(f);
            }
        }
        return list;
    }

    private View.OnFocusChangeListener mOnTypeBtnFocusChangeListener = new View.OnFocusChangeListener()
    {

        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus)
            {
                // mCurBtnId records the focused button, and getCurBtnIndex and the list's up key
                // depend on it. The root is rescanned only when the type really changes, so moving
                // focus back to the same button does not relist.
                mCurBtnId = v.getId();
                int type;
                switch (v.getId())
                {
                case R.id.btn_allfile:
                    type = SEARCH_ALL;
                    break;
                case R.id.btn_video:
                    type = SEARCH_VIDEO;
                    break;
                case R.id.btn_pic:
                    type = SEARCH_PICTURE;
                    break;
                case R.id.btn_music:
                    type = SEARCH_MUSIC;
                    break;
                default:
                    type = SEARCH_ALL;
                    break;
                }
                
                if (type != mCurType)
                {
                    mCurType = type;
                    scanPath(mRootDevicePath);
                }
  
            }
        }

    };

    private static final int SEARCH_ALL = 0;

    private static final int SEARCH_MUSIC = 1;

    private static final int SEARCH_PICTURE = 2;

    private static final int SEARCH_VIDEO = 3;
   

    private void setButtonsLayout()
    {
        mBtnList.clear();
        Button allFile = findViewById(R.id.btn_allfile);
        allFile.setTag(SEARCH_ALL);
        // mBtnList sets the order for left and right: all, video, picture, music.
        mBtnList.add(allFile);

        Button btn = findViewById(R.id.btn_video);
        allFile.setTag(SEARCH_VIDEO);
        mBtnList.add(btn);

        btn = findViewById(R.id.btn_pic);
        allFile.setTag(SEARCH_PICTURE);
        mBtnList.add(btn);

        btn = findViewById(R.id.btn_music);
        allFile.setTag(SEARCH_MUSIC);
        mBtnList.add(btn);

        for (Button b : mBtnList)
        {
            b.setOnFocusChangeListener(mOnTypeBtnFocusChangeListener);
        }
        // Focusing the first button triggers the focus listener, which sets mCurBtnId.
        setBtnSelected(0);
    }

    private void moveLeft()
    {
        int pos = getCurBtnIndex();
        if (pos > 0)
        {
            setBtnSelected(--pos);
        }
    }

    private void moveRight()
    {
        // When no button matches mCurBtnId, the index is -1. moveRight then selects index 0, while
        // moveLeft does nothing.
        int pos = getCurBtnIndex();
        if (pos < mBtnList.size() - 1)
        {
            setBtnSelected(++pos);
        }
    }

    private int getCurBtnIndex()
    {
        int ret = -1;
        for (int pos = 0; pos < mBtnList.size(); pos++)
        {
            if (mBtnList.get(pos).getId() == mCurBtnId)
            {
                ret = pos;
                break;
            }
        }
        return ret;
    }

    /**
     * Exactly one button ends up selected. requestFocus fires the focus listener, which may
     * rescan.
     */
    private void setBtnSelected(int index)
    {
        for (int i = 0; i < mBtnList.size(); i++)
        {
            if (i == index)
            {
                mBtnList.get(i).setSelected(true);
                mBtnList.get(i).requestFocus();
            }
            else
            {
                mBtnList.get(i).setSelected(false);
            }
        }
    }

    /**
     * Returns false when there is nothing above to go to, so the caller finishes the activity.
     * mCurFile is a row in the shown directory, so its parent is the shown directory and the
     * parent of that is the target. Once the shown directory equals the root, going up stops.
     */
    private boolean gotoPreDir()
    {
        boolean ret = true;
        if (mCurFile != null)
        {
            String path = mCurFile.fullDirPath;
            Log.e("lx","  path : " +path);
            String parent = mCurFile.getParentPath(path);
            Log.e("lx","  parent : " +parent);
            if (parent.equals(mRootDevicePath))
            {
                ret = false;
            }
            else
            {
                String preDir = mCurFile.getParentPath(parent);
                FileItemAdapter.FileItem preItem = FileItemAdapter.createItems(mContext, mDeviceType, preDir);
                FileItemAdapter.SambaFileItem item = null;
                if (preItem instanceof FileItemAdapter.SambaFileItem)
                {
                    item = (FileItemAdapter.SambaFileItem) preItem;
                }
                Log.e("lx","  predir : "+preDir);
                // Share directories on a network device are listed through SambaManager.
                // Everything else is listed by the file scan.
                if (mDeviceType == 16 && item != null && item.isShareDirectory())
                {
                    Log.e("lx"," start search pre : "+preDir);
                    mSambaManager.startSearch(preDir, mSambaSearchListner);
                }
                else
                {
                    Log.e("lx","  scanPath predir : "+preDir);
                    scanPath(preDir);
                }
            }
        }
        return ret;
    }

    private void gotoNextDir()
    {
        // Items flagged isNull are ignored, so clicking them does nothing.
        if (mCurFile != null && !mCurFile.isNull)
        {
            FileItemAdapter.SambaFileItem item = null;
            if (mCurFile instanceof FileItemAdapter.SambaFileItem)
            {
                item = (FileItemAdapter.SambaFileItem) mCurFile;
            }
            if (mDeviceType == 16 && item != null && item.isShareDirectory())
            {
                mSambaManager.startSearch(mCurFile.fullDirPath, mSambaSearchListner);
            }
            else
            {
                // 19: directory
                if (mCurFile.type == 19)
                {
                    scanPath(mCurFile.fullDirPath);
                }
                else
                {
                    openFile(mCurFile.fullDirPath);
                }
            }
        }
    }

    private void openFile(String path)
    {
        new FileOpenUtil(mContext).openFile(path);
    }

    private Handler mUpdateListHander = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Runs on the main thread. Scan threads send SHOW_LOADING, then the finish message,
            // then HIDE_LOADING, and they are handled in that order.
            switch (msg.what)
            {
            case MSG_FILE_LIST_FINISH:
                refreshList();
                break;
            case MSG_SAMBA_LIST_FINISH:
                refreshList();
                break;
            case SHOW_LOADING:
                showLoding(null);
                break;
            case HIDE_LOADING:
                hideLoading();
            default:
                break;
            }
        };
    };

    private void scanPath(final String path)
    {
        // The scan runs off the main thread, so listing a large directory does not block the UI.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                mUpdateListHander.sendEmptyMessage(SHOW_LOADING);
                // One scan at a time, and none while the main thread reads mFileItemList. The
                // type is read under the lock, so the last scan lists the current type.
                synchronized (FileListActivity.this)
                {
                    listDir(path, mCurType);
                }
                mUpdateListHander.sendEmptyMessage(MSG_FILE_LIST_FINISH);
                mUpdateListHander.sendEmptyMessage(HIDE_LOADING);
            }
        }).start();

    }

    /**
     * Holds the same lock as the scan, then gives the adapter a copy of the list. Later scans
     * clear mFileItemList without touching the rows on screen.
     */
    private synchronized void refreshList()
    {
        ArrayList<FileItemAdapter.FileItem> data = new ArrayList<FileItemAdapter.FileItem>();
        for (FileItemAdapter.FileItem f : mFileItemList)
        {
            data.add(f);
        }
        mFileItemAdapter.setFilesList(data);
        mFileList.setAdapter(mFileItemAdapter);
        mFileItemAdapter.notifyDataSetChanged();

        // Focus goes back to the row the user just left.
        int pos = getParentPos(data);
        mFileList.requestFocus();
        mFileList.requestFocusFromTouch();
        mFileList.setSelection(pos);
    }

    /**
     * Looks for the row whose path equals the parent of mCurFile, which still points into the
     * directory that was shown before. After going up, that parent is the directory just left.
     * Returns 0 when there is no match or mCurFile is null.
     */
    private int getParentPos(ArrayList<FileItemAdapter.FileItem> list)
    {
        int ret = 0;
        if (mCurFile != null)
        {
            String parent = mCurFile.getParentPath(mCurFile.fullDirPath);
            for (int i = 0; i < list.size(); i++)
            {
                if (list.get(i).fullDirPath.equals(parent))
                {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    private void listDir(String dirPath, int typeId)
    {
        mFileItemList.clear();
        FileFilter filter = getFilter(typeId);
        ArrayList<String> allFiles = FileListFilter.scanFiles(dirPath, filter);
        // An empty directory still gets one item, whose path is inside dirPath. The list is never
        // empty, and that row's parent is dirPath, so going back still works.
        if (allFiles.size() == 0)
        {
            mFileItemList.add(FileItemAdapter.createItems(mContext, mDeviceType, dirPath + "/" + ".file_back"));
        }
        else
        {
            for (int i = 0; i < allFiles.size(); i++)
            {
                mFileItemList.add(FileItemAdapter.createItems(mContext, mDeviceType, allFiles.get(i)));
            }
        }
    }

    /**
     * Maps a search type to its shared TypeFilter. An unknown id falls back to the all-types
     * filter.
     */
    private FileFilter getFilter(int id)
    {
        FileFilter filter;
        switch (id)
        {
        case SEARCH_ALL:
            filter = TypeFilter.mAllTypeFilter;
            break;
        case SEARCH_MUSIC:
            filter = TypeFilter.mMusicFilter;
            break;
        case SEARCH_PICTURE:
            filter = TypeFilter.mPictureFilter;
            break;
        case SEARCH_VIDEO:
            filter = TypeFilter.mMovieFilter;
            break;
        default:
            filter = TypeFilter.mAllTypeFilter;
            break;
        }
        return filter;
    }

    /**
     * Forwards view button clicks to the menu view, if it has been built.
     */
    public void onButtonClick(View view)
    {
        if(mMenuView != null)
        mMenuView.onButtonClick(view);
    }

    private void showLoding(String text)
    {
        mLoadingView.setVisibility(View.VISIBLE);
        TextView msgText = mLoadingView.findViewById(R.id.loading_message);
        // A null text keeps whatever message the loading view already shows.
        if (text != null)
        {
            msgText.setText(text);
        }
    }

    private void hideLoading()
    {
        // INVISIBLE keeps the loading view's space in the layout.
        mLoadingView.setVisibility(View.INVISIBLE);
    }
}
