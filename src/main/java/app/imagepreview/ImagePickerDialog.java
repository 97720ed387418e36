/*
 * Dialog with a camera button, a picker button and a cancel button. onCreate sets the layout,
 * finds the buttons and makes cancel dismiss the dialog. show styles the window each time the
 * dialog is shown. setButtonListeners calls show first so that onCreate has already found the
 * buttons when the listeners are attached.
 */
package app.imagepreview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import net.syrivik.mima96.R;

/**
 * 自定义弹出对话框
 */
public class ImagePickerDialog extends AlertDialog {

    public Button cameraButton, pickerButton, cancelButton;

    public ImagePickerDialog(Context context) {
        super(context,R.style.ice_image_dialog_theme_style);
    }

    /**
     * The buttons are only found in onCreate, which runs on the first show, so show() must come
     * before the listeners are attached. As a result, setting the listeners always displays the
     * dialog.
     */
    public void setButtonListeners(View.OnClickListener cameraClickListener,View.OnClickListener pickerClickListener){
        this.show();
        cameraButton.setOnClickListener(cameraClickListener);
        pickerButton.setOnClickListener(pickerClickListener);
    }
    // 获取当前屏幕的高度
    public final int getScreenHeight(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        setContentView(R.layout.ice_image_dialog_selector);

        cameraButton = window.findViewById(R.id.btn_camera);
        pickerButton = window.findViewById(R.id.btn_picker);
        cancelButton = window.findViewById(R.id.about_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePickerDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        Window window = this.getWindow();
        // 高亮
        window.getAttributes().alpha = 1f;
        // These values are written into the window's attribute object and applied together by the
        // onWindowAttributesChanged call below.
        window.getAttributes().dimAmount = 0.3f;
        // 进出会出动画
        window.setWindowAnimations(R.style.ice_image_dialog_animation_style);
        // 背景变暗，从底部出现
        window.getAttributes().flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The flags assignment above replaces every existing window flag with FLAG_DIM_BEHIND
        // alone; that flag is what makes the 0.3 dimAmount darken the screen behind the dialog.
        window.getAttributes().x = 0;
        window.getAttributes().y = getScreenHeight(this.getContext());
        // 设置dialog的height和width
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        this.onWindowAttributesChanged(layoutParams);
        //设置点击屏幕外部是否可以取消弹出框
        this.setCancelable(true);
        // Both the back key and a touch outside the window dismiss the dialog.
        this.setCanceledOnTouchOutside(true);
    }
}
