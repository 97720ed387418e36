/*
 * Keeps the list of members that have logged in on this device, stored as one JSON array under key
 * member in the login_member preferences. Each save either starts the list with the given member
 * or merges that member into the stored list, marks it logged in, and writes the whole array back.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginMemberUtil {
  public static void saveLoginMember(Context context, Member member) {
    PrefsManager prefsManager = new PrefsManager(context, "login_member");
    String jsonString = prefsManager.getString("member");
    // The negated isNotEmpty sends this branch the case where nothing, or an empty string, is
    // stored. The caller's own member object is marked logged in here.
    if (!StringUtils.isNotEmpty(jsonString)) {
      List<Member> members = new ArrayList<>();
      member.setIsLogin(true);
      members.add(member);
      ObjectMapper mapper;
      try {
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        jsonString = mapper.writeValueAsString(members);
        Log.i("jsonString", jsonString);
        prefsManager.putString("member", jsonString);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      try {
        JSONArray jsonArray = new JSONArray(jsonString);
        List<Member> members = new ArrayList<>();
        boolean hasSave = false;
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject json = jsonArray.getJSONObject(i);
          ObjectMapper mapper = new ObjectMapper();
          mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
          Member existingMember = mapper.readValue(json.toString(), Member.class);
          // Ids are compared as int values. Every stored entry with a matching id is marked logged
          // in and takes the new member's region, and its other stored fields are kept.
          if (existingMember.getId().intValue() == member.getId().intValue()) {
            existingMember.setIsLogin(true);
            existingMember.setRegion(member.getRegion());
            hasSave = true;
          }
          members.add(existingMember);
        }
        Log.i("jsonString.hasSave", String.valueOf(hasSave));
        if (!hasSave) {
          member.setIsLogin(true);
          // A member not yet in the list is put first.
          members.add(0, member);
        }
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        jsonString = mapper.writeValueAsString(members);
        Log.i("jsonString", jsonString);
        prefsManager.putString("member", jsonString);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
