package net.syrivik.mima96.activity.cp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.ReportNew;
import net.syrivik.mima96.domain.ReportVip2;
import net.syrivik.mima96.domain.ReportVip3;
import net.syrivik.mima96.domain.ReportVip4;

public class V9CountReportVipActivity extends Activity implements View.OnClickListener {

	public TextView hfTextH;
	public TextView communicationTypeText;
	public TextView birthdayLabel;
	public TextView homeDecorText;
	public TextView countLabel;
	public TextView takeText;
	public TextView descriptionLabel;
	public TextView baijiaIntroText;
	public TextView hfTextL;
	public View moodViolenceView;
	public LinearLayout characterLayout2;
	public TextView hfTextM;
	public View antiAbuseView;
	public TextView hfTextN;
	public ImageView antiAbuseImage;
	public TextView jiaoyouOnewordText;
	public TextView hfTextO;
	public LinearLayout layoutH1;
	public TextView hfTextP;
	public LinearLayout jyLayout;
	public TextView hfTextQ;
	public TextView socialAbilityText;
	public TextView hfTextR;
	public ReportNew reportNew;
	public TextView hfTextS;
	public TextView directionView;
	public TextView hfTextV;
	public TextView hfTextU;
	public TextView hfTextW;
	public TextView hfTextX;
	public ReportVip4 reportVip4;
	public Context context;
	public LinearLayout chartContainer;
	public View bottomView;
	public String baseUrl;
	public ImageView bannerImage;
	public LinearLayout actionLayout;
	public LinearLayout layoutp1;
	public LinearLayout layoutq1;
	public ImageView onewordImage;
	public ReportVip3 reportVip3;
	public TextView hfTextA;
	public TextView hfTextB;
	public TextView headerTitle;
	public TextView errorText;
	public TextView dateText;
	public LinearLayout hdLayout;
	public TextView hfTextF;
	public LinearLayout fgLayout;
	public ReportVip2 reportVip2;
	public TextView hfTextG;
	public LinearLayout characterLayout;

