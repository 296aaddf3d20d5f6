/*
 * Shows one image file, named by the launching intent's data URI, in a zoomable PhotoView and
 * offers ways to frame it and use its visible part. onCreate resolves and decodes the file, shows
 * its decoded path, and wires eight buttons that set either a scale type or an absolute rotation.
 * The options menu turns the image ten degrees either way and toggles a continuous rotation driven
 * by a main-thread Handler. It can also save or share the visible crop as a PNG in the public
 * Downloads folder, or hand the crop to WallpaperSetTask. The rotation loop is stopped in onPause
 * and toggleRotation, and wallpaperManager is set in onCreate before the task can use it.
 */
package com.tordaro.SmartFileManager.activity;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tordaro.SmartFileManager.FileManager;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.FontFitTextView;

import common.ActivityHelper;
import common.AppLauncher;
import common.AppLogger;
import common.UriPathResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;

import uk.co.senab.photoview.PhotoView;

public class ImageViewerV2 extends AppCompatActivity implements
		View.OnClickListener {
	
	// common fields
	Context appContext;
	
	// from Photoview
	PhotoView photoView;
	private Matrix matrix = null;
	/**
	 * Bound to the main looper, so the posted rotation steps run on the UI thread where PhotoView
	 * may be changed. It carries only those steps, which lets the code clear it wholesale with
	 * removeCallbacksAndMessages(null).
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Tracks whether the rotation loop is meant to run; toggleRotation is its only writer.
	 */
	private boolean autoRotating = false;

	// automatic rotation
	private void startRotation() {
		// Each step turns the view one more degree and reposts itself 15 ms later, so one full
		// turn takes about 360 × 15 = 5400 ms. The chain keeps going until the handler's queue is
		// cleared.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				photoView.setRotationBy(1);
				startRotation();
			}
		}, 15);
	}

	// toggles the automatic rotation on and off
	private void toggleRotation() {
		// Clearing all pending messages removes the next queued step, which breaks the
		// self-reposting chain.
		if (autoRotating) {
			handler.removeCallbacksAndMessages(null);

		} else {
			startRotation();
		}
		autoRotating = !autoRotating;
	}

	
	LinearLayout mainLayout;
	TextView pathText;
	LayoutInflater inflater;
	View titleView;
	
	private String resolveFilePath(final Uri uri) {

		// May return null, which onCreate handles by falling back to the URI's own path.
		return UriPathResolver.resolve(this, uri);
	}
	
    @Override
    public void onBackPressed() {
        finish();
    }
    
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			
			// The scale buttons swap PhotoView's scale type. The rotation buttons below set an
			// absolute angle, unlike the menu's relative ten-degree turns.
			case R.id.buttonFit01:
				
				photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				break;
				
			case R.id.buttonFit02:
				
				photoView.setScaleType(ImageView.ScaleType.FIT_XY);
				break;
			
			case R.id.buttonFit03:
				
				photoView.setScaleType(ImageView.ScaleType.FIT_START);
				break;
				
			case R.id.buttonFit04:
				
				photoView.setScaleType(ImageView.ScaleType.FIT_END);
				break;
				
			case R.id.button000:
				
				photoView.setRotationTo(0);
				break;
			
			case R.id.button090:
				
				photoView.setRotationTo(90);
				break;
			
			case R.id.button180:
				
				photoView.setRotationTo(180);
				break;
				
			case R.id.button270:
				
				photoView.setRotationTo(270);
				break;
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_v2);
        
    	// custom actionbar margin set
        getSupportActionBar().s(true);
        getSupportActionBar().t(true);
        getSupportActionBar().v(false);
        
        // custom actionbar change
        inflater = LayoutInflater.from(this);
        titleView = inflater.inflate(R.layout.actionbar_custom_title_for_activity, null);
        FontFitTextView tv = (FontFitTextView) titleView.findViewById(R.id.acionbar_title);
        tv.setText(R.string.manifest_image_viewer);
        getSupportActionBar().q(titleView);

        
        // Fetched here so that WallpaperSetTask, which reads this field on the UI thread, finds it
        // already set.
        wallpaperManager = WallpaperManager.getInstance(this);

        // get references to the custom image view
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        photoView = (PhotoView) findViewById(R.id.imageView);
        pathText = (TextView) findViewById(R.id.textPath);
        
        try {

			Intent intent = getIntent();

			String filePath1 = resolveFilePath(intent.getData());
			if(filePath1 == null) {
				// fall back to the raw URI path
				filePath1 = intent.getData().getPath();
			}
			AppLogger.debug("ImageViewerV2", "FM", "onCreate() - filePath1 : " +  filePath1);

			// The decoded form is used only for the label; the File below uses the undecoded path.
			// For /sdcard/a%20b.jpg the label shows /sdcard/a b.jpg, while the file looked up
			// keeps %20.
			String decodedPath = URLDecoder.decode(filePath1, "UTF-8");
			
			// set title as filename
			pathText.setText(decodedPath);

			// create a bitmap
			File picFile = new File(filePath1);
			// A missing file leaves the view empty with no message. Default options decode the
			// image at full size, and decodeFile returns null for data it cannot decode, which
			// leaves the view without a bitmap.
			if(picFile.exists()) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bmp1 = BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);
				photoView.setImageBitmap(bmp1);
			}
		} catch(Exception e) {

			e.printStackTrace();
			// Any failure while reading the intent or decoding the path replaces the path label
			// with an error text.
			pathText.setText("Fail to image loading!");
}
    	// make the scrollview to let last view be visible completely 
        final HorizontalScrollView e = (HorizontalScrollView) findViewById(R.id.horizontalScrollView01);   
    	// Delayed 100 ms so the path has been laid out. Scrolling fully right then brings the end
    	// of a long path, usually the file name, into view.
    	e.postDelayed(new Runnable() {
    		
    		@Override
    		public void run() {                    
    			e.fullScroll(View.FOCUS_RIGHT);               
    		}
    	}, 100L);
    	
    	Button button000 = (Button) findViewById(R.id.button000);
    	Button button090 = (Button) findViewById(R.id.button090);
    	Button button180 = (Button) findViewById(R.id.button180);
    	Button button270 = (Button) findViewById(R.id.button270);
    	
    	Button buttonFit01 = (Button) findViewById(R.id.buttonFit01);
    	Button buttonFit02 = (Button) findViewById(R.id.buttonFit02);
    	Button buttonFit03 = (Button) findViewById(R.id.buttonFit03);
    	Button buttonFit04 = (Button) findViewById(R.id.buttonFit04);
    	
    	// All eight buttons share this activity as their listener, and onClick tells them apart by
    	// view id.
    	button000.setOnClickListener(this);
    	button090.setOnClickListener(this);
    	button180.setOnClickListener(this);
    	button270.setOnClickListener(this);
    	buttonFit01.setOnClickListener(this);
    	buttonFit02.setOnClickListener(this);
    	buttonFit03.setOnClickListener(this);
    	buttonFit04.setOnClickListener(this);
    	
    	appContext = getApplicationContext();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
    	// The XML menu is inflated first, then the code-defined items are added. Their ids, 2,
    	// 1008 and the MENU_ID constants, must match cases in onOptionsItemSelected.
    	getMenuInflater().inflate(R.menu.image_viewer_menu, menu);
    	
		menu.add(0, MENU_ID_SAVE_VISIBLE_BITMAP, 0, ActivityHelper.label(getString(R.string.save_visible_bitmap)));
		menu.add(0, MENU_ID_SEND_VISIBLE_BITMAP, 0, ActivityHelper.label(getString(R.string.send_visible_bitmap)));
		menu.add(0, MENU_ID_SET_AS_WALLPAPER, 0, "Set background");
		
		menu.add(0, MENU_ID_ROTATE, 0, ActivityHelper.label(getString(R.string.rotate_10_right)));
		menu.add(0, MENU_ID_ROTATE_LEFT, 0, ActivityHelper.label(getString(R.string.rotate_10_left)));
		menu.add(0, MENU_ID_ROTATE_AUTO, 0, ActivityHelper.label(getString(R.string.toggle_auto_rotation)));
		menu.add(0, 2, 0, ActivityHelper.label(getString(R.string.menu_file_manager))).setIcon(R.drawable.file32);
		menu.add(0, 1008, 0, ActivityHelper.label(getString(R.string.link_menu_recommend)));
		return super.onCreateOptionsMenu(menu);
	}
    
	@Override
    public void onDestroy() {
    	
    	super.onDestroy();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case 11:

			try {

				// show Program List
				Intent intent = new Intent(ImageViewerV2.this,
						SmartAppsActivity.class);
				startActivity(intent);

			} catch (Exception ex) {

				ex.printStackTrace();
			}

			return true;

		case 1008:

			// recommend this app
			AppLauncher.shareApp(this);
			return true;

		case 2:
			
			// file manager
			Intent fileManagerIntent = new Intent(ImageViewerV2.this,
					FileManager.class);
			ActivityHelper.open(this, fileManagerIntent);

			return true;
		
		case MENU_ID_SAVE_VISIBLE_BITMAP:

			// get a cropped bitmap and save
			try {

				// get bitmap
				Bitmap bm = photoView.getVisibleRectangleBitmap();

				// get filename
				File temp = File.createTempFile("photoview", ".png", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
				// createTempFile on the line above creates a new file with a unique name that
				// starts with photoview and ends in .png, so repeated saves do not overwrite each
				// other.
				FileOutputStream fos = new FileOutputStream(temp);

				// PNG is lossless, so the quality value 90 has no effect on the output.
				bm.compress(Bitmap.CompressFormat.PNG, 90, fos);

				fos.close();

				// message display for a while
				Toast.makeText(this, String.format("Saved into: %s", temp.getAbsolutePath()), Toast.LENGTH_LONG).show();	

			} catch (Throwable e) {

				e.printStackTrace();
				Toast.makeText(this, "Error occured while extracting bitmap", Toast.LENGTH_SHORT).show();	
			}

			return true;

		case MENU_ID_SEND_VISIBLE_BITMAP:

			// get a cropped bitmap and send it to a chosen app
			try {

				// get bitmap
				Bitmap bm = photoView.getVisibleRectangleBitmap();

				// get filename
				File temp = File.createTempFile("photoview", ".png", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
				FileOutputStream fos = new FileOutputStream(temp);

				bm.compress(Bitmap.CompressFormat.PNG, 90, fos);

				fos.close();

				// Shares the saved PNG through ACTION_SEND without a chooser. The file stays in
				// Downloads afterwards, as the toast reports.
				Intent intent = new Intent(Intent.ACTION_SEND);

				// set extra data types
				intent.setType("image/png");

				// set send file uri
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(temp));

				// start activity
				startActivity(intent);

				// message display for a while
				Toast.makeText(this, String.format("Saved into: %s", temp.getAbsolutePath()), Toast.LENGTH_LONG).show();	

			} catch (Throwable e) {

				e.printStackTrace();
				Toast.makeText(this, "Error occured while extracting bitmap", Toast.LENGTH_LONG).show();	
			}

			return true;

		case MENU_ID_SET_AS_WALLPAPER:

			// get a cropped bitmap and set
			try {

				// get bitmap
				Bitmap bm = photoView.getVisibleRectangleBitmap();

				// setup asynctask
				
				WallpaperSetTask wallpaperSetTask = new WallpaperSetTask();

				// execute with bitmap
				wallpaperSetTask.execute(bm);

				
			} catch (Exception e) {
				// ignored
			}

			// Returns at once; the wallpaper is applied later, when the task finishes on the UI
			// thread.
			return true;

		case MENU_ID_ROTATE:

			// These are relative turns: each press adds 10 degrees to the current angle, so three
			// presses from 0 give 30, and one left press from 0 gives -10.
			photoView.setRotationBy(10);
			return true;

		case MENU_ID_ROTATE_LEFT:

			photoView.setRotationBy(-10);
			return true;
			
		case MENU_ID_ROTATE_AUTO:

			toggleRotation();
			return true;

		case android.R.id.home:
			// Respond to the action bar's Up/Home button
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
    protected void onPause() {

		// Clearing the queue here keeps the rotation loop from posting steps while the screen is
		// not in front.
		super.onPause();
    	
		// stop auto rotate
		handler.removeCallbacksAndMessages(null);

    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    protected void onResume() {
    	
    	AppLogger.debug("ImageViewerV2","FM", "onResume()");
    	
    	super.onResume();
    	
    	mainLayout.setBackgroundColor(Color.WHITE);
    }

	@Override
    protected void onStart() {
    	
    	AppLogger.debug("ImageViewerV2","FM", "onStart()");
    	super.onStart();
    }

	@Override
    protected void onStop() {
    	
    	AppLogger.debug("ImageViewerV2","FM", "onStop()");
    	super.onStop();
    }
	

    /**
     * This task is used internally by the activity. it sets the provided bitmap
     * as the wallpaper image.
     */
    private class WallpaperSetTask extends AsyncTask<Bitmap, Void, String> {
    	
    	/**
    	 * Set in doInBackground when writing the copy fails; onPostExecute chooses its toast by
    	 * whether this is null.
    	 */
    	private String							errorMessage	= null;
    	private ProgressDialog					progressDialog;

    	/**
    	 * Kept so that onPostExecute, which runs on the UI thread, can pass the same bitmap to the
    	 * WallpaperManager.
    	 */
    	private Bitmap bitmap;

    	public WallpaperSetTask() {

    		// The dialog is created in the constructor, so the task must be built on the UI thread
    		// while the activity is still alive.
    		progressDialog = new ProgressDialog(ImageViewerV2.this);
    	}

    	@Override
    	protected String doInBackground(Bitmap... params) {

    		// save the bitmap to this file 
        	try {
        		
        		// Only the first bitmap passed to execute is used.
        		bitmap = params[0];
        		
        		// get filename
				File temp = File.createTempFile("photoview", ".png", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
				// Writes a PNG copy of the crop into Downloads before the wallpaper is set. The
				// wallpaper itself comes from the in-memory bitmap, not from this file.
				FileOutputStream fos = new FileOutputStream(temp);

				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);

				fos.close();
        		
    		} catch (IllegalArgumentException e) {
    			
    			// cancel makes AsyncTask call onCancelled instead of onPostExecute, so this path
    			// skips the wallpaper step.
    			errorMessage = e.getMessage();
    			
    			// cancel to call onCancelled method
    			cancel(true);
    			
    		} catch (IOException e) {

    			errorMessage = e.getMessage();

    			// cancel to call onCancelled method
    			cancel(true);
    		}

    		// The returned string is not read by onPostExecute.
    		return "";
    	}

    	@Override
    	protected void onCancelled() {

    		super.onCancelled();
    	}

    	@Override
    	protected void onPostExecute(String s) {

    		try {

    			// Dismissing can throw IllegalArgumentException when the dialog's window is no
    			// longer attached, for example after the activity was closed. The exception is
    			// caught so the result is still handled.
    			progressDialog.dismiss();
    			
    		} catch (IllegalArgumentException e) {

    			e.printStackTrace();
    		}
    		
    		// handle each condition
    		if(errorMessage != null) {

    			// return message must be some errors 
    			Toast.makeText(ImageViewerV2.this, errorMessage, Toast.LENGTH_SHORT).show();

    		} else {

    			// success case and failure will be handled here
    			try {
    				
					Bitmap success = bitmap;
					Toast toast = null;
					
    				// setBitmap runs here on the UI thread and can throw IOException, which the
    				// catch below turns into the failed toast.
    				if (success != null) {
        				
            			wallpaperManager.setBitmap(bitmap);
        				
        				// show success message
    	    			toast = Toast.makeText(ImageViewerV2.this, String.format("success!"), Toast.LENGTH_LONG);
        			} else {
        				
        				// failed
    	    			toast = Toast.makeText(ImageViewerV2.this, String.format("failed!"), Toast.LENGTH_LONG);
        			}

    				toast.show();

        		} catch (IOException e) {

        			Toast toast = null;
        			toast = Toast.makeText(ImageViewerV2.this, String.format("failed!"), Toast.LENGTH_LONG);
        			toast.show();
        			
        		} catch (Throwable e) {

        			e.printStackTrace();
        			Toast.makeText(ImageViewerV2.this, "Error occured while extracting bitmap", Toast.LENGTH_LONG).show();
        		}

    			

    		}

    	}

    	@Override
    	protected void onPreExecute() {

    		try {

    			// show progress dialog
    			progressDialog.setMessage(ImageViewerV2.this.getString(R.string.dialog_loading_short));
    			// Shown on the UI thread before doInBackground starts; onPostExecute dismisses it.
    			progressDialog.show();

    		} catch (InflateException e) {

    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Menu ids for the code-added items. They only need to differ from each other and from 2, 1008
     * and 11, which share the same switch.
     */
    private static final int MENU_ID_ROTATE = 17890;

    private static final int MENU_ID_ROTATE_LEFT = 17891;

    private static final int MENU_ID_ROTATE_AUTO = 17892;

    private static final int MENU_ID_SAVE_VISIBLE_BITMAP = 17880;

    private static final int MENU_ID_SEND_VISIBLE_BITMAP = 17881;

    private static final int MENU_ID_SET_AS_WALLPAPER = 17882;
    
    /**
     * Assigned in onCreate and used by WallpaperSetTask.onPostExecute.
     */
    private WallpaperManager wallpaperManager;
}
