/*
 * Lists the device's remembered accounts through ClearAccountAdapter, with the current user first
 * and marked logged in. loadAccounts reads the same "login_member" preference array the switch
 * screen uses, or shows only the LOCAL_USER_INFOS user when no array is stored. It runs once, in
 * onCreate. The back button and the top-right option both just finish, which returns the user to
 * whatever screen opened this one.
 */
package net.syrivik.mima96.activity.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import switchaccount.ClearAccountAdapter;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.util.PrefsManager;
import util.StatusBarHelper;

public class V10SwitchAccountClearActivity extends Activity {
    public String className = this.getClass().getSimpleName();

    public Context context;
    public ImageButton backButton;
    public TextView optView;
    public RecyclerView accountList;
    public Member currentMember;
    public ClearAccountAdapter adapter;
    /**
     * Given by reference to the adapter, so loadAccounts fills it in place and then notifies.
     */
    public List<Member> members = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_switch_account_clear);
        StatusBarHelper.setStatusBar(this, true);
        context = this;

        // Views and the adapter must exist before loadAccounts, because it notifies the adapter.
        // Nothing reloads on resume and the list is never cleared, since it is filled only this
        // once.
        this.initViews();
        this.bindListeners();
        this.initExtras();
        this.loadAccounts();
    }

    public final void initViews() {
        this.backButton = this.findViewById(R.id.back_btn);
        this.optView = this.findViewById(R.id.opt_tv);
        this.accountList = this.findViewById(R.id.account_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        this.accountList.setLayoutManager(layoutManager);
        this.accountList.setNestedScrollingEnabled(false);
        this.adapter = new ClearAccountAdapter(this.context, this.members);
        this.accountList.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }

    public final void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Closes the screen the same way the back button does.
        optView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void initExtras() {
    }

    public final void loadAccounts() {
        // Only reads what is stored; the current user is not written back through LoginMemberUtil
        // here.
        this.currentMember = CrashApplication.getInstance().getCurrentUser();
        String currentUserInfos = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        PrefsManager prefsManager = new PrefsManager(context, "login_member");
        String loginMembers = prefsManager.getString("member");

        if (StringUtils.isNotEmpty(loginMembers)) {
            List<Member> localMembers = new ArrayList();
            try {
                JSONArray ja = new JSONArray(loginMembers);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject node = ja.getJSONObject(i);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Member member = mapper.readValue(node.toString(), Member.class);
                    // Every entry is first marked not logged in, so only the match found in the
                    // next loop shows as the current account.
                    member.setIsLogin(false);
                    localMembers.add(member);
                }

                for (int i = 0; i < localMembers.size(); i++) {
                   Member member = localMembers.get(i);
                   // The entry with the current user's id is marked and moved to index 0. For
                   // example, stored ids 3 and 8 with current id 8 give the order 8, 3.
                   if (member.getId().intValue() == this.currentMember.getId().intValue()) {
                       member.setIsLogin(true);
                       this.members.add(0, member);
                   } else {
                       this.members.add(member);
                   }
                    Log.i("member.IsCertification", member.getIsCertification().toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // With no stored array, the single user parsed from LOCAL_USER_INFOS is shown and
            // marked logged in.
            try {
                JSONObject node = new JSONObject(currentUserInfos);
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                this.currentMember = mapper.readValue(node.toString(), Member.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.currentMember.setIsLogin(true);
            this.members.add(currentMember);
        }

        this.adapter.notifyDataSetChanged();
    }
}
