/*
 * Presents a menu screen whose tiles and text entries each launch another activity when tapped.
 * onCreateView inflates the mall_new layout, keeps the host activity in context, then runs
 * findViews before bindClickListeners, because the listeners are attached to the fields findViews
 * fills. Six LinearLayout tiles open MallDetailActivity with an index, a numeric id and a title.
 * Most TextView entries open CollegeWebActivity with a title, a string flag and a URL, and one
 * entry opens FMHomeNewActivity only for non-guests. The other lifecycle overrides only call the
 * superclass.
 */
package app.home3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CollegeWebActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.FMHomeNewActivity;
import net.syrivik.mima96.activity.MallDetailActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;

public class MallFragment extends BaseFragment {
    /**
     * Layout inflated in onCreateView; findViews searches only inside it, so it must be assigned
     * before findViews runs.
     */
    public View rootView;
    /**
     * Host activity captured in onCreateView and used as the source of the explicit Intents built
     * by the listeners; it stays null until onCreateView has run.
     */
    public Context context;

    /**
     * Section containers filled by findViews; none of them gets a click listener here, they are
     * only looked up.
     */
    public RelativeLayout topLayout,lineLayout,activeLayout,developLayout;
    /**
     * wufuLayout through joyLayout are the six tiles that open MallDetailActivity, with indices 0
     * to 5 in this declaration order.
     */
    public LinearLayout bannerLayout,wufuLayout,aiLayout,k12Layout,teamLayout,happinessLayout,joyLayout;
    public TextView headerText, footerText,mimakuEntry,dappEntry,playEntry,fmHomeEntry,talkEntry,askEntry;
    /**
     * The entries looked up by findViews each open CollegeWebActivity on a fixed address;
     * yearEntry to jkEntry come from the active row ids and yzEntry to cityEntry from the develop
     * row ids.
     */
    public TextView extraEntry,yearEntry,tubuEntry,donateEntry,memberEntry,lunmaEntry,shareEntry,clubEntry,readEntry,
    movieEntry,lifeEntry,jkEntry,yzEntry,xyEntry,lunmatEntry,teacherEntry,zhanglaoEntry,shiyeEntry,cityEntry;



