package nineimage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the image picker screens: onCreate builds the screen in three steps (views, listeners,
 * data), each handed the screen as context; back is the layouts' back-button target.
 */
public abstract class BaseActivity extends Activity {

    public Context context;

    public abstract void initView(Context context);

    public abstract void setListener(Context context);

    public abstract void setData(Context context);

    public abstract void back(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView(this);
        setListener(this);
        setData(this);
    }
}
