/*
 * Shows a banner image in an ImageView inflated from R.layout.view_banner, with a file cache under
 * /sdcard/mima96/images/ named by the last path segment of the URL. showBanner stores the context
 * and the view in static fields, which BitmapLoadTask and createPlaceholder read later, so a
 * second call changes the target of any task still pending. A cached non-empty file is decoded and
 * scaled to the screen width. Otherwise BitmapLoadTask downloads the image in the background,
 * writes the cache and shows the scaled bitmap, or the placeholder when nothing could be decoded.
 * showBanner also always passes the URL to Universal Image Loader for the same view.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import net.syrivik.mima96.R;

public class ImageLoader {
	
	/**
	 * Set only by showBanner, so createPlaceholder and BitmapLoadTask must run after it.
	 */
	public static Context  appContext;
	public static ImageView bannerView;
	
	public static Context getContext(){
		return appContext;
	}
	
	public static ImageView getBannerView(){
		return bannerView;
	}
	
	public static Bitmap getPlaceholder(){
		return createPlaceholder();
	}
	
	public static Bitmap loadBitmap(String imageUrl){
		return downloadBitmap(imageUrl);
	}
	
	  public static ImageView showBanner(Context context,String url){
		appContext = context;
	    bannerView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner,null);
	    String sdCard="/sdcard/mima96/";
	    String imageUrl = "/images/";
	    File d = new File(sdCard + imageUrl);
	    if(!d.exists()) {
	    	d.mkdirs(); 
	    }
	    // The cache name is the text after the last '/', e.g. .../img/top.jpg gives top.jpg.
	    String fileName = url.substring(url.lastIndexOf("/")+1);
	    File file = new File(sdCard + imageUrl + fileName);
	    Log.i("TEM", file.getAbsolutePath());
	    if (file.exists()){
	    	if(file.length() > 0){//如果文件大小不等于0则显示文件，否则加载图像库中的图像
	    		try {
	    			   // If decoding the cached file fails, for example when decodeFile returns
	    			   // null and getWidth throws, the image is downloaded again instead.
	    			   bannerView.setImageBitmap(loadCachedBitmap(context, url));
	    			  } catch (Exception e) {
	    			   try {
							// If the task cannot even be started, Universal Image Loader is asked
							// to display the URL instead.
							new BitmapLoadTask().execute(url);
	    			     } catch (Exception e1) {
	    			      e1.printStackTrace();
					      com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, bannerView);
	    			     }
	    			  }
	    	}else{
    			   try {
					   new BitmapLoadTask().execute(url);
    			     } catch (Exception e) {
    			      e.printStackTrace();
				      com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, bannerView);
    			     }
	    			
	    		}
	    }else {
	    		try {
					new BitmapLoadTask().execute(url);
	    		} catch (Exception e) {
	    			e.printStackTrace();
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, bannerView);
	    		}
	    	}
	    
	    // This line runs on every path, so Universal Image Loader displays the URL into the same
	    // view as well.
	    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, bannerView);
	    return bannerView;
	  }
	  
		//创建一个和内容一样宽的图片(这个图片应该只有高度，不能让其拉伸成正方形了)
	  public static Bitmap  createPlaceholder(){
			WindowManager wm = (WindowManager) appContext.getSystemService(appContext.WINDOW_SERVICE);
			int screenWidth = wm.getDefaultDisplay().getWidth();
			int cellWidth = screenWidth;
			//通过resId获取到Bitmap资源的图片
			Bitmap bmp = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.placeholder);
			int bmpWidth = bmp.getWidth();
			int bmpHeight = bmp.getHeight();

		    // Scales both axes by the same factor so the width matches the screen, e.g. a
		    // 540-pixel-wide image on a 1080-pixel screen gets scale 2.0 and double height.
		    float scale = ((float) cellWidth) / bmpWidth;
		    Matrix matrix = new Matrix();
		    matrix.postScale(scale, scale);
		    return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
		    		    
		}
		   
		@SuppressWarnings({ "deprecation", "resource" })
		public static Bitmap   downloadBitmap(String  url) { 
			Bitmap bitmap = null; 
			String fileName = url.substring(url.lastIndexOf("/")+1);
			String sdCard="/sdcard/mima96/";
			String imageUrl = "/images/";
			
			File d = new File(sdCard + imageUrl);
		    if(!d.exists()) {
		    	d.mkdirs(); 
		    }
		    
		    File file = new File(sdCard + imageUrl + fileName);
			if (file.exists()){
			}
			
			try {
				// The first fetch is decoded into the returned bitmap; the URL is then fetched a
				// second time so the raw bytes can be written to the cache file.
				InputStream bitmapStream = new URL(UrlBuilder.backendUrl(url)).openStream();
				try {
					bitmap = Bitmap.createBitmap(BitmapFactory.decodeStream(bitmapStream));
				} finally {
					bitmapStream.close();
				}

				// 再次下载同一地址并写入缓存文件
				InputStream inputStream = new URL(UrlBuilder.backendUrl(url)).openStream(); 
				try {
				FileOutputStream outputStream = new FileOutputStream(file);
				try {
			    byte[] buffer = new byte[1024];
			    int count = 0;
			    
			    while((count = inputStream.read(buffer)) != -1) {
			            outputStream.write(buffer, 0, count); 
			            outputStream.flush();
			    }
				} finally {
			    outputStream.close();
				}
				} finally {
			    inputStream.close();
				}
 	    
			} catch (Exception e) {
				// Any failure is only logged; bitmap keeps what was already decoded, so a failed
				// cache write still returns the image, while a failed first fetch returns null.
				e.printStackTrace();
		    }
			 return bitmap;
		}
		
		public static Bitmap loadCachedBitmap(Context context,String imageUrl){
			
			WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
			int screenWidth = wm.getDefaultDisplay().getWidth();
			int cellWidth = screenWidth;
			// Reads the same cache path that showBanner and downloadBitmap use, keyed by the last
			// URL segment.
			Bitmap bmp = BitmapFactory.decodeFile("/sdcard/mima96/images/" + imageUrl.substring(imageUrl.lastIndexOf("/")+1));
			
			int bmpWidth = bmp.getWidth();
			int bmpHeight = bmp.getHeight();

		    float scale = ((float) cellWidth) / bmpWidth;
		    Matrix matrix = new Matrix();
		    matrix.postScale(scale, scale);
		    return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
		}
		
		/**
		 * Runs downloadBitmap off the main thread and then updates the static banner view on the
		 * main thread.
		 */
		public static class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
			@Override 
		    public Bitmap doInBackground(String... params) {
		        return loadBitmap(params[0]);
		    } 
		    @SuppressWarnings("deprecation")
			@Override 
		    public void onPostExecute(Bitmap result) {
		    	try{
		    	 // A null bitmap means the download or decoding failed, so the screen-wide
		    	 // placeholder is shown.
		    	 if(result == null)
				     getBannerView().setImageBitmap(ImageLoader.getPlaceholder());
		    	 else{
			         WindowManager wm = (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
					 int screenWidth = wm.getDefaultDisplay().getWidth();
					 int cellWidth = screenWidth;
					 Bitmap bmp = result;
					 
					 int bmpWidth = bmp.getWidth();
					 int bmpHeight = bmp.getHeight();

				     // Uses the same screen-width scaling as loadCachedBitmap, so cached and
				     // downloaded banners come out the same size.
				     float scale = ((float) cellWidth) / bmpWidth;
				     Matrix matrix = new Matrix();
				     matrix.postScale(scale, scale);
				     bmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
		    		 getBannerView().setImageBitmap(bmp);
		    	     }
		    	}catch(Exception ex){
		    		 // Any exception while scaling or setting the bitmap also falls back to the
		    		 // placeholder.
		    		 getBannerView().setImageBitmap(ImageLoader.getPlaceholder());
		    	     ex.printStackTrace();
		    	}
		    } 
		} 
}
