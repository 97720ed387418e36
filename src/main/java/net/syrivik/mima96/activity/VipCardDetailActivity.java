/*
 * Shows the benefit list for one membership card type: the type arrives as the "index" intent
 * extra and selects a header image and a fixed list of benefit rows, and a GET request then
 * fetches the user's course records for that type. onCreate must call initViews first, because it
 * creates the adapter, back button and list that the later steps and the network callback use. The
 * adapter reads two shared lists: cards, built locally and never touched by the network, and
 * ownedCards, rebuilt on each successful response and matched against cards by phase to show
 * progress. After each response the list is notified and its height is set to the total height of
 * its rows.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.AuthRequest;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.VipCard;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipCardDetailActivity extends Activity {

    /**
     * Set to this activity in onCreate; the adapter and the request callbacks use it to inflate
     * rows, start activities and show toasts.
     */
    public Context context;
    public ListView listView;
    /**
     * Card type id from the launching intent. Values 1935 to 1940 select an image and a benefit
     * list. Any other value, including the default 0, leaves both empty but is still sent in the
     * request URL.
     */
    public int cardType;
    public ImageView cardImage;
    /**
     * Course records returned by the server for this card; the adapter looks them up by phase to
     * show completion counts.
     */
    public List<VipCard> ownedCards = new ArrayList<VipCard>();
    /**
     * Fixed benefit rows for cardType, built by buildCardList; their order sets the row numbers
     * shown.
     */
    public List<VipCard> cards = new ArrayList<VipCard>();
    public CardAdapter adapter;
    public ImageButton backButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vipcard_detail_activity);
        context = this;
        Intent intent = getIntent();
        cardType = intent.getIntExtra("index", 0);

        // initViews must run before the other steps because it assigns backButton, listView and
        // adapter, which setBackListener and the response callback dereference.
        initViews();
        // Rows are built before the request so the list can show them at once; the response only
        // adds progress text to them.
        buildCardList();
        setBackListener();
        loadCards();
    }

    public final void setBackListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class CardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes only from cards; ownedCards never adds rows.
            return cards.size();
        }

        @Override
        public VipCard getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row caches its child views and the status text's original colors in a
            // ViewHolder tag, and a recycled row reuses that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.vipcard_detail_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.number = (TextView) convertView.findViewById(R.id.number);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                // The original color list is saved so each bind can undo the grey applied to rows
                // with matching course records.
                viewHolder.statusColors = viewHolder.status.getTextColors();
                viewHolder.button = (TextView) convertView.findViewById(R.id.btn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (cards.size() > 0){
                final VipCard card = cards.get(position);
                viewHolder.title.setText(card.getTitle());
                // Row numbers are 1-based positions in cards.
                viewHolder.number.setText((position + 1) + "");
                // Reset first because a recycled view may still carry the grey set for a different
                // row.
                viewHolder.status.setTextColor(viewHolder.statusColors);
                // Phase picks the status. "vip" and "cardlist" rows get fixed text, and every
                // other phase, "all" and "couponlist" included, starts as 已开通 with a 去报名 button
                // and is then checked against the owned records.
                if ("vip".equals(card.getPhase())) {
                    viewHolder.status.setText("已开通");
                    viewHolder.button.setText("查看");
                } else if ("cardlist".equals(card.getPhase())) {
                    viewHolder.status.setText("已赠送");
                    viewHolder.button.setText("查看");
                } else {
                    viewHolder.status.setText("已开通");
                    viewHolder.button.setText("去报名");
                    if (ownedCards.size() > 0) {
                        // Every owned record with an equal phase is applied, so when several
                        // match, the last one in the list sets the text. Example: use_count 2 and
                        // unuse_count 4 gives 完课2/6, and unuse_count 0 gives 已完课 whatever
                        // use_count is.
                        for (int i = 0; i < ownedCards.size(); i++) {
                            if (ownedCards.get(i).getPhase().equals(card.getPhase())) {
                                if (ownedCards.get(i).getUnuse_count() == 0){
                                    viewHolder.status.setText("已完课");
                                } else {
                                    viewHolder.status.setText("完课" + ownedCards.get(i).getUse_count() + "/" + (ownedCards.get(i).getUse_count() + ownedCards.get(i).getUnuse_count()));
                                }
                                // Grey marks any row that has a matching record, whether it is
                                // finished or not.
                                viewHolder.status.setTextColor(0xffcccccc);
                            }
                        }
                    }
                }

                // The listener is replaced on every bind so that it always refers to the card now
                // shown in this possibly recycled row.
                viewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click target depends only on phase: gifted cards, coupons, the VIP
                        // order list, or the activity list.
                        if ("cardlist".equals(card.getPhase())) {
                            Intent intent = new Intent(context, VipCardActivity2.class);
                            intent.putExtra("index", 0);
                            startActivity(intent);
                        } else if ("couponlist".equals(card.getPhase())) {
                            Intent intent = new Intent(context, CouponNewActivity.class);
                            intent.putExtra("index", 0);
                            startActivity(intent);
                        } else if ("vip".equals(card.getPhase())) {
                            Intent intent = new Intent(context, MyOrderActivity.class);
                            intent.putExtra("index", 2);
                            startActivity(intent);
                        } else if ("all".equals(card.getPhase())) {
                            Intent intent = new Intent(context, ActivityListActivity.class);
                            intent.putExtra("series", "series=-1");
                            intent.putExtra("title", "学院");
                            intent.putExtra("sid", -1);
                            intent.putExtra("id", 0);
                            startActivity(intent);
                        } else {
                            // Other phases filter the list. For phase "1958", series becomes
                            // "series=-1&phase=1958" and the title is the row's shortTitle, 线下沙龙.
                            Intent intent = new Intent(context, ActivityListActivity.class);
                            intent.putExtra("series", "series=-1&phase=" + card.getPhase());
                            intent.putExtra("title", card.getShortTitle());
                            intent.putExtra("sid", -1);
                            intent.putExtra("id", 0);
                            startActivity(intent);
                        }
                    }
                });
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView title;
            public TextView number;
            public TextView status;
            public ColorStateList statusColors;
            public TextView button;
        }
    }

    public final void loadCards() {
        // The path ends with the user id from the application instance and then cardType, for
        // example .../card/get/<uid>/1938, and the URL then goes through
        // UrlBuilder.appendAppParams.
        String url = "https://api.sample.example/apiv3/app/a2i/uc/member/card/get/" + CrashApplication.getInstance().getUid() + "/" + cardType;
        url = UrlBuilder.appendAppParams(url);
        // The request object is not stored; results reach the screen only through onSuccess and
        // onError.
        new AuthRequest(context, Request.Method.GET, url, "VipCardDetail", false) {

            @Override
            public void onError(VolleyError error) {
                // Network failures are only logged, so the locally built rows stay without
                // progress text.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("aaa", response);
                try {
                    // Cleared before parsing. If parsing fails later, the stale records are
                    // already gone, but the adapter is not refreshed on that path.
                    ownedCards.clear();
                    JSONObject json = new JSONObject(response);
                    // A missing code or data key throws and ends in the catch below.
                    int code = json.getInt("code");
                    if (code == 0) {
                        ObjectMapper mapper = new ObjectMapper();
                        // Ignoring unknown properties lets course records carry fields that
                        // VipCard does not declare without failing the mapping.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        //获取卡券列表集合
                        JSONArray array = json.getJSONObject("data").getJSONArray("courseList");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                // Each element is turned back into a JSON string and mapped by
                                // Jackson into a VipCard.
                                VipCard obj = mapper.readValue(item.toString(), VipCard.class);
                                // Duplicates are skipped by List.contains, which depends on how
                                // VipCard defines equals.
                                if (!ownedCards.contains(obj)) {
                                    ownedCards.add(obj);
                                }
                            }
                        }
                    } else {
                        // A non-zero code closes the screen and shows the server's message, and
                        // the refresh below still runs afterwards.
                        finish();
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // Rows are rebound so progress text appears, and the list height is then
                    // recomputed from the rebound rows.
                    adapter.notifyDataSetChanged();
                    resizeListView(listView);
                } catch (Exception ex) {
                    // Any JSON or mapping error is logged and swallowed.
                    ex.printStackTrace();
                }
            }
        };
    }

    //按所有条目的高度设置列表高度
    public final void resizeListView(ListView listView) {
        // Measures every row, not just the visible ones, so the list's height covers all of its
        // content.
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return ;
        }
        int totleHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView inflates a fresh row for each position instead of
            // reusing one.
            View listItem = adapter.getView(i, null, listView);
            // A spec of 0 is MeasureSpec.UNSPECIFIED in both directions, so each row reports its
            // natural size.
            listItem.measure(0, 0);
            totleHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1. Example: 5 rows of 120 px with a 2 px
        // divider give 600 + 8 = 608.
        params.height = totleHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Returns the drawable resource scaled so its width equals the screen width, with its aspect
     * ratio kept.
     */
    public final Bitmap loadScaledBitmap(int id) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();//屏幕宽度
        //获取原始图片
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), id);
        int w = originalBitmap.getWidth();//原图宽度
        int h = originalBitmap.getHeight();//原图长度
        // The same factor is used on both axes. Example: a 720x400 image on a 1080 px wide screen
        // gives 1.5, so the result is 1080x600.
        float temp = (float) width / (float) w;
        //定义一个矩阵此矩阵可用于平移,缩放,翻转和旋转
        Matrix matrix = new Matrix();
        matrix.postScale(temp, temp);
        //最后按照矩阵的制定将原始图片从(0,0)点开始,宽w,高h的图片给截取出来并赋值给newbmp对象;
        Bitmap newbmp = Bitmap.createBitmap(originalBitmap, 0, 0, w, h, matrix, true);
        // The result is copied into an immutable ARGB_4444 bitmap, which uses 2 bytes per pixel
        // against 4 for ARGB_8888, at lower color depth.
        newbmp = newbmp.copy(Bitmap.Config.ARGB_4444, false);
        return newbmp;
    }

    /**
     * Fills cards with the fixed benefit rows for cardType, giving 8, 11, 10, 14, 5 and 2 rows for
     * types 1937, 1938, 1939, 1940, 1935 and 1936, and none for other values. Each phase string is
     * used to match owned records, to choose the click target and to filter the activity list.
     */
    public final void buildCardList() {
        // Cleared first so that calling this again does not append a second set.
        cards.clear();
        VipCard vipCard = null;
        switch (cardType) {
            case 1937: //银卡
                // Each row gets its own new VipCard, so no two rows share an object.
                vipCard = new VipCard();
                vipCard.setTitle("免费参加《破解天赋优势》");
                vipCard.setShortTitle("破解天赋优势");
                vipCard.setPhase("1");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加6堂线下精品课程");
                vipCard.setShortTitle("线下精品课程");
                vipCard.setPhase("1937");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("赠送10张“示例学堂年卡”");
                vipCard.setPhase("cardlist");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("全年免费复训已完课课程");
                vipCard.setPhase("all");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加6场线下沙龙");
                vipCard.setShortTitle("线下沙龙");
                vipCard.setPhase("1958");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加10场1天线下主题课程");
                vipCard.setShortTitle("线下主题课程");
                vipCard.setPhase("1959");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("一年样例VIP会员");
                vipCard.setPhase("vip");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("12堂主题线上课程");
                vipCard.setShortTitle("线上主题课程");
                vipCard.setPhase("1960");
                cards.add(vipCard);

                break;
            case 1938: //金卡
                vipCard = new VipCard();
                vipCard.setTitle("免费参加《破解天赋优势》");
                vipCard.setShortTitle("破解天赋优势");
                vipCard.setPhase("1");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加《活用天赋优势》");
                vipCard.setShortTitle("活用天赋优势");
                vipCard.setPhase("2");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加《破解企业人才密码》");
                vipCard.setShortTitle("破解企业人才密码");
                vipCard.setPhase("96");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加《论码技巧实战营》");
                vipCard.setShortTitle("论码技巧实战营");
                vipCard.setPhase("1942");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加6堂线下精品课程");
                vipCard.setShortTitle("线下精品课程");
                vipCard.setPhase("1937");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("赠送10张“示例学堂年卡”");
                vipCard.setPhase("cardlist");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("全年免费复训已完课课程");
                vipCard.setPhase("all");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加6场线下沙龙");
                vipCard.setShortTitle("线下沙龙");
                vipCard.setPhase("1958");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加10场1天线下主题课程");
                vipCard.setShortTitle("线下主题课程");
                vipCard.setPhase("1959");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("一年样例VIP会员");
                vipCard.setPhase("vip");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("12堂主题线上课程");
                vipCard.setShortTitle("线上主题课程");
                vipCard.setPhase("1960");
                cards.add(vipCard);
                break;
            case 1939: //白金卡
                vipCard = new VipCard();
                vipCard.setTitle("免费参加《AT青少年成长营》");
                vipCard.setShortTitle("AT青少年成长营");
                vipCard.setPhase("5");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("赠送3人《破解天赋优势》+《活用天赋优势》");
                vipCard.setPhase("couponlist");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加《健康饮食专业班-肥胖是万病之源》");
                vipCard.setShortTitle("健康饮食专业班");
                vipCard.setPhase("1946");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加6堂线下精品课程");
                vipCard.setShortTitle("线下精品课程");
                vipCard.setPhase("1937");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("赠送10张“示例学堂年卡”");
                vipCard.setPhase("cardlist");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("全年免费复训已完课课程");
                vipCard.setPhase("all");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加6场线下沙龙");
                vipCard.setShortTitle("线下沙龙");
                vipCard.setPhase("1958");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加10场1天线下主题课程");
                vipCard.setShortTitle("线下主题课程");
                vipCard.setPhase("1959");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("一年样例VIP会员");
                vipCard.setPhase("vip");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("12堂主题线上课程");
                vipCard.setShortTitle("线上主题课程");
                vipCard.setPhase("1960");
                cards.add(vipCard);
                break;
            case 1940: //钻石卡
                vipCard = new VipCard();
                vipCard.setTitle("免费参加《破解天赋优势》");
                vipCard.setShortTitle("破解天赋优势");
                vipCard.setPhase("1");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加《活用天赋优势》");
                vipCard.setShortTitle("活用天赋优势");
                vipCard.setPhase("2");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加《破解企业人才密码》");
                vipCard.setShortTitle("破解企业人才密码");
                vipCard.setPhase("96");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加《论码技巧实战营》");
                vipCard.setShortTitle("论码技巧实战营");
                vipCard.setPhase("1942");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加《AT幸福导师认证班》");
                vipCard.setShortTitle("AT幸福导师认证班");
                vipCard.setPhase("1947");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("任意参加1堂主题讲师认证班");
                vipCard.setPhase("all");
                // This row and the next both use phase "all", so both open the unfiltered list.
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("可以6折优惠参加其他主题讲师认证班");
                vipCard.setPhase("all");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加6堂线下精品课程");
                vipCard.setShortTitle("线下精品课程");
                vipCard.setPhase("1937");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("赠送10张“示例学堂年卡”");
                vipCard.setPhase("cardlist");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("全年免费复训已完课课程");
                vipCard.setPhase("all");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加6场线下沙龙");
                vipCard.setShortTitle("线下沙龙");
                vipCard.setPhase("1958");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加10场1天线下主题课程");
                vipCard.setShortTitle("线下主题课程");
                vipCard.setPhase("1959");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("一年样例VIP会员");
                vipCard.setPhase("vip");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("12堂主题线上课程");
                vipCard.setShortTitle("线上主题课程");
                vipCard.setPhase("1960");
                cards.add(vipCard);
                break;
            case 1935: //幸福卡
                vipCard = new VipCard();
                vipCard.setTitle("全年免费复训已完课课程");
                vipCard.setShortTitle("学院");
                vipCard.setPhase("all");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加6场线下沙龙");
                vipCard.setShortTitle("线下沙龙");
                vipCard.setPhase("1958");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("免费参加10场1天线下主题课程");
                vipCard.setShortTitle("线下主题课程");
                vipCard.setPhase("1959");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("一年样例VIP会员");
                vipCard.setPhase("vip");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("12堂主题线上课程");
                vipCard.setShortTitle("线上主题课程");
                vipCard.setPhase("1960");
                cards.add(vipCard);
                break;
            case 1936: //学院卡
                vipCard = new VipCard();
                vipCard.setTitle("一年样例VIP会员");
                vipCard.setPhase("vip");
                cards.add(vipCard);

                vipCard = new VipCard();
                vipCard.setTitle("12堂主题线上课程");
                vipCard.setShortTitle("主题线上课程");
                vipCard.setPhase("1960");
                cards.add(vipCard);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views, attaches the adapter and sets the header image for cardType.
     */
    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        cardImage = (ImageView) findViewById(R.id.image);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new CardAdapter();
        listView.setAdapter(adapter);

        //加载卡背景图
        switch (cardType) {
            // Each known type loads its own drawable scaled to screen width; any other cardType
            // leaves the image as the layout defines it.
            case 1935:
                cardImage.setImageBitmap(loadScaledBitmap(R.drawable.vipcard_xingfu));
                break;
            case 1936:
                cardImage.setImageBitmap(loadScaledBitmap(R.drawable.vipcard_xueyuan));
                break;
            case 1937:
                cardImage.setImageBitmap(loadScaledBitmap(R.drawable.vipcard_yinka));
                break;
            case 1938:
                cardImage.setImageBitmap(loadScaledBitmap(R.drawable.vipcard_jinka));
                break;
            case 1939:
                cardImage.setImageBitmap(loadScaledBitmap(R.drawable.vipcard_baijin));
                break;
            case 1940:
                cardImage.setImageBitmap(loadScaledBitmap(R.drawable.vipcard_zuanshi));
                break;
        }
    }
}
