/*
 * Shows the details of a selected APK. loadMediaList parses the package at the current item's path
 * and fills in the icon, label, package name, file size, target SDK name and requested-permission
 * list. When parsing gives no package, it shows dialog 0, which onCreateDialog builds as an error
 * alert with a dismiss task scheduled five seconds later. onFileSent and onItemChanged turn send
 * results and item changes into media states for the base class. sdkVersionName is a standalone
 * static mapping from an API level to a release string.
 */
package com.gartalin.airshare;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageParser;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AppSecurityPermissions;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartalin.airshare.view.AlertBuilder;
import com.gartalin.airshare2.AppSnippet;
import com.gartalin.airshare2.PackageUtils;

import java.io.File;

public class ASApkView extends MediaBaseActivity {
    private TextView labelView;
    private TextView packageView;
    private TextView permissionsLabel;
    private TextView sdkView;
    private TextView sizeView; // Textview showing the file size
    private ImageView iconView;

    /**
     * These three work together: onCreateDialog stores the error alert in dialog and posts
     * dismissDialogTask on this handler to run after 5000 ms.
     */
    Handler handler = new Handler();
    Dialog dialog = null;
    Runnable dismissDialogTask = new DismissAndBackRunnable(this);
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// setContentView comes before super.onCreate, so the layout already exists when the base
    	// class starts up.
    	setContentView(R.layout.asapkview);
        super.onCreate(savedInstanceState);
    }

    /**
     *  Initiate the variables.
     */
    @Override
    public void initViews() {
        super.initViews();    
        labelView = (TextView)findViewById(R.id.label);        
        packageView = (TextView)findViewById(R.id.package_name);
        sizeView = (TextView)findViewById(R.id.size);
        sdkView = (TextView)findViewById(R.id.sdk_version); 
        permissionsLabel = (TextView)findViewById(R.id.permissions_label); 
        iconView = (ImageView)findViewById(R.id.icon);

        defaultButtonTextRes = R.string.ins_and_launch;
        errorTextRes = R.string.cannot_load_apk;
    }
    
    @Override
    public int getMediaType() {
        return 4;
    }
    

    /**
     *  Updates the media state when the file is sent or sending fails.
     */
    @Override
    protected void onFileSent(boolean sent) {
    	super.onFileSent(sent);
    	// Sent maps to state 2 and failed maps to 0.
    	if (sent) {    		
    		this.setMediaState(2);
    	} else {   		
    		this.setMediaState(0);    		
    	}
    }
    
    @Override
    protected void onItemChanged(String type, boolean canOpen) {
    	super.onItemChanged(type, canOpen);
    	// Only the "APK" type changes the state: 3 when the receiver can open it, 4 otherwise.
    	if (type.equals("APK")){  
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
    
    /**
     *  Loads the APK file pointed by the current media item.
     */
    @Override
    protected void loadMediaList() {
        Resources res = getResources();
        // mSelectedIndex must be a valid index into mItems; the item's full path becomes a file
        // Uri for the parser.
        String path = ((MediaItem) mItems.get(mSelectedIndex)).getFullPath();
        Uri uri = Uri.fromFile(new File(path));
        // A null result means the file could not be parsed as a package and sends control to the
        // error branch below.
        PackageParser.Package pkg = PackageUtils.parsePackage(uri);
        if (pkg != null)
        {
            ApplicationInfo info = pkg.applicationInfo;
            // The AppSnippet supplies the icon and label shown for the package.
            AppSnippet ai = PackageUtils.getAppInfo(this, info, uri);
            iconView.setImageDrawable(ai.icon);
            labelView.setText(ai.label);
            packageView.setText(res.getString(R.string.package_name_label, info.packageName));
            sizeView.setText(res.getString(R.string.size_label, 
                    PlaceholderBitmaps.getFileSizeText(path)));        
            // The level goes through sdkVersionName, e.g. a target of 9 is shown as "2.3.1" and 20
            // as "4.1".
            int sdkVersion = info.targetSdkVersion;
            sdkView.setText(res.getString(R.string.sdk_version_label, sdkVersionName(sdkVersion)));
            LinearLayout permList = (LinearLayout)findViewById(R.id.permissions);
            LinearLayout permListView = (LinearLayout) permList.findViewById(R.id.permission_list);
            // hasPerm becomes true on the first permission added, so an empty requestedPermissions
            // array leaves both the label and the list hidden.
            boolean hasPerm = false;
            // The previous item's permissions are dropped first.
            permListView.removeAllViews();
            for (String perm : pkg.requestedPermissions) {
                hasPerm = true;
                permListView.addView(AppSecurityPermissions.getPermissionItemView(this, null, perm, false));
            }  
            if (!hasPerm) { // hide the listing since we do not have any permissions requested
                // INVISIBLE keeps the views' space in the layout, unlike GONE.
                permissionsLabel.setVisibility(View.INVISIBLE);
                permList.setVisibility(View.INVISIBLE);
            }
            else {
                permissionsLabel.setVisibility(View.VISIBLE);
                permList.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Hide the permissions label and report the error.
        	findViewById(R.id.permissions_label).setVisibility(View.INVISIBLE);
        	// Dialog 0 is the load-error alert built in onCreateDialog.
        	showDialog(0);          	
        }    
    }

    /**
     * Case 0 builds the load-error alert, keeps it in the dialog field and posts dismissDialogTask
     * for 5000 ms later; any other id goes to the base class. Activity calls this when it first
     * needs a dialog for an id, so the delayed task is posted when the alert is built.
     */
    @Override
    protected Dialog onCreateDialog(int which) {
        Dialog dialog;
        switch (which) {
            case 0: {
                Resources res = getResources();
                String text = res.getString(R.string.error_apk);

                AlertBuilder builder = new AlertBuilder(this);
                builder.setTitle(res.getString(R.string.error_loading_file))
                        .setMessage(text)            
                        .setPositiveButton(res.getString(R.string.OK), new DismissNowClickListener(this));
                this.dialog = builder.create();
                
                handler.postDelayed(dismissDialogTask, 5000);            
                // The field and the returned local refer to the same alert.
                dialog = this.dialog;
                break;
            }
            default: {
                dialog = super.onCreateDialog(which);
            }
        }

        return dialog;
    }    
    
    /**
     * Based on the SDK version returned in the ApplicationInfo
     * class, returns a string representing the version.
     * 
     * @param sdkVersion the target SDK version
     * @return the version name
     */
    public static String sdkVersionName(int sdkVersion) {
        String versionName;
        switch (sdkVersion) {
            case 5:
                versionName = "2.0";
                break;
            case 6:
                versionName = "2.0.1";
                break;
            case 7:
                versionName = "2.1";
                break;
            case 8:
                versionName = "2.2";
                break;
            case 9:
                versionName = "2.3.1";
                break;
            case 10:
                versionName = "2.3.3";
                break;
            case 11:
                versionName = "3.0";
                break;
            case 12:
                versionName = "3.1";
                break;
            case 13:
                versionName = "3.2";
                break;
            case 14:
                versionName = "4.0";
                break;
            case 15:
                versionName = "4.0.3";
                break;
            case 16:
                versionName = "4.1";
                break;
            default:
            	if (sdkVersion > 16) {
            		versionName = "4.1";
            	}
            	else if (sdkVersion < 5) {
            		versionName = "1.5";
            	}
            	else {
            		versionName = "";
            	}
            	break;
        }
        return versionName;
    }    
}
