/*
 * Wraps the Universal Image Loader singleton to load images into ImageViews with one of two option
 * presets, update an optional ProgressBar during the load, and fade an image in only the first
 * time its URI is shown. displayImage builds a new listener on each call and hands it to the
 * library, which calls it back as loading starts, fails, completes or is cancelled. The list of
 * URIs already shown is static state shared by all calls. loadImageSync fetches a bitmap on the
 * calling thread instead.
 */
package com.norrovex.pullups.helpers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norrovex.pullups.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MyImageLoader {

    /**
     * getInstance returns one loader for the whole process, and the library throws
     * IllegalStateException unless it has been initialized with a configuration first. Of the
     * presets below, imagedisplayoption decodes to RGB_565 at 2 bytes per pixel, half of
     * ARGB_8888, so a 1000 by 1000 image takes about 2 MB instead of 4 MB.
     */
    public final static ImageLoader imageLoader = ImageLoader.getInstance();

    //used for displaying a single image to an imageview with caching and scaling
    public final static DisplayImageOptions imagedisplayoption =  new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565) //decrease memory usage
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)//reset view before loading
            .build();

    //used for displaying a single image to an imageview with no caching
    public final static DisplayImageOptions nocachedisplayoption =  new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.appicon)
            .showImageOnFail(R.drawable.appicon)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .build();

    /**
     * Static and reassigned on every displayImage call; it holds the listener only until that call
     * hands it to the library.
     */
    static ImageLoadingListener imageLoadingListener = null;

    //This is a list image displayed
    final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    //display image
    public static void displayImage(final String imageUrl, final ImageView imageview,
                                    final ProgressBar progressBar,
                                    DisplayImageOptions displayoptions){

        imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // progressBar is optional; null skips progress updates in every callback.
                if (progressBar != null) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (progressBar != null) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                //set progressbar to invisible after loading image.
                if (progressBar != null) {
                    // No progress listener is passed to displayImage, so this jump to 100 just
                    // before hiding is the only progress value ever set.
                    progressBar.setProgress(100);
                    progressBar.setVisibility(ProgressBar.GONE);
                }

                //fade in the image the first time it is displayed
                if (loadedImage != null){
                    // view is the ImageView given to displayImage, so the cast holds; a null
                    // loadedImage skips the fade.
                    ImageView imageView = (ImageView)view;
                    // displayedImages is static, so this check covers every call: a URI shown for
                    // the first time fades in over 500 ms and is recorded, and the same URI later,
                    // for example in another list row, appears at once. contains walks the linked
                    // list entry by entry.
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if(firstDisplay){
                        FadeInBitmapDisplayer.animate(imageView, 500);//fade animate
                        displayedImages.add(imageUri);
                    }
                }
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (progressBar != null) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }

        };

        // The final null is the progress listener; the load runs asynchronously, so this call
        // returns before the image is set.
        imageLoader.displayImage(imageUrl, imageview, displayoptions, imageLoadingListener, null);

        // Clearing the static field only drops this class's reference; the library keeps the
        // listener it was given, so callbacks still arrive for the load started above.
        imageLoadingListener = null;
    }

    //load image synchronously
    public static Bitmap loadImageSync(String imagepath) {
        // Blocks the calling thread until the bitmap is loaded and decoded, using the loader's
        // default display options rather than either preset.
        return imageLoader.loadImageSync(imagepath);
    }


}
