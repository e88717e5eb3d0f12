/*
 * Shows a grid of apps through AppGridAdapter, with a top bar whose back button finishes the
 * activity. The top-bar listener forwards settings to dialog 0. While the activity exists, the
 * shared MainActivity.appListUpdater posts to this activity's AppUiHandler: onCreate attaches it
 * and onDestroy detaches it. Thumbnails go through a static LRU cache shared by all instances,
 * whose listener is rebound to the newest instance.
 */
package com.gartalin.airshare;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartalin.airshare.view.ActionCallback;
import com.gartalin.airshare.view.ASTopbar;
import com.gartalin.lib.LruCache;

import java.util.ArrayList;

public class ASAppView extends AboutActivity implements View.OnClickListener {
    private ActionCallback topBarListener;
    LayoutInflater mInflater;
    public FileGridView fileGrid; // The grid view showing the items

    private ASTopbar topBar;
    private ImageView backButton;

    /**
     * Static, so the 250-entry cache and the path list outlive any single activity instance; the
     * cache's listener is replaced on each onCreate.
     */
    public static LruCache thumbnailCache = new LruCache(250);
    public static ArrayList pathList = new ArrayList();

    private AdapterView.OnItemClickListener itemClickListener;
    private AppViewExitAction fileLoader;
    private Handler mHandler;
    
    BaseAdapter adapter = new AppGridAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.asappview);
    	fileLoader = new AppViewExitAction(this);
    	mHandler = new AppUiHandler(this);
    	itemClickListener = new AppItemClickListener(this);
    	topBarListener = new AppViewTopbarListener(this);  
        mInflater = LayoutInflater.from(this);            
        topBar = (ASTopbar)findViewById(R.id.dashboard_top);
        topBar.setActivity(this);
        topBar.setListener(topBarListener);
        TextView titleView = (TextView) topBar.findViewById(R.id.dashboard_title_txt);
        titleView.setText(R.string.manyApps);
        backButton = (ImageView) topBar.findViewById(R.id.dashboard_back);
        backButton.setImageResource(R.drawable.title_bar_rt);
        backButton.setOnClickListener(this);     
        fileGrid = (FileGridView) findViewById(R.id.filegrid);
        fileGrid.setAdapter(adapter);
        fileGrid.setOnItemClickListener(itemClickListener);
        thumbnailCache.setListener(new ThumbnailCacheListener(this));
        
        // The updater may not exist yet; when it does, its results are routed to this activity's
        // handler.
        if(MainActivity.appListUpdater != null)
        {
        	MainActivity.appListUpdater.setHandler(mHandler);
        	
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        topBar.refreshStatus();
    }

    @Override
    protected void onDestroy() {
        // Detaching before super.onDestroy stops the updater from posting to a handler whose
        // activity is gone.
        if(MainActivity.appListUpdater != null)
        {
       	 MainActivity.appListUpdater.setHandler(null);
        }
    	super.onDestroy();        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dashboard_back:
        	finish();
            break;
        default:
            break;
        }
    } 
}
