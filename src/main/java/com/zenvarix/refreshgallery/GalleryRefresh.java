/*
 * Makes image files show up in the Android gallery. It can broadcast a media-scan request for the
 * file itself, or copy the file into a Zenvarix folder under the nearest DCIM directory and scan
 * that copy. NewRefreshG follows the copy path: copyGR writes to the location DCIMSearch computes,
 * then that location is computed again and passed to MediaScannerConnection. MoveFileRG separately
 * renames a file into a fixed DCIM folder.
 */
package com.zenvarix.refreshgallery;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class GalleryRefresh {
	/**
	 * Only the given path is scanned; nothing is copied or moved.
	 */
	public static void RefreshG(Activity activity, String path){
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
	}

	//ESSE CARA AQUI CRIA UM PRINT .png NO DCIM/Zenvarix e depois dá um scan nele pra fazer aparecer na galeria
	
	public static void NewRefreshG(final Activity activity, String path){
		
		// A failed copy is only logged, and the scan below still runs on the expected target path.
		try {
			copyGR(path);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("IO Exception:  ", e.getMessage());
		}
	    File sourceLocation = new File(path);
	    Log.d("DCIM:  ", DCIMSearch(sourceLocation));
	    // The target path is computed again here instead of being reused, so DCIMSearch walks the
	    // folders once more.
	    MediaScannerConnection.scanFile(
	            activity,
	            new String[]{DCIMSearch(sourceLocation)+'/'+sourceLocation.getName()+".png"},
	            null,
	            new MediaScannerConnection.OnScanCompletedListener() {
	                public void onScanCompleted(String path, Uri uri) {
	                    Log.i("ExternalStorage", "Scanned " + path + ":");
	                    Log.i("ExternalStorage", "-> uri=" + uri);
	                }
	    });
	}

	public static void MoveFileRG(String path) {
	    File targetLocation = new File("/storage/emulated/0/DCIM/mira", new File(path).getName());
	    // mkdir creates only the last folder, and the rename result is only logged, not returned.
	    targetLocation.getParentFile().mkdir();
	    File sourceLocation = new File(path);
		if (sourceLocation.renameTo(targetLocation)){
			Log.i("", "Move file successful.");
		} else {
			Log.i("", "Move file failed.");
		}
	}
	

	public static void copyGR(String path) throws IOException{
	    File sourceLocation = new File(path);
	    // The source name is kept and ".png" appended, so "shot.jpg" becomes "shot.jpg.png" inside
	    // the Zenvarix folder.
	    File targetLocation = new File(DCIMSearch(sourceLocation)+'/'+sourceLocation.getName()+".png");
            // Try-with-resources closes both streams, and their channels, even if the transfer
            // throws.
            try (FileInputStream inStream = new FileInputStream(sourceLocation);
                 FileOutputStream outStream = new FileOutputStream(targetLocation)) {
                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = outStream.getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
	}

	// Walks up from the file's folder looking for a DCIM directory and returns its Zenvarix subfolder (created if missing)
	private static String DCIMSearch(File file){
		file = file.getAbsoluteFile();
		File folder = new File(file.getParent());
		File dcimFolder = new File(file.getParent()+"/DCIM");

		// At most five levels are checked: for /a/b/c/x the loop tries /a/b/c/DCIM, /a/b/DCIM,
		// /a/DCIM and /DCIM, then stops at the root.
		for (int i = 0; i < 5 ; i++ ) {
			Log.d("DCIM VAI: ", folder.getPath());
			if(dcimFolder.isDirectory()) {
				dcimFolder = new File(dcimFolder.getPath()+"/Zenvarix");
				if(!dcimFolder.exists()){
					dcimFolder.mkdir();
				}
				return dcimFolder.getPath();
			} else{
				if (folder.getParent() == null) break;
				folder = new File(folder.getParent());
				dcimFolder = new File(folder.getPath()+"/DCIM");
			}
		}
		// With this empty result, callers build a path of the form "/name.png".
		return "";
	}

}
