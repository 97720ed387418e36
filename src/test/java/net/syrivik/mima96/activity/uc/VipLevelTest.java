package net.syrivik.mima96.activity.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BeginMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * G3: my membership level shows what is not yet open; a member without a recommender is offered
 * to bind one, and a recommender the backend refuses keeps the form open.
 */
public class VipLevelTest extends JobTest {

    @Test
    public void aFreeMemberSeesTheLevelUnopenedAndCanBindARecommender() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"username\":\"lin\",\"isVip\":false}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        answer("api.vipapp.example/apiv3/app/a2i/ms/membership/index/42", "{\"code\":0,\"data\":{\"memberLevel\":{\"isvalid\":false,\"levelId\":1},"
                + "\"vip\":{\"isVip\":false},\"agent1\":{\"name\":null}}}");
        V10VipLevelIndexActivity level = Robolectric.buildActivity(V10VipLevelIndexActivity.class, new Intent().putExtra("levelIndex", 0)).setup().get();
        settle();
        assertEquals("未开通", ((TextView) level.findViewById(R.id.unbuy_tv)).getText().toString());
        TextView recommend = level.findViewById(R.id.recommend_tv);
        assertTrue(recommend.isShown());

        recommend.performClick();
        Intent bind = shadowOf(level).getNextStartedActivity();
        assertEquals(V10UserRecommenderBindActivity.class.getName(), bind.getComponent().getClassName());
        V10UserRecommenderBindActivity form = Robolectric.buildActivity(V10UserRecommenderBindActivity.class, bind).setup().get();
        form.findViewById(R.id.submit_btn).performClick();
        assertEquals(form.getString(R.string.user_recommender_input), ShadowToast.getTextOfLatestToast());
        answer("api.service.example/apiv3/app/uc/blackUser/v10/bind/recommender", "{\"code\":1,\"message\":\"No such recommender\"}");
        ((EditText) form.findViewById(R.id.phone_et)).setText("13800001111");
        form.findViewById(R.id.submit_btn).performClick();
        settle();
        String body = sent("/uc/blackUser/v10/bind/recommender").get(0).body;
        assertTrue(body, body.contains("13800001111"));
        assertTrue(body, body.contains("lin"));
        assertEquals("No such recommender", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }
}
