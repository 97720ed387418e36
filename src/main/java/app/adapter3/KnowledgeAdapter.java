/*
 * Binds CntKnowledge items to RecyclerView rows that show a Glide-loaded photo, the title, a hit
 * count, a VIP price label and the original price with a currency symbol and a strike-through. A
 * row tap checks the network and sends guests to the login screen. It then rewrites the item's
 * link for the saved locale and opens V9CodeIntroActivity with that link and the title. The
 * rewrite adds a language suffix before ".html". Chinese locales that are not matched as
 * traditional script keep the link unchanged.
 */
package app.adapter3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CurrencyUtil2;
import app.util.LocaleUtils;
import app.util.NetworkUtils;

import java.util.List;
import java.util.Locale;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.cp.V9CodeIntroActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.xx.CntKnowledge;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class KnowledgeAdapter extends RecyclerView.Adapter<KnowledgeAdapter.KnowledgeHolder> {
    public Context context;
    public List<CntKnowledge> knowledgeList;
    /**
     * Universal Image Loader options: the loading drawable while a load is pending, the
     * placeholder for an empty or failed URI, with memory and disk caching.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    //构造函数，用于传递数据集和上下文
    public KnowledgeAdapter(Context context, List<CntKnowledge> knowledgeList) {
        this.context = context;
        this.knowledgeList = knowledgeList;
        // 初始化图片显示选项
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @NonNull
    @Override
    public KnowledgeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with parent so the item XML's layout params apply, but it is not
        // attached; RecyclerView attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_xx_knowledge_mmjx_list_item, parent, false);
        return new KnowledgeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull KnowledgeHolder holder, int position) {
        CntKnowledge knowledge = knowledgeList.get(position);

        // 加载图片
        com.bumptech.glide.Glide.with(context).load(knowledge.getPhoto()).into(holder.photoView);
        holder.titleTv.setText(knowledge.getTitle());
        // The hit count is shown as plain digits through String.valueOf; for example, 1520 shows
        // "1520".
        holder.contentTv.setText(String.valueOf(knowledge.getHits()));

        // 设置价格和原价
        holder.priceTv.setText( "VIP:"+context.getString(R.string.free_amount));
        // Every row gets the same VIP line above. The symbol is looked up from the item's currency
        // value.
        String currencySymbol = CurrencyUtil2.getCurrencySymbolFor(context,knowledge.getCurrency());
        // Symbol and amount are joined with no space; for example, "$" and 19.9 show "$19.9". The
        // strike-through flag below is OR-ed in, which keeps the paint's other flags and changes
        // nothing on a recycled holder that already has it.
        holder.originPriceTv.setText(currencySymbol+knowledge.getOriginAmount());

        // 设置删除线
        holder.originPriceTv.getPaint().setFlags(holder.originPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.itemView.setTag(position);
        // The listener captures this row's item and replaces any listener left from an earlier
        // bind.
        holder.itemView.setOnClickListener(buildClickListener(knowledge));

    }

    @Override
    public int getItemCount() {
        return knowledgeList.size();
    }

    private View.OnClickListener buildClickListener(final CntKnowledge knowledge) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network and guest checks come first. Each one shows a toast and returns
                // before any link is built.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CrashApplication.isGuester()){
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    context.startActivity(intent);
                    return;
                }
                String linkurl = knowledge.getLinkUrl();
                Log.i("linkurl=", String.valueOf(linkurl));
                Locale currentLanguage = LocaleUtils.getSavedLocale(context);
                Log.i("locale=", currentLanguage.getLanguage());
                Log.i("toLanguageTag=", currentLanguage.toLanguageTag());

                // Worked cases for the link "a.html": "zh-Hans-CN" keeps "a.html"; "zh-Hant-HK" or
                // "zh-TW" give "a_TW.html"; "zh-CN" matches neither Chinese branch and keeps the
                // link; "ja-JP" gives "a_ja.html"; "en-US" and any other language, such as
                // "fr-FR", give "a_en.html".
                if (currentLanguage.getLanguage().equals("zh")) {
                    if (currentLanguage.toLanguageTag().contains("zh-Hans")) {
                        // 简体中文，使用原链接
                    } else if (currentLanguage.toLanguageTag().contains("zh-Hant") || currentLanguage.toLanguageTag().equals("zh-TW")) {
                        // 繁体中文
                        linkurl = linkurl.replace(".html","_TW.html");
                    }
                } else {
                    if (currentLanguage.toLanguageTag().contains("ja")) {
                        //日文
                        linkurl = linkurl.replace(".html","_ja.html");
                    } else if (currentLanguage.toLanguageTag().contains("en")) {
                        //英文
                        linkurl = linkurl.replace(".html","_en.html");
                    } else {
                        //其他语言，默认
                        linkurl = linkurl.replace(".html","_en.html");
                    }
                }
                // String.replace swaps every ".html" occurrence, so a link that has ".html"
                // earlier in it gets the suffix there too.
                Log.i("linkurl2=", String.valueOf(linkurl));
                // The intro activity receives the rewritten link under "url" and the unchanged
                // title under "title".
                Intent xiaoeIntent = new Intent(context, V9CodeIntroActivity.class);
                xiaoeIntent.putExtra("url", linkurl);
                xiaoeIntent.putExtra("title", knowledge.getTitle());
                context.startActivity(xiaoeIntent);
            }
        };
    }


    /**
     * Caches the row's views found by id, once for each inflated row.
     */
    public static class KnowledgeHolder extends RecyclerView.ViewHolder {
        public TextView titleTv,contentTv, priceTv, originPriceTv,extraTv;
        public RoundHomeImgView photoView;

        public KnowledgeHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_tv);
            contentTv = itemView.findViewById(R.id.content_tv);
            photoView = itemView.findViewById(R.id.photo_iv);
            priceTv = itemView.findViewById(R.id.price_tv);
            originPriceTv = itemView.findViewById(R.id.origin_price_tv);

        }
    }
}
