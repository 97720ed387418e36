/*
 * Builds the code detail screen from a CfBean that Jackson reads, plus an image code and a title,
 * then checks that the name view ends with the title and that a tap on it returns true.
 */
package net.syrivik.mima96.activity.report;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.CfBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The older count report's code detail: the report's cf texts for the code, then its picture and name. */
public class CountReportTopMoreTest extends JobTest {

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theWholeDetailOfTheCodeIsReachedDownToItsName() throws Exception {
        // what CountReportTestActivity puts from the report's answer (cf, code, code_title)
        String paragraph = "Line one of the text\\nline two\\nline three\\nline four";
        // Unknown keys are skipped rather than failing the read, so the JSON need not match the
        // CfBean fields exactly.
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Single quotes become double quotes, then P becomes the paragraph, whose backslash-n
        // escapes Jackson reads as newlines, giving four lines of text.
        CfBean cf = mapper.readValue(("{'positiveDesc':'P','negativeDesc':'P','advantageDesc':'P','disAdvantageDesc':'P',"
                + "'personalityDesc':'P','tryingToChangeDesc':'P','threeCharacterPrimer':'P'}").replace("'", "\"").replace("P", paragraph), CfBean.class);
        // The extras are the cf bean under top, the image code 8 under img and the name Leader
        // under title.
        CountReportTopMoreActivity detail = Robolectric.buildActivity(CountReportTopMoreActivity.class,
                new Intent().putExtra("top", cf).putExtra("img", "8").putExtra("title", "Leader")).setup().get();
        TextView name = detail.findViewById(R.id.countreport_top_more_tv);
        // endsWith leaves room for text placed before the title in the same view.
        assertTrue(name.getText().toString().endsWith("Leader"));
        assertTrue(tap(name));
    }
}
