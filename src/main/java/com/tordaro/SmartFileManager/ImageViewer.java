/*
 * Full-screen activity that displays one image file, whose location arrives as the launching
 * intent's data URI. onCreate shows the URL-decoded path in a text view and decodes the raw path
 * into a bitmap at half resolution, showing a toast if memory runs out. The options menu built in
 * onCreateOptionsMenu offers the file manager, settings or closing. onOptionsItemSelected handles
 * those choices, using startFirstAvailable to launch screens and a fade transition for each
 * change.
 */
package com.tordaro.SmartFileManager;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordaro.SmartFileManager.Utils.DebugLog;
import com.tordaro.SmartFileManager.Utils.FileUtils;

import java.io.File;
import java.net.URLDecoder;

public class ImageViewer extends Activity {
    /**
     * Replaced in onCreate only when the intent's file resolves to a directory.
     */
    private File currentDirectory = new File("");
    TextView pathView;
    ImageView imageView;
    int counter=0;
    boolean initialized;
    WallpaperManager wallpaperManager;
    String filePath;
    String decodedPath;

    /**
     * Launch the first available activity among a range of possible intents
     * @return 'true' if an activity was successfully launched, 'false' otherwise
     */
    private boolean startFirstAvailable(Intent... intents) {
        // Counts attempts so that only the last intent's failure is logged; with three intents,
        // failures of the first two pass silently to the next intent.
        int i=0;
        int num_intents=intents.length;
        boolean activityLaunched=false;
        for (Intent intent : intents) {
            try {
                startActivity(intent);
                activityLaunched=true;
                // Stops after the first successful launch so later intents are never started.
                break;
            } catch (Exception e) {
                if (i+1 == num_intents)
                    DebugLog.error("ImageViewer", "cannot launch activity :"+e);
            }
            ++i;
        }
        return activityLaunched;
    }

    @Override
    public void onBackPressed()
    {
        finish();
        // Called after finish so closing the viewer fades out instead of using the default
        // animation.
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        DebugLog.debug("ImageViewer", "onCreate()");
    	super.onCreate(savedInstanceState);

    	requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.image_viewer);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.icon32);
        
        wallpaperManager = WallpaperManager.getInstance(this);
        initialized = true;
        Intent intent = getIntent();
        Uri primaryUri = intent.getData();

        
        filePath = primaryUri.getPath();
        // Percent escapes become characters, so "%20" turns into a space; this form is only
        // displayed, while the raw filePath is what gets decoded into a bitmap.
        decodedPath = URLDecoder.decode(filePath);
        
        DebugLog.debug("ImageViewer", "filePath : " + primaryUri);
        DebugLog.debug("ImageViewer", "filePath1 : " + filePath);
        DebugLog.debug("ImageViewer", "filePath2 : " + decodedPath);

        File theFile = FileUtils.getFile(FileUtils.getPath(primaryUri));

        if (theFile.isDirectory()) {
            currentDirectory = theFile;
        }
        
        pathView = (TextView)findViewById(R.id.textPath);
        pathView.setText(decodedPath);
        
        imageView = (ImageView)findViewById(R.id.imageview);
        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // A sample size of 2 halves each dimension, so a 4000x3000 image decodes to 2000x1500,
            // about a quarter of the memory.
            bitmapOptions.inSampleSize = 2;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, bitmapOptions);

            // A file BitmapFactory cannot decode yields null, which leaves the view empty.
            imageView.setImageBitmap(bmp);
        }
        catch (OutOfMemoryError e)
        {
            Toast.makeText(getApplicationContext(), "Too big image", Toast.LENGTH_SHORT).show();
        }
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    DebugLog.debug("ImageViewer", "onCreateOptionsMenu()");
		super.onCreateOptionsMenu(menu);
	    // Item ids 2, 3 and 4 must match the cases in onOptionsItemSelected; the third argument
	    // sets display order.
	    menu.add(Menu.NONE, 2, 0, R.string.menu_file_manager).setIcon(R.drawable.file32);
        menu.add(Menu.NONE, 3, 1, R.string.menu_settings).setIcon(R.drawable.ic_menu_manage);
        menu.add(Menu.NONE, 4, 2, R.string.menu_back).setIcon(R.drawable.ic_menu_back);
	        
	    return true;
	}	
		
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    DebugLog.debug("ImageViewer", "onOptionsItemSelected()");
	    switch (item.getItemId()) {
	    case 2: {
	    	startFirstAvailable(new Intent(this, FileManager.class));
	    	overridePendingTransition(R.anim.fade, R.anim.hold);	
	    	
	    	break;
	    }
	    case 3: {
	    	startFirstAvailable(new Intent(this, Settings.class));
	    	overridePendingTransition(R.anim.fade, R.anim.hold);	
	    	
	    	break;
	    }
	    case 4: {
	    	finish();
	    	overridePendingTransition(R.anim.fade, R.anim.hold);
	    	
	    	break;
	    }
	    default:	    	
	    	// Ids this menu did not add fall through to the default handling.
	    	return super.onOptionsItemSelected(item);
	    }
	    
	    // Returning true marks the selection as consumed.
	    return true;
	}
}