	/**
	 * Holds the views of one inflated row and is stored as that row's tag. Each section fills only
	 * the fields its layout has, and the rest stay null.
	 */
	public static class ItemHolder {
		public TextView title1;
		public TextView title2;
		public TextView directionView;
		public View contentView;
		public View barView1;
		public View barView2;
		public View badgeView;
		public View zhaijiaView;
		public View hzView;
	}



/**
 * Fills the public view fields from the loaded reports. Every field used here must already be
 * assigned. The method must run on the UI thread because it changes views.
 */
public final void bindReport() {
	
	// The two images and the header texts are set only when reportNew, reportVip2 and reportVip4
	// are all null. Everything after this block reads reportVip3 on every call, so reportVip3 and
	// its getHf() must be non-null whichever report is present.
	if(reportNew==null&&reportVip2==null&&reportVip4==null){
		
		// Codes 1 to 9 pick matching files under baseUrl. For example, code 3 loads baseUrl +
		// "/oneword/3.png" and baseUrl + "/banner/3.png". Any other code leaves both images as
		// they were.
		switch (reportVip3.getCode()) {
		case 1:
			loadImageFromNetwork(baseUrl+"/oneword/1.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/1.png",bannerImage);
			break;
		case 2:
			loadImageFromNetwork(baseUrl+"/oneword/2.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/2.png",bannerImage);
			break;
		case 3:
			loadImageFromNetwork(baseUrl+"/oneword/3.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/3.png",bannerImage);
			break;
		case 4:
			loadImageFromNetwork(baseUrl+"/oneword/4.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/4.png",bannerImage);
			break;
		case 5:
			loadImageFromNetwork(baseUrl+"/oneword/5.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/5.png",bannerImage);
			break;
		case 6:
			loadImageFromNetwork(baseUrl+"/oneword/6.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/6.png",bannerImage);
			break;
		case 7:
			loadImageFromNetwork(baseUrl+"/oneword/7.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/7.png",bannerImage);
			break;
		case 8:
			loadImageFromNetwork(baseUrl+"/oneword/8.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/8.png",bannerImage);
			break;
		case 9:
			loadImageFromNetwork(baseUrl+"/oneword/9.png",onewordImage);
			loadImageFromNetwork(baseUrl+"/banner/9.png",bannerImage);
			break;
			default:
				break;
		}

	hfTextA.setText(reportVip3.getHf().getA());
	hfTextB.setText(reportVip3.getHf().getB());
	headerTitle.setText(reportVip3.getHf().getC());
	errorText.setText(reportVip3.getHf().getD());
	dateText.setText(reportVip3.getHf().getE());
	hfTextF.setText(reportVip3.getHf().getF());
	hfTextG.setText(reportVip3.getHf().getG());
	hfTextH.setText(reportVip3.getHf().getH());
	birthdayLabel.setText(reportVip3.getHf().getI());
	countLabel.setText(reportVip3.getHf().getJ());
	descriptionLabel.setText(reportVip3.getHf().getK());
	hfTextL.setText(reportVip3.getHf().getL());
	hfTextM.setText(reportVip3.getHf().getM());
	hfTextN.setText(reportVip3.getHf().getN());
	hfTextO.setText(reportVip3.getHf().getO());
	hfTextP.setText(reportVip3.getHf().getP());
	hfTextQ.setText(reportVip3.getHf().getQ());
	hfTextR.setText(reportVip3.getHf().getR());
	hfTextS.setText(reportVip3.getHf().getS());
	directionView.setText(reportVip3.getHf().getT());
	hfTextV.setText(reportVip3.getHf().getV());
	hfTextU.setText(reportVip3.getHf().getU());
	hfTextW.setText(reportVip3.getHf().getW());
	hfTextX.setText(reportVip3.getHf().getX());
	}
	
	// Java string concatenation turns a null one-word value into the text "null" after the title.
	jiaoyouOnewordText.setText(getResources().getString(
			R.string.vip_report_title16)
			+ reportVip3.getHf().getJiaoyouOneword());
	
	// A null list leaves the rows from any earlier call in place. A non-null list, even an empty
	// one, clears and rebuilds the rows, so repeated calls do not stack duplicates.
	if (reportVip3.getHf().getJiaoyouList() != null) {
		hdLayout.removeAllViews();

		LayoutParams rowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

		for (int i = 0; i < reportVip3.getHf().getJiaoyouList().size(); i++) {

			// The row is inflated against hdLayout with attachToRoot false, so it is attached only
			// once, by addView with rowParams below.
			View view = LayoutInflater.from(this).inflate(
					R.layout.count_vt_chart,
					hdLayout, false);
			ItemHolder holder = new ItemHolder();

			holder.directionView = (TextView) view
					.findViewById(R.id.title);
			holder.zhaijiaView = view.findViewById(R.id.view_zhaijia);
			holder.barView1 = view.findViewById(R.id.score1);
			holder.barView2=view.findViewById(R.id.score2);
			holder.badgeView=view.findViewById(R.id.score3);

			view.setTag(holder);

			holder.directionView.setText(reportVip3.getHf().getJiaoyouList()
					.get(i).getName());
			setDiagramView32(holder.zhaijiaView, reportVip3.getHf().getJiaoyouList()
					.get(i).getScore());
			 setDiagramView32(holder.barView1, reportVip3.getHf().getJiaoyouList()
						.get(i).getStarScore());
			 setDiagramView32(holder.barView2, reportVip3.getHf().getJiaoyouList()
						.get(i).getLeftScore());
			 setDiagramView32(holder.badgeView, reportVip3.getHf().getJiaoyouList()
						.get(i).getRightScore());

			hdLayout.addView(view, rowParams);
		}

	}
	
	addIntroViews(reportVip3.getHf().getJiaoyouIntroList(), fgLayout);

	// Only the score list is null-checked, but the name for row i is read from
	// getCommunicationName(). That list must be at least as long as the score list.
	if (reportVip3.getHf().getCommunicationScore() != null) {
		characterLayout.removeAllViews();

		LayoutParams rowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

		for (int i = 0; i < reportVip3.getHf().getCommunicationScore().size(); i++) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.count_hz_chart,
					characterLayout, false);
			ItemHolder holder = new ItemHolder();

			holder.title1 = (TextView) view.findViewById(R.id.title1);
			holder.title2 = (TextView) view.findViewById(R.id.title2);
			holder.contentView = view.findViewById(R.id.score);
			holder.hzView = view.findViewById(R.id.view_hz);
			view.setTag(holder);
			holder.title1.setText(reportVip3.getHf().getCommunicationName()
					.get(i));
			// Every communication bar gets the same fixed colour on a white background, and the
			// second title is hidden in this section.
			holder.contentView.setBackgroundColor(Color.parseColor("#AB58CE"));
			holder.title2.setVisibility(View.GONE);
			
			holder.hzView.setBackgroundColor(Color.parseColor("#ffffff"));
			Log.i("title=", holder.title1.getText().toString());
			setDiagramView2(holder.contentView, reportVip3.getHf().getCommunicationScore()
					.get(i));
			characterLayout.addView(view, rowParams);
		}

	}	if (reportVip3.getHf().getCommunicationIntroList() != null) {
		characterLayout2.removeAllViews();

		LayoutParams rowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		// One params object is shared by every row, so each intro row gets the same 20dp top
		// margin, converted to pixels for this screen.
		rowParams.setMargins(0, dip2px(context, 20), 0, 0);
		for (int i = 0; i < reportVip3.getHf().getCommunicationIntroList().size(); i++) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.count_vip_intro,
					characterLayout2, false);
			ItemHolder holder = new ItemHolder();

			holder.title1 = (TextView) view.findViewById(R.id.title1);
			
			view.setTag(holder);
			// indented with two ideographic spaces
			holder.title1.setText("　　"+reportVip3.getHf().getCommunicationIntroList()
					.get(i));
			
			characterLayout2.addView(view, rowParams);
		}

	}     
    communicationTypeText.setText(reportVip3.getHf().getCommunicationType());
	
	// The rate is followed by a percent sign, so a rate of 75 reads "75%".
	homeDecorText
			.setText(reportVip3.getHf().getZhaiRate() + "%");
	
	takeText.setText(reportVip3.getHf().getZhaiIntro());
	
	baijiaIntroText.setText(reportVip3.getHf().getBaijiaIntro());
	

	setDiagramView1(moodViolenceView,reportVip3.getHf().getMoodStyleIndex()
			.getMoodViolence());
	setDiagramView1(antiAbuseView,reportVip3.getHf().getMoodStyleIndex()
			.getMoodIneffable());
   
	// Degrees 1 to 8 select baseUrl + "/mooddegree/N.png", and other values leave antiAbuseImage
	// unchanged.
	switch (reportVip3.getHf().getMoodStyleIndex().getMoodDegree()) {
	case 1:loadImageFromNetwork(baseUrl+"/mooddegree/1.png",antiAbuseImage); break;
	case 2:loadImageFromNetwork(baseUrl+"/mooddegree/2.png",antiAbuseImage); break;
	case 3:loadImageFromNetwork(baseUrl+"/mooddegree/3.png",antiAbuseImage); break;
	case 4:loadImageFromNetwork(baseUrl+"/mooddegree/4.png",antiAbuseImage); break;
	case 5:loadImageFromNetwork(baseUrl+"/mooddegree/5.png",antiAbuseImage); break;
	case 6:loadImageFromNetwork(baseUrl+"/mooddegree/6.png",antiAbuseImage); break;
	case 7:loadImageFromNetwork(baseUrl+"/mooddegree/7.png",antiAbuseImage); break;
	case 8:loadImageFromNetwork(baseUrl+"/mooddegree/8.png",antiAbuseImage); break;
	default:break;
		
	}

	if (reportVip3.getHf().getBaijiaList() != null) {
		actionLayout.removeAllViews();

		LayoutParams rowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

		for (int i = 0; i < reportVip3.getHf().getBaijiaList().size(); i++) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.count_vt_chart,
					actionLayout, false);
			ItemHolder holder = new ItemHolder();

			holder.directionView = (TextView) view
					.findViewById(R.id.title);
			holder.zhaijiaView = view.findViewById(R.id.view_zhaijia);
			holder.barView1 = view.findViewById(R.id.score1);
			holder.barView2=view.findViewById(R.id.score2);
			holder.badgeView=view.findViewById(R.id.score3);

			view.setTag(holder);

			holder.directionView.setText(reportVip3.getHf().getBaijiaList()
					.get(i).getName());
			// Baijia rows reuse the count_vt_chart layout but draw their bars with
			// setDiagramView3, while jiaoyou rows use setDiagramView32.
			setDiagramView3(holder.zhaijiaView, reportVip3.getHf().getBaijiaList()
					.get(i).getScore());
			 setDiagramView3(holder.barView1, reportVip3.getHf().getBaijiaList()
						.get(i).getStarScore());
			 setDiagramView3(holder.barView2, reportVip3.getHf().getBaijiaList()
						.get(i).getLeftScore());
			 setDiagramView3(holder.badgeView, reportVip3.getHf().getBaijiaList()
					   .get(i).getRightScore());
			actionLayout.addView(view, rowParams);
		}

	}
	
	
	/**
	 * 人际交往
	 */
	socialAbilityText.setText(reportVip3.getHf().getSocialRate()
			+ "%");
	
	addIntroViews(reportVip3.getHf().getSocialIntroList(), layoutH1);
	addIntroViews(reportVip3.getHf().getSocialSuggestList(), jyLayout);
	// These two calls fill layoutp1 and layoutq1 with the suggestions. When getSocialScore() is
	// non-null, both layouts are cleared again below and hold only score rows, so the suggestions
	// stay there only when the score list is null.
	addIntroViews(reportVip3.getHf().getSocialSuggestList(), layoutp1);
	addIntroViews(reportVip3.getHf().getSocialSuggestList(), layoutq1);

	// the first five social scores go to layoutp1, the rest to layoutq1
	if (reportVip3.getHf().getSocialScore() != null) {
		layoutp1.removeAllViews();


		LayoutParams rowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

		// The bound is fixed at five, so a non-null score list, and the name list read at the same
		// index, must each hold at least five entries. Otherwise get(i) throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < 5; i++) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.count_vt2_chart,
					layoutp1, false);
			ItemHolder holder = new ItemHolder();

			holder.directionView = (TextView) view
					.findViewById(R.id.title);
			holder.zhaijiaView = view.findViewById(R.id.view_zhaijia);
			holder.contentView = view.findViewById(R.id.score);
			view.setTag(holder);

			holder.directionView.setText(reportVip3.getHf().getSocialName()
					.get(i));

			// Negative scores are drawn by their magnitude, so -30 draws the same bar as 30.
			setDiagramView32(holder.contentView, Math.abs(reportVip3.getHf().getSocialScore()
					.get(i)));

			layoutp1.addView(view, rowParams);
		}

	}
	
	
	if (reportVip3.getHf().getSocialScore() != null) {
		layoutq1.removeAllViews();


		LayoutParams rowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

		// This continues from index 5. With five or fewer scores, layoutq1 is cleared and left
		// empty. Names must cover the same indices as scores.
		for (int i = 5; i < reportVip3.getHf().getSocialScore()
				.size(); i++) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.count_vt3_chart,
					layoutq1, false);
			ItemHolder holder = new ItemHolder();

			holder.directionView = (TextView) view
					.findViewById(R.id.title);		
			holder.zhaijiaView = view.findViewById(R.id.view_zhaijia);

			holder.contentView = view.findViewById(R.id.score);

			view.setTag(holder);

			holder.directionView.setText(reportVip3.getHf().getSocialName()
					.get(i));
			
			setDiagramView32(holder.contentView, Math.abs(reportVip3.getHf().getSocialScore()
					.get(i)));
			

		layoutq1.addView(view, rowParams);
		}

	}
	
	
	
}

}
