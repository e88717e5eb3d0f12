/*
 * Shows a single document item from the base media list. loadMediaList sets a generic icon and the
 * name, then either a found-document line for file type 6 or the path and format for other types,
 * and picks the button text to match. Send results and "DOCUMENT" item changes become media states
 * for the base class.
 */
package com.gartalin.airshare;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ASDocumentView extends MediaBaseActivity {
    private ImageView iconView;
    private TextView titleView;
    private TextView detailsView;
    private TextView pathView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.asdocumentview);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        iconView = (ImageView)findViewById(R.id.icon);
        titleView = (TextView)findViewById(R.id.label);
        detailsView = (TextView)findViewById(R.id.details);
        pathView = (TextView)findViewById(R.id.path);
        defaultButtonTextRes = R.string.reader_multi_doc;
    }
    
    @Override
    public int getMediaType() {
        return 5;
    }
    
    @Override
    protected void onFileSent(boolean sent) {
    	super.onFileSent(sent);
    	if (sent) {    		
    		// Documents report state 4 once sent, where APKs report 2.
    		this.setMediaState(4);
    	} else {   		
    		this.setMediaState(0);
    	}
    }    
    
    @Override
    protected void onItemChanged(String type, boolean canOpen) {
    	super.onItemChanged(type, canOpen);
    	// Only the "DOCUMENT" type changes state: 3 when the item can be opened, 4 otherwise.
    	if(type.equals("DOCUMENT")){
        	if (canOpen)   		
        	{
        		this.setMediaState(3);   		
        	}
        	else 
        	{
        		this.setMediaState(4);
        	}    			
    	}    	
        
    }
    
    @Override
    protected void loadMediaList() {    	
        // mSelectedIndex must index mItems.
        MediaItem item = (MediaItem) mItems.get(mSelectedIndex);
        Resources res = getResources();
        iconView.setImageDrawable(res.getDrawable(R.drawable.default_file_icon));
        titleView.setText(item.name);
        // defaultButtonTextRes is set in both branches, so moving between a type 6 item and
        // another item never keeps the previous label.
        if(item.fileType == 6)
        {
            pathView.setVisibility(View.GONE);
            detailsView.setText(res.getString(R.string.found_doc_chm, item.path));
            defaultButtonTextRes = R.string.reader_chm;
        }else{
            pathView.setVisibility(View.VISIBLE);
            pathView.setText(res.getString(R.string.application_path, item.path));
            detailsView.setText(res.getString(R.string.format, item.mFormat));
            defaultButtonTextRes = R.string.reader_multi_doc;
        }
    }
}
