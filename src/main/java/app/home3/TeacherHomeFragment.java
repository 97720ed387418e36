/*
 * The teacher's home screen. It shows whether the teacher is accepting orders and a badge with an
 * order count. onCreateView inflates and binds the views once per instance. onClick either
 * replaces the activity's fragment_fl container with a sub-screen and adds it to the back stack,
 * or starts an activity. Each onResume asks the server for the current counts and updates the
 * status text and badge.
 */
package app.home3;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.common.AppConfig;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.TeacherInOutListActivity;

import org.json.JSONObject;

public class TeacherHomeFragment extends SelectableFragment implements View.OnClickListener {

    /**
     * Cached so that inflation and listener binding happen once per instance across view rebuilds.
     */
    public View rootView; // 缓存Fragment view

    public ImageButton menuBackButton;

    public TextView titleText;

    public RelativeLayout settingsLayout;
    public RelativeLayout serveTimeLayout;
    public RelativeLayout shouzhiLayout;
    public TextView yesNoText;
    public TextView notifyNumText;
    public RelativeLayout recommendLayout;
    public RelativeLayout evaluateLayout;

    public ProgressBar progressBar;

    /**
     * Overwritten on each navigation click. They hold only the latest manager and transaction.
     */
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    /*
     * findviewById
     */
    private void initViews(View view) {

        menuBackButton = (ImageButton) view.findViewById(R.id.menu_back);
        titleText = (TextView) view.findViewById(R.id.txtAppTitle);
        notifyNumText = (TextView) view.findViewById(R.id.tv_notify_num);
        notifyNumText = (TextView) view.findViewById(R.id.tv_notify_num);
        yesNoText = (TextView) view.findViewById(R.id.yes_no);

        // The title is set once, when the view is first built.
        titleText.setText(getString(R.string.consult_custume_order));
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recommendLayout = (RelativeLayout) view.findViewById(R.id.rl_recommend);
        settingsLayout = (RelativeLayout) view.findViewById(R.id.settings_binding);
        serveTimeLayout = (RelativeLayout) view.findViewById(R.id.serve_time);
        shouzhiLayout = (RelativeLayout) view.findViewById(R.id.shouzhi_jilu);
        evaluateLayout = (RelativeLayout) view.findViewById(R.id.consult_evaluate);

        menuBackButton.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        serveTimeLayout.setOnClickListener(this);
        shouzhiLayout.setOnClickListener(this);
        evaluateLayout.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Back finishes the whole host activity rather than popping a fragment.
            case R.id.menu_back:
                getActivity().finish();
                break;
            // Replaces the host activity's fragment_fl container and adds the change to the back
            // stack, so Back returns to this screen.
            case R.id.serve_time:

                Fragment fragment = new TeacherTimeFragment();

                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_fl, fragment, "selectTimeListFragment");
                // 添加事务回退栈
                fragmentTransaction.addToBackStack("tag");
                // 提交事务
                fragmentTransaction.commit();

                break;
            // The settings_binding row opens TeacherOrderFragment under the tag
            // clientListFragment.
            case R.id.settings_binding:

                Fragment fragment1 = new TeacherOrderFragment();

                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_fl, fragment1, "clientListFragment");
                // 添加事务回退栈
                fragmentTransaction.addToBackStack("tag");
                // 提交事务
                fragmentTransaction.commit();

                break;
            case R.id.shouzhi_jilu:

                startActivity(new Intent(getActivity(), TeacherInOutListActivity.class));

                break;
            case R.id.consult_evaluate:

                // Sets the static AppConfig.counterK to 2 before opening the evaluation screen.
                // The current uid is passed both to the constructor and as the "userId" argument.
                AppConfig.counterK = 2;
                Fragment fragment2 = new EstimateFragment(CrashApplication.getInstance().getUid());

                Bundle bundle = new Bundle();  //用来存储数据
                bundle.putInt("userId",CrashApplication.getInstance().getUid());
                fragment2.setArguments(bundle);  //bundle存放到此fragment对应的arguments里面，以后可以getArguments()

                // Uses this fragment's getFragmentManager() here, while the other rows use the
                // activity's support manager. Both paths replace the same fragment_fl container.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_fl, fragment2);
                // 添加事务回退栈
                transaction.addToBackStack("tag");

                // 提交事务
                transaction.commit();


                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if(rootView==null){

            // 初始化layout
            rootView = inflater.inflate(R.layout.client_list_select_fragment, null);
            initViews(rootView);

        }

        // Detaches the cached view from its previous parent, because a view can have only one
        // parent. Otherwise the container's addView would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;

    }

    /**
     * Returns false for every back press. What false means is decided by the code that calls
     * onBackPressed2.
     */
    @Override
    public boolean onBackPressed2() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the status and count refresh whenever the user comes back from
        // a sub-screen.
        String url = "https://api.app.example/apiv3/app/a2i/guide/teacher/get_count/"+CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);

        new AuthRequest(getContext(), Request.Method.GET, url,
                "teacher_get_count", false){

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Views change only when the code is 0. A missing isAcceptorder or orderCount
                    // key throws and is caught, so any view not yet updated keeps its previous
                    // text.
                    if(jsonObject.getInt("code") == 0){

                        JSONObject data = jsonObject.getJSONObject("data");
                        // True shows the accepting label in green, and false shows the resting
                        // label in dark red.
                        if(data.getBoolean("isAcceptorder")){

                            yesNoText.setTextColor(TeacherHomeFragment.this.getResources().getColor(R.color.green));
                            yesNoText.setText("接单中");
                        }else {

                            yesNoText.setTextColor(TeacherHomeFragment.this.getResources().getColor(R.color.holo_red_dark));
                            yesNoText.setText("休息中");
                        }

                        // A count above zero shows the badge with that number, for example 3 shows
                        // "3". Zero or less hides the badge.
                        if(data.getInt("orderCount") > 0){

                            notifyNumText.setVisibility(View.VISIBLE);
                            notifyNumText.setText(String.valueOf(data.getInt("orderCount")));
                        }else {
                            notifyNumText.setVisibility(View.GONE);
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }
}
