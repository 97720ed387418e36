/*
 * Shows a three-column grid of products loaded from a JSON menu, with a top bar that appears once
 * the page is scrolled and a WeChat customer-service button. onCreateView builds the view once and
 * reuses it afterwards, and requestMenu picks a menu URL from the current locale and builds a GET
 * AuthRequest whose callbacks handle the reply. A successful body is re-decoded as UTF-8, and its
 * "menuList" array goes through applyMenu to loadProducts, which rebuilds the shared products list
 * and notifies the adapter. Countly session tracking follows the fragment's onStart and onStop.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.home3.BaseFragment;
import app.util.AuthRequest;
import app.util.NetworkUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.xy.XyProduct;

import org.json.JSONArray;
import org.json.JSONObject;

import xylist.XyProductAdapter;

public class ShopProductFragment extends BaseFragment {
    /**
     * Application singleton, used to read the current member when the view is first built.
     */
    public final CrashApplication app = CrashApplication.getInstance();
    public Member currentUser;
    public RecyclerView productRecyclerView;
    /**
     * This same list instance is passed to the adapter's constructor in initViews; loadProducts
     * changes it in place and then notifies the adapter.
     */
    public List<XyProduct> products = new ArrayList<XyProduct>();
    public XyProductAdapter productAdapter;
    public RelativeLayout topLayout;
    public ScrollView scrollView;
    public ImageView kefuButton;

    public Context context;
    public String tag = this.getClass().getSimpleName();

    public View rootView;
    public LayoutInflater layoutInflater;


    @Override
    public void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity() ;
        // First call only: reads the current user, wires the views and requests the menu; later
        // calls reuse the cached tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.v9_xy, null);
            //初始化用户
            this.currentUser = app.getCurrentUser();
            layoutInflater = this.getLayoutInflater();

            //初始化UI
            initViews();
            setKefuClick();

            // initData has an empty body in this class.
            initData();

            //请求
            requestMenu();
        }
        // A cached view can still have a parent from an earlier container, and adding it again
        // would throw IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }
    /**
     * 设置监听
     */
    private void setKefuClick() {

        //咨询监听
        kefuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the home screen: network check, then guest check, then whether
                // WeChat is installed before the request is sent.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                    } else {
                        //访问微信客服功能
                        String appId = "YOUR_WECHAT_APP_ID"; // 填应用AppId
                        IWXAPI api = WXAPIFactory.createWXAPI(contextOf(ShopProductFragment.this), appId);
                        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                        if (api.isWXAppInstalled()) {
                            req.corpId = "YOUR_CORP_ID"; // 企业ID
                            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"; // 客服URL
                            api.sendReq(req);
                        } else {
                            Toast.makeText(contextOf(ShopProductFragment.this), getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    Toast.makeText(getContext(), getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    private void initViews() {

        kefuButton = (ImageView) rootView.findViewById(R.id.kefu_btn);

        productRecyclerView = (RecyclerView) rootView.findViewById(R.id.product_recycler_view);
        // A GridLayoutManager with 3 spans, held as its LinearLayoutManager parent type; vertical
        // orientation fills rows of three, so 7 products make rows of 3, 3 and 1.
        LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        productRecyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off so the enclosing ScrollView handles drags, and the grid does not
        // scroll on its own inside it.
        productRecyclerView.setNestedScrollingEnabled(false);
        productAdapter = new XyProductAdapter(context, products);
        productRecyclerView.setAdapter(productAdapter);

        // The item count changes with each response, so the view's size is not treated as fixed.
        productRecyclerView.setHasFixedSize(false);

        requestMenu();

        //滚动Toolbar同步监听
        topLayout = (RelativeLayout) rootView.findViewById(R.id.top_rl);
        scrollView = (ScrollView) rootView.findViewById(com.mobile.auth.R.id.scrollView);
        // The top bar is visible whenever the scroll view is away from the top (scrollY > 0). At
        // the top it is INVISIBLE, which keeps its layout space so the content does not shift.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(scrollViewOf(ShopProductFragment.this).getScrollY()>0){
                    topLayoutOf(ShopProductFragment.this).setVisibility(View.VISIBLE);
                }else{
                    topLayoutOf(ShopProductFragment.this).setVisibility(View.INVISIBLE);
                }
            }
        });


    }
    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The Countly session starts and stops with the fragment's onStart and onStop, so the two
        // calls stay paired.
        Countly.sharedInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
    public void requestMenu() {

        // Chooses the menu file by the configuration locale. A Chinese locale whose tag lacks
        // zh-Hans gets the first URL when its tag contains zh-Hant or equals zh-TW, as with
        // zh-Hant-HK or zh-TW. zh-CN, zh-HK, zh-Hans-CN and every non-Chinese locale, such as
        // en-US, get the other file.
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = configuration.locale;
        String lang = locale.getLanguage();
        String languageTag = locale.toLanguageTag();
        String url;
        if("zh".equals(lang) && !languageTag.contains("zh-Hans") ){
            if(languageTag.contains("zh-Hant") || languageTag.equals("zh-TW")){

                url = "https://files.example/upload220/app/appxybg_tw.json";
            }else{
                url = "https://files.example/upload220/app/appxybg.json";
            }
        }else{
            url = "https://files.example/upload220/app/appxybg.json";
        }

        Log.i("url=",url);
        // onError only prints the trace and leaves the grid as it was; onSuccess parses the body.
        new AuthRequest(context, Request.Method.GET, url, "index_home", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {

                    // Turns each character into one ISO-8859-1 byte, percent-encoded, and decodes
                    // those bytes as UTF-8, so UTF-8 text that had been read as Latin-1 comes back
                    // as the intended characters.
                    String refactoringCode = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");

                    JSONObject main = new JSONObject(refactoringCode);

                    // getJSONArray throws if "menuList" is missing or is not an array; the catch
                    // then only logs, and the grid keeps its previous items.
                    JSONArray data = main.getJSONArray("menuList");

                    applyMenu(ShopProductFragment.this, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
    }
    /**
     * Clearing first means each response fully replaces the previous grid contents rather than
     * adding to them.
     */
    private void loadProducts(JSONArray data) {
        try {
            products.clear();
            ObjectMapper objectMapper = new ObjectMapper();
            // Fields in the JSON that XyProduct lacks are ignored instead of failing the whole
            // item.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = data.length();
            // With no items, the adapter is told about the cleared list and the method returns.
            if (length == 0) {
                this.productAdapter.notifyDataSetChanged();
                return;
            }

            for (int i = 0; i < length; i++) {

                JSONObject jsonObject = data.getJSONObject(i);
                // Each element is turned back into JSON text and bound to XyProduct by Jackson.
                XyProduct xyProduct = objectMapper.readValue(jsonObject.toString(), XyProduct.class);

                // Among items that XyProduct.equals treats as equal, only the first is kept;
                // contains scans the whole list, so the work grows with the square of the item
                // count.
                if (!products.contains(xyProduct)) {
                    products.add(xyProduct);
                }
            }

            this.productAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            // One bad element stops the loop. Items parsed before it stay in the list, and the
            // adapter is told about them.
            e.printStackTrace();
            this.productAdapter.notifyDataSetChanged();
        }

    }

    //-- other
    public static Context contextOf(ShopProductFragment fragment) {
        return fragment.context;
    }
    /**
     * Static bridge that lets the success callback reach the private loadProducts.
     */
    public static void applyMenu(ShopProductFragment fragment, JSONArray data) {
        fragment.loadProducts(data);
    }
    /**
     * Static accessors that let the scroll listener reach the views; both views are assigned in
     * initViews before that listener is registered.
     */
    public static ScrollView scrollViewOf(ShopProductFragment fragment) {
        return fragment.scrollView;
    }public static RelativeLayout topLayoutOf(ShopProductFragment fragment) {
        return fragment.topLayout;
    }
    /**
     * Shows a short toast, then opens V9LoginByWxActivity for a guest who taps the
     * customer-service button.
     */
    public void promptLogin() {
        android.widget.Toast.makeText(context,getResources().getString(R.string.activity_login_warning),android.widget.Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, V9LoginByWxActivity.class);
        startActivity(intent);
    }
}
