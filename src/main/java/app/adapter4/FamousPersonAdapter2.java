/*
 * Feeds a list view with famous-person rows. Each row has a round photo loaded through Universal
 * Image Loader, the name, a birthday rewritten with 年/月/日 markers, a numbered code icon, and a
 * crown shown when the birthday's month and day match today. Rows are inflated once, and their
 * child views are cached in a FamousPersonViewHolder kept as the view tag; getView rebinds every
 * field on each call. Tapping a row's detail area runs a listener from createClickListener, which
 * sends guests to login and everyone else to the detail screen. decodeScaledBitmap separately
 * scales a drawable resource to the screen width.
 */
package app.adapter4;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.DateUtils;
import app.util.FadeInDisplayListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.FamousPersonDetailActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.FamousPerson;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class FamousPersonAdapter2 extends BaseAdapter {
    public LayoutInflater inflater;
    /**
     * Replaced by the constructor with the caller's list, which is read directly on every getCount
     * and getView.
     */
    public List<FamousPerson> famousPersons = new ArrayList<>();
    public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadListener = new FadeInDisplayListener();
    public Context context;
    public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions ;
    public FamousPersonAdapter2(Context context, List<FamousPerson> famousPersons){
        this.famousPersons = famousPersons;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder displayOptionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        // Shows the loading drawable while a photo downloads and the placeholder when the URL is
        // empty or the load fails. Loaded images are cached both in memory and on disk.
        displayOptions = displayOptionsBuilder.showImageOnLoading(R.drawable.loading).
                showImageForEmptyUri(R.drawable.placeholder).
                showImageOnFail(R.drawable.placeholder).
                cacheInMemory(true).
                cacheOnDisc(true).build();
    }

    /**
     * Uses one factor for both axes, screen width over picture width, so the aspect ratio is kept.
     * A 540x300 resource on a 1080-pixel-wide display gets scale 2.0 and becomes 1080x600. The
     * result is then copied into the 16-bit-per-pixel ARGB_4444 config.
     */
    public final Bitmap decodeScaledBitmap(int imageId) {
        WindowManager window = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        int appWidth = window.getDefaultDisplay().getWidth();
        Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), imageId);
        int pictureWidth = bitmap.getWidth();
        int pictureHeight = bitmap.getHeight();
        // 计算压缩系数，按照原图与App屏幕的比例
        float scale = ((float) appWidth) / pictureWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // 完成图片二次采样
        Bitmap resized = Bitmap
                .createBitmap(bitmap, 0, 0, pictureWidth, pictureHeight, matrix, true);
        Bitmap finalBitmap = resized.copy(Bitmap.Config.ARGB_4444, false);
        return finalBitmap;
    }
    @Override
    public int getCount() {
        return famousPersons.size();
    }

    @Override
    public Object getItem(int position) {
        return  famousPersons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FamousPersonViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false gives the row list-sized layout
            // params without adding it to the parent here.
            convertView = inflater.inflate(R.layout.home_famous_item, parent, false);
            viewHolder = new FamousPersonViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FamousPersonViewHolder) convertView.getTag();
        }

        // Guards the body only against an empty list; position itself is not range-checked.
        if(famousPersons.size()>0){
            FamousPerson famousPerson = famousPersons.get(position);
            viewHolder.nameText.setText(famousPerson.getName());
            try {
                String bir = famousPerson.getBirthday();
                // Expects year, month and day separated by dashes. Integer.valueOf drops the
                // month's leading zero while the day keeps its own, so parts 05 and 08 give 5月08日.
                // Any failure, such as a null birthday, a missing part or a non-numeric month,
                // falls back to showing the raw value.
                bir = bir.split("-")[0]+"年"+Integer.valueOf(bir.split("-")[1])+"月"+bir.split("-")[2]+"日";
                viewHolder.birthdayText.setText(bir);
            } catch (Exception e) {
                viewHolder.birthdayText.setText(famousPerson.getBirthday());
            }

            // Codes "1" to "9" pick the matching icon_zxg drawable, and any other non-null code
            // falls back to icon_zxg_1. A null code hides the icon with GONE, which also removes
            // its space from the row.
            if(famousPerson.getG0()!=null){
                int resID=R.drawable.icon_zxg_1;
                switch (famousPerson.getG0()) {
                    case "1":
                        resID=R.drawable.icon_zxg_1;
                        break;
                    case "2":
                        resID=R.drawable.icon_zxg_2;
                        break;
                    case "3":
                        resID=R.drawable.icon_zxg_3;
                        break;
                    case "4":
                        resID=R.drawable.icon_zxg_4;
                        break;
                    case "5":
                        resID=R.drawable.icon_zxg_5;
                        break;
                    case "6":
                        resID=R.drawable.icon_zxg_6;
                        break;
                    case "7":
                        resID=R.drawable.icon_zxg_7;
                        break;
                    case "8":
                        resID=R.drawable.icon_zxg_8;
                        break;
                    case "9":
                        resID=R.drawable.icon_zxg_9;
                        break;
                    default:
                        resID=R.drawable.icon_zxg_1;
                        break;
                }
                viewHolder.codeImage.setImageDrawable(context.getResources().getDrawable(resID));
                viewHolder.codeImage.setVisibility(View.VISIBLE);
            }else{
                viewHolder.codeImage.setVisibility(View.GONE);
            }
            // Loads asynchronously; the options and fade-in listener built in the constructor
            // decide what shows meanwhile and on failure.
            imageLoader.displayImage(famousPerson.getPhoto_m(),viewHolder.photoImage, displayOptions, loadListener);
            String birthday = famousPerson.getBirthday();
            // 设置生日标示
            viewHolder.crownImage.setVisibility(View.GONE);
            // The crown was hidden just above, so a recycled row never keeps a crown from the
            // person it showed before.
            try{
                // Reads characters 5–6 as the month and everything from index 8 as the day. Only a
                // birthday shaped exactly like yyyy-MM-dd, with nothing after it, can match, and
                // both pieces must equal DateUtils' current month and day text exactly. A null or
                // too-short birthday throws, the exception is caught, and the crown stays hidden.
                String monthD=birthday.substring(5,7);
                String dayD=birthday.substring(8);
                if(DateUtils.currentMonth().equals(monthD)&&DateUtils.currentDayOfMonth().equals(dayD))
                    viewHolder.crownImage.setVisibility(View.VISIBLE);
            }catch(Exception e){

            }

            // A new listener is attached on each bind so a recycled row opens the person it now
            // shows.
            viewHolder.detailLayout.setOnClickListener(createClickListener(famousPerson, "home"));
        }

        return convertView;
    }

    /**
     * Guests get a FAMOUS_DETAIL analytics event tagged with source "home", a login warning toast
     * and the LoginByWxActivity screen. No event is recorded on the other path. Other users go
     * straight to FamousPersonDetailActivity with the person under the "famous" extra, so
     * FamousPerson must be Serializable or Parcelable for that putExtra call.
     * FLAG_ACTIVITY_NEW_TASK is set only on that detail intent.
     */
    public final View.OnClickListener createClickListener(final FamousPerson famousPerson,
                                                     final String from) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than bind time, so a user who logs in after the list
                // was drawn is no longer treated as a guest.
                final boolean visitFlag = CrashApplication.isGuester();
                if (visitFlag) {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("FAMOUS_DETAIL", segmentation, 1);
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT)
                            .show();
                    Intent _Intent = new Intent(context, LoginByWxActivity.class);
                    context.startActivity(_Intent);
                } else {
                    Intent intent = new Intent().setClass(context, FamousPersonDetailActivity.class);
                    intent.putExtra("famous", famousPerson);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        };
    }

    public static class FamousPersonViewHolder {
        public View rootView;
        public RoundHomeImgView photoImage;
        public TextView nameText;
        public TextView birthdayText;
        public ImageView codeImage;
        public ImageView crownImage;
        public LinearLayout detailLayout;
        /**
         * Caches the root view and the six child views of home_famous_item so getView reaches them
         * without repeated lookups.
         */
        public FamousPersonViewHolder(View rootView) {
            this.rootView = rootView;
            this.photoImage = (RoundHomeImgView)rootView.findViewById(R.id.photo);
            this.nameText = (TextView)rootView.findViewById(androidx.media.R.id.title);
            this.birthdayText = (TextView)rootView.findViewById(R.id.birthday);
            this.codeImage = (ImageView)rootView.findViewById(R.id.code);
            this.crownImage = (ImageView)rootView.findViewById(R.id.crown);
            this.detailLayout = (LinearLayout)rootView.findViewById(R.id.toDetail);
        }
    }
}