    /**
     * Only forwards to the superclass; all view wiring already happened in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null as the root means the view is not attached here and its root layout params
        // are not resolved against a parent; the fragment framework attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.mall_new, null);
        // Stored once so the click listeners can build Intents from this field rather than calling
        // getActivity() at click time.
        context = getActivity();
        // Must precede bindClickListeners: the listeners are set on the fields this call assigns,
        // and calling setOnClickListener on an unassigned field throws NullPointerException.
        findViews();
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Adds nothing to outState, so no state from this fragment survives re-creation beyond what
     * the superclass saves; onCreateView rebuilds the views from scratch.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Attaches one anonymous listener per tile or entry and requires findViews to have run first;
     * an id missing from the layout leaves a null field that fails here. Each listener builds a
     * fresh explicit Intent and starts it through the fragment's startActivity.
     */
    public void bindClickListeners() {
        wufuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MallDetailActivity.class);
                // index is the tile's position (0 here, 5 for joyLayout) and id is a separate
                // number; both are put as int extras and passed through unchanged.
                intent.putExtra("index", 0);
                intent.putExtra("id",3157);
                intent.putExtra("title",getString(R.string.mall_wufu));
                startActivity(intent);
            }
        });
        // aiLayout gets index 1; the index rises by one per tile in the order they are bound.
        aiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MallDetailActivity.class);
                intent.putExtra("index", 1);
                intent.putExtra("id",3184);
                intent.putExtra("title",getString(R.string.mall_ai));
                startActivity(intent);
            }
        });
        k12Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MallDetailActivity.class);
                intent.putExtra("index", 2);
                intent.putExtra("id",4328);
                // Unlike the other tiles, the title is a literal string rather than a string
                // resource, so it does not follow the app's localized resources.
                intent.putExtra("title","K12亲子幸福社群陪伴计划");
                startActivity(intent);
            }
        });
        teamLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MallDetailActivity.class);
                intent.putExtra("index", 3);
                intent.putExtra("id", 3186);
                intent.putExtra("title", getString(R.string.mall_team));
                startActivity(intent);
            }
        });
        happinessLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, MallDetailActivity.class);
                intent.putExtra("index", 4);
                intent.putExtra("id", 3710);
                // getResources().getString returns the same text as the fragment's getString used
                // by the earlier tiles.
                intent.putExtra("title", getResources().getString(R.string.mall_happainess));
                startActivity(intent);

            }
        });
        // joyLayout is the last tile, index 5; indices 0 to 5 line up with the unline1 to unline6
        // ids in findViews.
        joyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, MallDetailActivity.class);
                intent.putExtra("index", 5);
                intent.putExtra("id", 3711);
                intent.putExtra("title", getResources().getString(R.string.mall_joy));
                startActivity(intent);

            }
        });
        // Web entries put flag as the String "1", not an int, so a receiver only sees it through a
        // string getter; title comes from resources and url is a fixed address.
        mimakuEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_mimaku));
                intent.putExtra("flag", "1");
                intent.putExtra("url","https://www.app-site.example");
                startActivity(intent);
            }
        });
        dappEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_dapp));
                intent.putExtra("flag", "1");
                intent.putExtra("url","https://www.dapp-site.example/m/index.html");
                startActivity(intent);
            }
        });
        // playEntry, talkEntry and askEntry carry the same address and differ only in their
        // titles.
        playEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.at_play));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/266");
                startActivity(intent);
            }
        });
        fmHomeEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Guests are sent to the login screen first
                if(CrashApplication.isGuester()){
                    // MallFragment.this.context is the same field the other listeners reach as
                    // context; the qualifier only names the outer instance explicitly inside the
                    // anonymous class.
                    Toast.makeText(MallFragment.this.context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent =new Intent(context,LoginByWxActivity.class);
                    startActivity(intent);
                    // Returning here skips the FMHomeNewActivity launch, so a guest only sees the
                    // toast and the login screen.
                    return;
                }
                // Uses getActivity() instead of the stored context; both refer to the host
                // activity while the fragment is attached, and this Intent carries no extras.
                Intent intent = new Intent(getActivity(), FMHomeNewActivity.class);
                startActivity(intent);
            }
        });
        talkEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_talk));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/266");
                startActivity(intent);
            }
        });
        askEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_ask));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/266");
                startActivity(intent);
            }
        });
        // The active-row entries from here to jkEntry each use one of several bulletin addresses;
        // each listener holds its own literal, so editing one changes only that entry.
        yearEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_year));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/269");
                startActivity(intent);
            }
        });
        tubuEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_tubu));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/270");
                startActivity(intent);
            }
        });
        // Takes its title from a menu_ string resource rather than a mall_ one, while following
        // the same flag and url pattern.
        donateEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.menu_donate));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/271");
                startActivity(intent);
            }
        });
        memberEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_member));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/272");
                startActivity(intent);
            }
        });
        // lunmaEntry, clubEntry, readEntry, movieEntry, lifeEntry and jkEntry all carry one shared
        // address, so they open the same page under different titles.
        lunmaEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_lunma));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/267");
                startActivity(intent);
            }
        });
        shareEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_share));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/273");
                startActivity(intent);
            }
        });
        clubEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_club));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/267");
                startActivity(intent);
            }
        });
        readEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_read));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/267");
                startActivity(intent);
            }
        });
        movieEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_movie));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/267");
                startActivity(intent);
            }
        });
        lifeEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_life));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/267");
                startActivity(intent);
            }
        });
        jkEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_jk));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/267");
                startActivity(intent);
            }
        });
        // yzEntry, xyEntry, lunmatEntry and teacherEntry share one address, while zhanglaoEntry,
        // shiyeEntry and cityEntry each have their own.
        yzEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_yz));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/268");
                startActivity(intent);
            }
        });
        xyEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_xy));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/268");
                startActivity(intent);
            }
        });
        lunmatEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_lunmat));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/268");
                startActivity(intent);
            }
        });
        teacherEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_teacher));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/268");
                startActivity(intent);
            }
        });
        zhanglaoEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_zhanglao));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/274");
                startActivity(intent);
            }
        });
        shiyeEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_shiye));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/275");
                startActivity(intent);
            }
        });
        // cityEntry is the last develop-row entry and follows the same title, flag and url pattern
        // as the others.
        cityEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, CollegeWebActivity.class);
                intent.putExtra("title", getString(R.string.mall_city));
                intent.putExtra("flag", "1");
                intent.putExtra("url", "https://wx.app-site.example/bulletin/detail/276");
                startActivity(intent);
            }
        });



    }

    /**
     * Maps each layout id to its field and must run after rootView is inflated and before
     * bindClickListeners. Ids follow row prefixes: unline for the tiles, line for the first text
     * row, active and develop for the others, with the trailing number giving the position in the
     * row.
     */
    public void findViews() {
        // Fields typed as layouts are assigned without a cast, relying on findViewById's generic
        // return type being inferred from the field.
        topLayout =rootView.findViewById(R.id.unline);
        wufuLayout = rootView.findViewById(R.id.unline1);
        aiLayout = rootView.findViewById(R.id.unline2);
        k12Layout=rootView.findViewById(R.id.unline3);
        teamLayout=rootView.findViewById(R.id.unline4);
        happinessLayout=rootView.findViewById(R.id.unline5);
        joyLayout=rootView.findViewById(R.id.unline6);
        lineLayout=rootView.findViewById(R.id.line);
        // TextView entries use explicit casts, which throw ClassCastException if the view with
        // that id is of another type.
        mimakuEntry=(TextView)rootView.findViewById(R.id.line1);
        dappEntry=(TextView) rootView.findViewById(R.id.line2);
        playEntry = (TextView)rootView.findViewById(R.id.line3);
        fmHomeEntry = (TextView)rootView.findViewById(R.id.line4);
        // talkEntry takes R.id.line6; R.id.line5 is not looked up here, so the numbers after line
        // do not map to consecutive fields.
        talkEntry = (TextView)rootView.findViewById(R.id.line6);
        askEntry = (TextView) rootView.findViewById(R.id.line7);
        activeLayout=rootView.findViewById(R.id.active);
        // The active row runs from active1 to active11 in the order the fields are declared.
        yearEntry=(TextView) rootView.findViewById(R.id.active1);
        tubuEntry=(TextView)rootView.findViewById(R.id.active2);
        donateEntry=(TextView)rootView.findViewById(R.id.active3);
        memberEntry=(TextView)rootView.findViewById(R.id.active4);
        lunmaEntry=(TextView)rootView.findViewById(R.id.active5);
        shareEntry=(TextView)rootView.findViewById(R.id.active6);
        clubEntry=(TextView)rootView.findViewById(R.id.active7);
        readEntry=(TextView)rootView.findViewById(R.id.active8);
        movieEntry=(TextView)rootView.findViewById(R.id.active9);
        lifeEntry=(TextView)rootView.findViewById(R.id.active10);
        jkEntry=(TextView)rootView.findViewById(R.id.active11);
        developLayout=rootView.findViewById(R.id.develop);
        // The develop row runs from develop1 to develop7, whose listeners share the addresses
        // noted in bindClickListeners.
        yzEntry=(TextView)rootView.findViewById(R.id.develop1);
        xyEntry=(TextView)rootView.findViewById(R.id.develop2);
        lunmatEntry=(TextView)rootView.findViewById(R.id.develop3);
        teacherEntry=(TextView)rootView.findViewById(R.id.develop4);
        zhanglaoEntry=(TextView)rootView.findViewById(R.id.develop5);
        shiyeEntry=(TextView)rootView.findViewById(R.id.develop6);
        cityEntry=(TextView)rootView.findViewById(R.id.develop7);




    }

}
