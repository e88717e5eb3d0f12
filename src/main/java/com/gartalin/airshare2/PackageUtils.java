/*
 * Reads an app's label and icon directly from an APK file. The package is parsed with
 * PackageParser. A separate Resources is then built over a new AssetManager pointed at the
 * archive, taking display metrics and configuration from the caller's context. Resource ids from
 * the parsed ApplicationInfo are resolved against that Resources. loadIcon renders the drawable
 * into a bitmap, while getAppInfo returns a label and icon with fallbacks when either resource is
 * absent.
 */
package com.gartalin.airshare2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;

public class PackageUtils {

	public static Bitmap loadIcon(Context context, String packageFilePath) {
		Drawable drawable = loadDrawable(context, packageFilePath);
		Bitmap bitmap;
		if (drawable != null) {
			// The bitmap takes the drawable's intrinsic size, e.g. a 96x96 icon gives a 96x96 ARGB
			// bitmap; the bounds cover the whole canvas, so it draws unscaled.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		} else {
			bitmap = null;
		}
		return bitmap;
	}

	
	public static Drawable loadDrawable(Context context, String packageFilePath) {
		Drawable dr = null;
		// The file path is wrapped in a Uri and read back with getPath, so the parser and the
		// AssetManager see the same archive path.
		Uri packageUri = Uri.fromFile(new File(packageFilePath));
		PackageParser.Package pkg = parsePackage(packageUri);
		if (pkg != null) {
			String archiveFilePath = packageUri.getPath();
			Resources pRes = context.getResources();
			AssetManager assmgr = new AssetManager();
			// Pointing a fresh AssetManager at the archive lets its own resource ids resolve,
			// instead of those of the running app.
			assmgr.addAssetPath(archiveFilePath);
			Resources res = new Resources(assmgr, pRes.getDisplayMetrics(),
					pRes.getConfiguration());

			// An icon id of 0 means the package declares no icon, so null is returned, as it also
			// is when the package fails to parse or the resource is missing.
			if (pkg.applicationInfo.icon != 0) {
				try {
					dr = res.getDrawable(pkg.applicationInfo.icon);
				} catch (Resources.NotFoundException e) {
				}
			}
		}
		return dr;
	}
	
	public static AppSnippet getAppInfo(Context context, ApplicationInfo ai,
			Uri packageUri) {
		CharSequence label = null;

		String archiveFilePath = packageUri.getPath();
		Resources pRes = context.getResources();
		AssetManager assmgr = new AssetManager();
		assmgr.addAssetPath(archiveFilePath);
		Resources res = new Resources(assmgr, pRes.getDisplayMetrics(),
				pRes.getConfiguration());
		// The label falls back in order: the localized resource, then nonLocalizedLabel, then the
		// package name.
		if (ai.labelRes != 0) {
			label = null;
			try {
				label = res.getText(ai.labelRes);
			} catch (Resources.NotFoundException e) {
			}
		}
		if (label == null) {
			label = (ai.nonLocalizedLabel != null) ? ai.nonLocalizedLabel
					: ai.packageName;
		}

		Drawable icon = null;
		// Try to load the icon
		if (ai.icon != 0) {
			try {
				icon = res.getDrawable(ai.icon);
			} catch (Resources.NotFoundException e) {
			}
		}
		// If no icon resolves, the system's default activity icon is used, so the snippet is given
		// an icon.
		if (icon == null) {
			PackageManager pm = context.getPackageManager();
			icon = pm.getDefaultActivityIcon();
		}

		return new AppSnippet(label, icon);
	}


	/**
	 * Parses with flags 0, independent of the current screen. Returns null when the file is no
	 * package.
	 */
	public static PackageParser.Package parsePackage(Uri packageUri) {

		String archiveFilePath = packageUri.getPath();
		PackageParser packageParser = new PackageParser();
		File sourceFile = new File(archiveFilePath);
		final int flags = 0;
		try {
			return packageParser.parsePackage(sourceFile, flags);
		} catch (PackageParser.PackageParserException e) {
			return null;
		}
	}

}
