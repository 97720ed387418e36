package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import app.util.ToastUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.CouponRecord;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.EnrollContact;

/**
 * This is the enrollment screen. The user adds contacts and then either picks course coupons, or
 * combines a red packet with score, bonus and balance deductions, before submitting.
 */
public class ActivityEnrollNewActivity extends Activity {
	public EnrollContact currentContact;
	public Context context;
	public TextView attendOptionOneText;
	public ImageView askImage;
	public TextView attendOptionTwoText;
	public ImageButton backButton;
	public LinearLayout contactContainer;
	public RelativeLayout addRelationLayout;
	public TextView detailText;
	public TextView firstLabelText;
	public TextView secondLabelText;
	public TextView couponText;
	public TextView redPacketText;
	public TextView extraText;
	public EditText inputEditText;
	public ToggleButton scoreToggle;
	public ToggleButton bonusToggle;
	public ToggleButton balanceToggle;
	public TextView submitText;
	public Course course;
	public List<EnrollContact> contacts = new ArrayList<>();
	public List<EnrollContact> pendingContacts = new ArrayList<>();
	public BigDecimal balance;
	public BigDecimal cashDeduction;
	public BigDecimal cashAmount;
	public BigDecimal balanceAmount;
	public BigDecimal couponPrice;
	public BigDecimal deductedAmount;
	/**
	 * These flags are the state of the three deduction toggles. Each handler flips its own flag
	 * and may clear the others, resetting their drawables to switch2, when nothing is left to
	 * deduct.
	 */
	public boolean scoreUsed;
	public boolean bonusUsed;
	public boolean balanceUsed;
	/**
	 * totalDeduction is the sum of the red packet, score, bonus and balance deductions currently
	 * applied. payableAmount is the limit the toggle handlers trim that sum down to.
	 */
	public BigDecimal totalDeduction;
	public BigDecimal payableAmount;
	public BigDecimal discountAmount;
	public BigDecimal finalAmount;
	public List<CouponRecord> selectedCourseCoupons;
	public List<CouponRecord> courseCoupons;
	public List<CouponRecord> selectedRedPackets;
	public List<CouponRecord> redPackets;
	public ArrayList<Integer> selectedCouponIds;
	public ArrayList<Integer> selectedRedPacketIds;

	/**
	 * Every view field dereferenced here must already be assigned before this method runs.
	 */
	public final void bindClickListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The back button finishes the screen without setting a result.
				ActivityEnrollNewActivity.this.finish();
			}
		});
		addRelationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ActivityEnrollNewActivity.this
						.getApplicationContext(), EnrollAddRelationActivity.class);
				// The cast to Serializable succeeds because contacts holds the ArrayList it is
				// initialized with. Assigning a List implementation that is not Serializable would
				// make this cast throw ClassCastException.
				intent.putExtra("list", (Serializable) contacts);
				// Request code 1 identifies the contact result. Codes 2 and 3 are taken by the
				// coupon and red packet pickers.
				ActivityEnrollNewActivity.this.startActivityForResult(intent, 1);
			}
		});
		inputEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				getLevelMessage(ActivityEnrollNewActivity.this).setFocusableInTouchMode(true);
				// Returning false leaves the touch unconsumed, so the EditText still handles focus
				// and cursor placement itself. This runs after focusable-in-touch-mode has been
				// enabled on the view returned by getLevelMessage.
				return false;
			}
		});
		askImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String string = ActivityEnrollNewActivity.this.getResources()
						.getString(R.string.score_one)
						+ "\n\n"
						+ ActivityEnrollNewActivity.this.getResources()
								.getString(R.string.score_two)
						+ "\n\n"
						+ ActivityEnrollNewActivity.this.getResources()
								.getString(R.string.score_three)
						+ "\n\n"
						+ ActivityEnrollNewActivity.this.getResources()
								.getString(R.string.score_four);
				// The four score help strings are joined with blank lines between them and shown
				// with dialogs type 1.
				ActivityEnrollNewActivity.this.dialogs(1, string);
			}
		});
		couponText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Course coupons cannot be combined with score, bonus, balance or red packets, so
				// any of these in use shows the kcq_warning dialog. A course whose price compares
				// equal to zero gets a toast instead. compareTo ignores scale, so a price of 0.00
				// counts as free.
				if (scoreUsed || bonusUsed || balanceUsed
						|| selectedRedPackets.size() > 0) {
					String string = ActivityEnrollNewActivity.this
							.getResources().getString(R.string.kcq_warning);
					ActivityEnrollNewActivity.this.dialogs(2, string);
				} else if (getCoursePrice(ActivityEnrollNewActivity.this)
						.compareTo(BigDecimal.ZERO) == 0) {
					Toast.makeText(
							getContext(ActivityEnrollNewActivity.this),
							ActivityEnrollNewActivity.this.getResources()
									.getString(R.string.enroll_free_coupon), Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(getContext(
							ActivityEnrollNewActivity.this),
							ActivityEnrollCouponDialogActivity.class);
					intent.putExtra("phase", getCourse(ActivityEnrollNewActivity.this).getPhase());
					intent.putExtra("id", getCourse(ActivityEnrollNewActivity.this).getId());
					intent.putExtra("list",
							(Serializable) ActivityEnrollNewActivity.this.courseCoupons);
					// The ids of selectedCourseCoupons are appended to selectedCouponIds in
					// selection order. They are sent as "list2" alongside the full coupon list in
					// "list".
					for (int i = 0; i < ActivityEnrollNewActivity.this.selectedCourseCoupons
							.size(); ++i)
						ActivityEnrollNewActivity.this.selectedCouponIds
								.add(ActivityEnrollNewActivity.this.selectedCourseCoupons
										.get(i).getId());
					intent.putIntegerArrayListExtra("list2",
							ActivityEnrollNewActivity.this.selectedCouponIds);
					Log.i("idsnList",
							ActivityEnrollNewActivity.this.selectedCouponIds
									.toString());
					Log.i("list", ActivityEnrollNewActivity.this.contacts
							.toString());
					// "index" repeats the request code: 2 for course coupons here, 3 for red
					// packets. Results come back tagged with their request code, so 1, 2 and 3
					// must stay distinct.
					intent.putExtra("index", 2);
					ActivityEnrollNewActivity.this.startActivityForResult(
							intent, 2);
				}
			}
		});
		redPacketText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getCoursePrice(ActivityEnrollNewActivity.this)
						.compareTo(BigDecimal.ZERO) == 0) {
					Toast.makeText(
							getContext(ActivityEnrollNewActivity.this),
							ActivityEnrollNewActivity.this.getResources()
									.getString(R.string.enroll_free_hb), Toast.LENGTH_SHORT)
							.show();
				} else if (ActivityEnrollNewActivity.this.selectedCourseCoupons.size() == 0) {
					Intent intent = new Intent(getContext(
							ActivityEnrollNewActivity.this),
							CouponNewListActivity.class);
					intent.putExtra("list",
							(Serializable) ActivityEnrollNewActivity.this.redPackets);
					// The ids of selectedRedPackets are appended to selectedRedPacketIds the same
					// way and sent as "list2".
					for (int i = 0; i < ActivityEnrollNewActivity.this.selectedRedPackets
							.size(); ++i)
						ActivityEnrollNewActivity.this.selectedRedPacketIds
								.add(ActivityEnrollNewActivity.this.selectedRedPackets
										.get(i).getId());
					intent.putIntegerArrayListExtra("list2",
							ActivityEnrollNewActivity.this.selectedRedPacketIds);
					intent.putExtra("index", 3);
					ActivityEnrollNewActivity.this.startActivityForResult(
							intent, 3);
				} else {
					String string = ActivityEnrollNewActivity.this
							.getResources().getString(R.string.kcq_warning);
					ActivityEnrollNewActivity.this.dialogs(2, string);
				}
			}
		});
		submitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With course coupons selected, the number of coupons must match the number of
				// contacts before submitting. The attendance method is checked only on the path
				// without coupons.
				if (selectedCourseCoupons.size() > 0) {
					// every enrolled contact needs its own course coupon
					if (selectedCourseCoupons.size() != contacts.size()) {
						Toast.makeText(
								getContext(ActivityEnrollNewActivity.this),
								ActivityEnrollNewActivity.this
										.getResources()
										.getString(
												R.string.kcq_enroll_wraning),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// isSubmitting blocks a second tap from sending the form again while a
					// submission is in progress, and the toast asks the user not to submit twice.
					if (isSubmitting(ActivityEnrollNewActivity.this)) {
						Toast.makeText(
								getContext(ActivityEnrollNewActivity.this),
								"正在进行报名，请勿重复提交", Toast.LENGTH_SHORT)
								.show();
					} else {
						ActivityEnrollNewActivity.this.ajaxSubmitForm();
					}
				} else if (contacts.size() > 0) {
					// The attendance method is required only when isAttendMethodRequired says so,
					// and an empty string counts as not chosen.
					if (isAttendMethodRequired(ActivityEnrollNewActivity.this)
							&& "".equals(getAttendMethod(ActivityEnrollNewActivity.this))) {
						Toast.makeText(
								getContext(ActivityEnrollNewActivity.this),
								ActivityEnrollNewActivity.this.getResources()
										.getString(
												R.string.enroll_attend_method_tip),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (isSubmitting(ActivityEnrollNewActivity.this)) {
						Toast.makeText(
								getContext(ActivityEnrollNewActivity.this),
								"正在进行报名，请勿重复提交", Toast.LENGTH_SHORT)
								.show();
					} else {
						ActivityEnrollNewActivity.this.ajaxSubmitForm();
					}
				} else {
					// With neither contacts nor course coupons selected, nothing is sent.
					Toast.makeText(
							getContext(ActivityEnrollNewActivity.this),
							ActivityEnrollNewActivity.this.getResources()
									.getString(R.string.enroll_number_wraning),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Each deduction toggle recalculates the deductions so that their sum
		// (totalDeduction) never exceeds payableAmount.
		scoreToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton compoundButton, boolean z) {
						ActivityEnrollNewActivity activity = ActivityEnrollNewActivity.this;
						if (selectedCourseCoupons.size() == 0) {
							// BigDecimal.compareTo returns exactly -1, 0 or 1, so "== 1" means
							// greater than and "== -1" means less than. When no score is
							// available, a tap changes no deduction but still refreshes the red
							// packet hint and the totals below. Each tap inverts scoreUsed and
							// ignores the checked argument, so the flag decides the direction, not
							// the button's own checked state.
							if (getScoreAvailable(activity).compareTo(getZeroAmount(activity)) == 1) {
								if (scoreUsed) {
									scoreUsed = false;
									getScoreToggle(activity).setButtonDrawable(R.drawable.switch2);
									setScoreDeduction(activity, getZeroAmount(activity));
									if (getRedPacketDeduction(activity).compareTo(getZeroAmount(activity)) == 1) {
										totalDeduction = getRedPacketDeduction(activity);
										// Switching score off frees room, so the remaining enabled
										// sources are re-applied at full availability, bonus
										// before balance, and trimmed again. This happens only
										// while the red packet alone is strictly below
										// payableAmount.
										if (totalDeduction.compareTo(payableAmount) == -1) {
											if (bonusUsed) {
												setBonusDeduction(activity, getBonusAvailable(activity));
												totalDeduction = getBonusDeduction(activity)
														.add(getRedPacketDeduction(activity));
												if (totalDeduction.compareTo(payableAmount) == -1) {
													if (balanceUsed) {
														setBalanceDeduction(activity, getBalanceAvailable(activity));
														totalDeduction = getBalanceDeduction(activity)
																.add(getBonusDeduction(activity))
																.add(getRedPacketDeduction(activity));
														if (totalDeduction.compareTo(payableAmount) == 1) {
															// This clamp is used throughout: the overshoot comes
															// off the source added last, computed from its full
															// availability. Example: payable 50, red packet 20,
															// bonus 10 and balance available 40 give a sum of 70
															// and an overshoot of 20. The balance deduction
															// becomes 20 and the sum is exactly 50.
															BigDecimal decimal = totalDeduction.subtract(payableAmount);
															setBalanceDeduction(activity,
																	getBalanceAvailable(activity).subtract(decimal));
															totalDeduction = getBalanceDeduction(activity)
																	.add(getBonusDeduction(activity))
																	.add(getRedPacketDeduction(activity));
														}
													}
												} else if (totalDeduction.compareTo(payableAmount) == 1) {
													BigDecimal decimal = totalDeduction.subtract(payableAmount);
													setBonusDeduction(activity,
															getBonusAvailable(activity).subtract(decimal));
													totalDeduction = getBonusDeduction(activity)
															.add(getRedPacketDeduction(activity));
												}
											} else if (balanceUsed) {
												setBalanceDeduction(activity, getBalanceAvailable(activity));
												totalDeduction = getBalanceDeduction(activity)
														.add(getRedPacketDeduction(activity));
												if (totalDeduction.compareTo(payableAmount) == 1) {
													BigDecimal decimal = totalDeduction.subtract(payableAmount);
													setBalanceDeduction(activity,
															getBalanceAvailable(activity).subtract(decimal));
													totalDeduction = getBalanceDeduction(activity)
															.add(getRedPacketDeduction(activity));
												}
											}
										}
									} else if (bonusUsed) {
										setBonusDeduction(activity, getBonusAvailable(activity));
										totalDeduction = getBonusDeduction(activity);
										if (totalDeduction.compareTo(payableAmount) == -1) {
											if (balanceUsed) {
												setBalanceDeduction(activity, getBalanceAvailable(activity));
												totalDeduction = getBalanceDeduction(activity)
														.add(getBonusDeduction(activity));
												if (totalDeduction.compareTo(payableAmount) == 1) {
													BigDecimal decimal = totalDeduction.subtract(payableAmount);
													setBalanceDeduction(activity,
															getBalanceAvailable(activity).subtract(decimal));
													totalDeduction = getBalanceDeduction(activity)
															.add(getBonusDeduction(activity));
												}
											}
										} else if (totalDeduction.compareTo(payableAmount) == 1) {
											BigDecimal decimal = totalDeduction.subtract(payableAmount);
											setBonusDeduction(activity,
													getBonusAvailable(activity).subtract(decimal));
											totalDeduction = getBonusDeduction(activity);
										}
									} else if (balanceUsed) {
										setBalanceDeduction(activity, getBalanceAvailable(activity));
										totalDeduction = getBalanceDeduction(activity);
										if (totalDeduction.compareTo(payableAmount) == 1) {
											BigDecimal decimal = totalDeduction.subtract(payableAmount);
											setBalanceDeduction(activity,
													getBalanceAvailable(activity).subtract(decimal));
											totalDeduction = getBalanceDeduction(activity);
										}
									} else {
										totalDeduction = getZeroAmount(activity);
									}
								} else {
									scoreUsed = true;
									setScoreDeduction(activity, getScoreAvailable(activity));
									getScoreToggle(activity).setButtonDrawable(R.drawable.switch1);
									if (getRedPacketDeduction(activity).compareTo(getZeroAmount(activity)) == 1) {
										totalDeduction = getRedPacketDeduction(activity);
										// Here the red packet deduction alone is greater than
										// payableAmount. It is cut to getRedPacketAmount minus the
										// overshoot, and score, bonus and balance are all switched
										// off. Example: a red packet amount of 60 against a
										// payable amount of 50 gives an overshoot of 10 and a red
										// packet deduction of 50.
										if (totalDeduction.compareTo(payableAmount) == 1) {
											BigDecimal decimal = totalDeduction.subtract(payableAmount);
											setRedPacketDeduction(activity,
													getRedPacketAmount(activity).subtract(decimal));
											totalDeduction = getRedPacketDeduction(activity);
											scoreUsed = false;
											setScoreDeduction(activity, getZeroAmount(activity));
											getScoreToggle(activity).setButtonDrawable(R.drawable.switch2);
											if (bonusUsed) {
												bonusUsed = false;
												setBonusDeduction(activity, getZeroAmount(activity));
												getBonusToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
											if (balanceUsed) {
												balanceUsed = false;
												setBalanceDeduction(activity, getZeroAmount(activity));
												getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										} else {
											// The red packet counts first, then score, then bonus
											// and balance fill whatever remains. If score pushes
											// the sum over payableAmount, score is trimmed and
											// bonus and balance are switched off. Example: payable
											// 50, red packet 20 and score available 40 give a sum
											// of 60, an overshoot of 10 and a score deduction of
											// 30, so the sum is exactly 50.
											totalDeduction = getScoreDeduction(activity)
													.add(getRedPacketDeduction(activity));
											if (totalDeduction.compareTo(payableAmount) == 1) {
												BigDecimal decimal = totalDeduction.subtract(payableAmount);
												setScoreDeduction(activity,
														getScoreAvailable(activity).subtract(decimal));
												totalDeduction = getScoreDeduction(activity)
														.add(getRedPacketDeduction(activity));
												if (bonusUsed) {
													bonusUsed = false;
													setBonusDeduction(activity, getZeroAmount(activity));
													getBonusToggle(activity).setButtonDrawable(R.drawable.switch2);
												}
												if (balanceUsed) {
													balanceUsed = false;
													setBalanceDeduction(activity, getZeroAmount(activity));
													getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
												}
											} else if (bonusUsed) {
												setBonusDeduction(activity, getBonusAvailable(activity));
												totalDeduction = getScoreDeduction(activity)
														.add(getRedPacketDeduction(activity))
														.add(getBonusDeduction(activity));
												// Balance is added only while the sum is still
												// strictly below payableAmount. When the sum equals
												// payableAmount exactly, the else branch runs with
												// an overshoot of 0 and leaves bonus at its full
												// availability.
												if (totalDeduction.compareTo(payableAmount) == -1) {
													if (balanceUsed) {
														setBalanceDeduction(activity, getBalanceAvailable(activity));
														totalDeduction = getScoreDeduction(activity)
																.add(getRedPacketDeduction(activity))
																.add(getBonusDeduction(activity))
																.add(getBalanceDeduction(activity));
														if (totalDeduction.compareTo(payableAmount) == 1) {
															BigDecimal decimal = totalDeduction.subtract(payableAmount);
															setBalanceDeduction(activity,
																	getBalanceAvailable(activity).subtract(decimal));
															totalDeduction = getScoreDeduction(activity)
																	.add(getRedPacketDeduction(activity))
																	.add(getBonusDeduction(activity))
																	.add(getBalanceDeduction(activity));
														}
													}
												} else {
													BigDecimal decimal = totalDeduction.subtract(payableAmount);
													setBonusDeduction(activity,
															getBonusAvailable(activity).subtract(decimal));
													totalDeduction = getBonusDeduction(activity)
															.add(getScoreDeduction(activity))
															.add(getRedPacketDeduction(activity));
												}
											} else if (balanceUsed) {
												setBalanceDeduction(activity, getBalanceAvailable(activity));
												totalDeduction = getScoreDeduction(activity)
														.add(getRedPacketDeduction(activity))
														.add(getBalanceDeduction(activity));
												if (totalDeduction.compareTo(payableAmount) == 1) {
													BigDecimal decimal = totalDeduction.subtract(payableAmount);
													setBalanceDeduction(activity,
															getBalanceAvailable(activity).subtract(decimal));
													totalDeduction = getBalanceDeduction(activity)
															.add(getScoreDeduction(activity))
															.add(getRedPacketDeduction(activity));
												}
											}
										}
									} else {
										totalDeduction = getScoreDeduction(activity);
										if (totalDeduction.compareTo(payableAmount) == 1) {
											BigDecimal decimal = totalDeduction.subtract(payableAmount);
											setScoreDeduction(activity,
													getScoreAvailable(activity).subtract(decimal));
											totalDeduction = getScoreDeduction(activity);
											if (bonusUsed) {
												bonusUsed = false;
												setBonusDeduction(activity, getZeroAmount(activity));
												getBonusToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
											if (balanceUsed) {
												balanceUsed = false;
												setBalanceDeduction(activity, getZeroAmount(activity));
												getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										} else if (bonusUsed) {
											setBonusDeduction(activity, getBonusAvailable(activity));
											totalDeduction = getScoreDeduction(activity)
													.add(getBonusDeduction(activity));
											if (totalDeduction.compareTo(payableAmount) == -1) {
												if (balanceUsed) {
													setBalanceDeduction(activity, getBalanceAvailable(activity));
													totalDeduction = getScoreDeduction(activity)
															.add(getBonusDeduction(activity))
															.add(getBalanceDeduction(activity));
													if (totalDeduction.compareTo(payableAmount) == 1) {
														BigDecimal decimal = totalDeduction.subtract(payableAmount);
														setBalanceDeduction(activity,
																getBalanceAvailable(activity).subtract(decimal));
														totalDeduction = getScoreDeduction(activity)
																.add(getBonusDeduction(activity))
																.add(getBalanceDeduction(activity));
													}
												}
											} else {
												BigDecimal decimal = totalDeduction.subtract(payableAmount);
												setBonusDeduction(activity,
														getBonusAvailable(activity).subtract(decimal));
												totalDeduction = getBonusDeduction(activity)
														.add(getScoreDeduction(activity));
											}
										} else if (balanceUsed) {
											setBalanceDeduction(activity, getBalanceAvailable(activity));
											totalDeduction = getScoreDeduction(activity)
													.add(getBalanceDeduction(activity));
											if (totalDeduction.compareTo(payableAmount) == 1) {
												BigDecimal decimal = totalDeduction.subtract(payableAmount);
												setBalanceDeduction(activity,
														getBalanceAvailable(activity).subtract(decimal));
												totalDeduction = getBalanceDeduction(activity)
														.add(getScoreDeduction(activity));
											}
										}
									}
								}
							}
							// A positive red packet deduction is shown as "-¥" followed by the
							// amount. Otherwise the hint shows how many red packets can be used.
							// The discount and summary views refresh only after every deduction
							// field has its final value for this tap.
							if (getRedPacketDeduction(activity).compareTo(getZeroAmount(activity)) == 1) {
								getRedPacketHint(activity).setText(
										"-¥" + getRedPacketDeduction(activity));
							} else {
								getRedPacketHint(activity).setText(
										getRedPacketCount(activity)
												+ activity.getResources().getString(
														R.string.number_can_use));
							}
							triggerDiscountUpdate(activity);
							triggerSummaryUpdate(activity);
							return;
						}
						// This point is reached only when a course coupon is selected. Deductions
						// and course coupons exclude each other, and the couponText handler
						// enforces the same rule from the other side.
						String string = activity.getResources().getString(
								R.string.kcq_warning);
						activity.dialogs(2, string);
					}
				});
		bonusToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton compoundButton, boolean z) {
						ActivityEnrollNewActivity activity = ActivityEnrollNewActivity.this;
						if (selectedCourseCoupons.size() == 0) {
							// This handler has the same structure as the score toggle. It acts
							// only when some bonus is available, and bonusUsed decides whether
							// this tap switches bonus on or off.
							if (getBonusAvailable(activity).compareTo(getZeroAmount(activity)) == 1) {
								if (bonusUsed) {
									bonusUsed = false;
									setBonusDeduction(activity, getZeroAmount(activity));
									getBonusToggle(activity).setButtonDrawable(R.drawable.switch2);
									if (getRedPacketDeduction(activity).compareTo(getZeroAmount(activity)) == 1) {
										totalDeduction = getRedPacketDeduction(activity);
										if (totalDeduction.compareTo(payableAmount) == -1) {
											if (scoreUsed) {
												setScoreDeduction(activity, getScoreAvailable(activity));
												totalDeduction = getScoreDeduction(activity)
														.add(getRedPacketDeduction(activity));
												if (totalDeduction.compareTo(payableAmount) == 1) {
													BigDecimal decimal = totalDeduction.subtract(payableAmount);
													setScoreDeduction(activity,
															getScoreAvailable(activity).subtract(decimal));
													totalDeduction = getScoreDeduction(activity)
															.add(getRedPacketDeduction(activity));
													if (balanceUsed) {
														balanceUsed = false;
														setBalanceDeduction(activity, getZeroAmount(activity));
														getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
													}
												} else if (balanceUsed) {
													setBalanceDeduction(activity, getBalanceAvailable(activity));
													totalDeduction = getScoreDeduction(activity)
															.add(getRedPacketDeduction(activity))
															.add(getBalanceDeduction(activity));
													if (totalDeduction.compareTo(payableAmount) == 1) {
														BigDecimal decimal = totalDeduction.subtract(payableAmount);
														setBalanceDeduction(activity,
																getBalanceAvailable(activity).subtract(decimal));
														totalDeduction = getBalanceDeduction(activity)
																.add(getScoreDeduction(activity))
																.add(getRedPacketDeduction(activity));
													}
												}
											} else if (balanceUsed) {
												setBalanceDeduction(activity, getBalanceAvailable(activity));
												totalDeduction = getRedPacketDeduction(activity)
														.add(getBalanceDeduction(activity));
												if (totalDeduction.compareTo(payableAmount) == 1) {
													BigDecimal decimal = totalDeduction.subtract(payableAmount);
													setBalanceDeduction(activity,
															getBalanceAvailable(activity).subtract(decimal));
													totalDeduction = getRedPacketDeduction(activity)
															.add(getBalanceDeduction(activity));
												}
											}
										} else {
											// The red packet alone covers payableAmount, so score
											// and balance are switched off because nothing is left
											// for them. Bonus is already off at this point.
											if (scoreUsed) {
												scoreUsed = false;
												setScoreDeduction(activity, getZeroAmount(activity));
												getScoreToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
											if (balanceUsed) {
												balanceUsed = false;
												setBalanceDeduction(activity, getZeroAmount(activity));
												getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										}
									} else if (scoreUsed) {
										setScoreDeduction(activity, getScoreAvailable(activity));
										totalDeduction = getScoreDeduction(activity);
										if (totalDeduction.compareTo(payableAmount) == 1) {
											BigDecimal decimal = totalDeduction.subtract(payableAmount);
											setScoreDeduction(activity,
													getScoreAvailable(activity).subtract(decimal));
											totalDeduction = getScoreDeduction(activity);
											if (balanceUsed) {
												balanceUsed = false;
												setBalanceDeduction(activity, getZeroAmount(activity));
												getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										} else if (balanceUsed) {
											setBalanceDeduction(activity, getBalanceAvailable(activity));
											totalDeduction = getScoreDeduction(activity)
													.add(getBalanceDeduction(activity));
											if (totalDeduction.compareTo(payableAmount) == 1) {
												BigDecimal decimal = totalDeduction.subtract(payableAmount);
												setBalanceDeduction(activity,
														getBalanceAvailable(activity).subtract(decimal));
												totalDeduction = getBalanceDeduction(activity)
														.add(getScoreDeduction(activity));
											}
										}
									} else if (balanceUsed) {
										setBalanceDeduction(activity, getBalanceAvailable(activity));
										totalDeduction = getBalanceDeduction(activity);
										if (totalDeduction.compareTo(payableAmount) == 1) {
											BigDecimal decimal = totalDeduction.subtract(payableAmount);
											setBalanceDeduction(activity,
													getBalanceAvailable(activity).subtract(decimal));
											totalDeduction = getBalanceDeduction(activity);
										}
									} else {
										totalDeduction = getZeroAmount(activity);
									}
								} else {
									// When bonus is switched on it is applied after the red packet
									// and score, and before balance.
									bonusUsed = true;
									setBonusDeduction(activity, getBonusAvailable(activity));
									getBonusToggle(activity).setButtonDrawable(R.drawable.switch1);
									if (getRedPacketDeduction(activity).compareTo(getZeroAmount(activity)) == 1) {
										totalDeduction = getRedPacketDeduction(activity);
										if (totalDeduction.compareTo(payableAmount) == -1) {
											if (scoreUsed) {
												setScoreDeduction(activity, getScoreAvailable(activity));
												totalDeduction = getScoreDeduction(activity)
														.add(getRedPacketDeduction(activity));
												if (totalDeduction.compareTo(payableAmount) == 1) {
													BigDecimal decimal = totalDeduction.subtract(payableAmount);
													setScoreDeduction(activity,
															getScoreAvailable(activity).subtract(decimal));
													totalDeduction = getScoreDeduction(activity)
															.add(getRedPacketDeduction(activity));
													if (balanceUsed) {
														balanceUsed = false;
														setBalanceDeduction(activity, getZeroAmount(activity));
														getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
													}
												} else {
													// Score fits, so bonus is added at full availability
													// and trimmed if it overshoots. Balance is
													// re-applied only when bonus also fits.
													totalDeduction = getScoreDeduction(activity)
															.add(getRedPacketDeduction(activity))
															.add(getBonusDeduction(activity));
													if (totalDeduction.compareTo(payableAmount) == 1) {
														BigDecimal decimal = totalDeduction.subtract(payableAmount);
														setBonusDeduction(activity,
																getBonusAvailable(activity).subtract(decimal));
														totalDeduction = getBonusDeduction(activity)
																.add(getScoreDeduction(activity))
																.add(getRedPacketDeduction(activity));
													} else if (balanceUsed) {
														setBalanceDeduction(activity, getBalanceAvailable(activity));
														totalDeduction = getScoreDeduction(activity)
																.add(getRedPacketDeduction(activity))
																.add(getBonusDeduction(activity))
																.add(getBalanceDeduction(activity));
														if (totalDeduction.compareTo(payableAmount) == 1) {
															BigDecimal decimal = totalDeduction.subtract(payableAmount);
															setBalanceDeduction(activity,
																	getBalanceAvailable(activity).subtract(decimal));
															totalDeduction = getScoreDeduction(activity)
																	.add(getRedPacketDeduction(activity))
																	.add(getBonusDeduction(activity))
																	.add(getBalanceDeduction(activity));
														}
													}
												}
											} else {
												totalDeduction = getRedPacketDeduction(activity)
														.add(getBonusDeduction(activity));
												if (totalDeduction.compareTo(payableAmount) == 1) {
													BigDecimal decimal = totalDeduction.subtract(payableAmount);
													setBonusDeduction(activity,
															getBonusAvailable(activity).subtract(decimal));
													totalDeduction = getBonusDeduction(activity)
															.add(getRedPacketDeduction(activity));
												} else if (balanceUsed) {
													setBalanceDeduction(activity, getBalanceAvailable(activity));
													totalDeduction = getRedPacketDeduction(activity)
															.add(getBonusDeduction(activity))
															.add(getBalanceDeduction(activity));
													if (totalDeduction.compareTo(payableAmount) == 1) {
														BigDecimal decimal = totalDeduction.subtract(payableAmount);
														setBalanceDeduction(activity,
																getBalanceAvailable(activity).subtract(decimal));
														totalDeduction = getRedPacketDeduction(activity)
																.add(getBonusDeduction(activity))
																.add(getBalanceDeduction(activity));
													}
												}
											}
										} else {
											if (scoreUsed) {
												scoreUsed = false;
												setScoreDeduction(activity, getZeroAmount(activity));
												getScoreToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
											if (balanceUsed) {
												balanceUsed = false;
												setBalanceDeduction(activity, getZeroAmount(activity));
												getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										}
									} else if (scoreUsed) {
										setScoreDeduction(activity, getScoreAvailable(activity));
										totalDeduction = getScoreDeduction(activity);
										if (totalDeduction.compareTo(payableAmount) == 1) {
											BigDecimal decimal = totalDeduction.subtract(payableAmount);
											setScoreDeduction(activity,
													getScoreAvailable(activity).subtract(decimal));
											totalDeduction = getScoreDeduction(activity);
											if (balanceUsed) {
												balanceUsed = false;
												setBalanceDeduction(activity, getZeroAmount(activity));
												getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										} else {
											setBonusDeduction(activity, getBonusAvailable(activity));
											totalDeduction = getScoreDeduction(activity)
													.add(getBonusDeduction(activity));
											if (totalDeduction.compareTo(payableAmount) == 1) {
												BigDecimal decimal = totalDeduction.subtract(payableAmount);
												setBonusDeduction(activity,
														getBonusAvailable(activity).subtract(decimal));
												totalDeduction = getBonusDeduction(activity)
														.add(getScoreDeduction(activity));
												if (balanceUsed) {
													balanceUsed = false;
													setBalanceDeduction(activity, getZeroAmount(activity));
													getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
												}
											} else if (balanceUsed) {
												setBalanceDeduction(activity, getBalanceAvailable(activity));
												totalDeduction = getScoreDeduction(activity)
														.add(getBonusDeduction(activity))
														.add(getBalanceDeduction(activity));
												if (totalDeduction.compareTo(payableAmount) == 1) {
													BigDecimal decimal = totalDeduction.subtract(payableAmount);
													setBalanceDeduction(activity,
															getBalanceAvailable(activity).subtract(decimal));
													totalDeduction = getScoreDeduction(activity)
															.add(getBonusDeduction(activity))
															.add(getBalanceDeduction(activity));
												}
											}
										}
									} else {
										totalDeduction = getBonusDeduction(activity);
										if (totalDeduction.compareTo(payableAmount) == 1) {
											BigDecimal decimal = totalDeduction.subtract(payableAmount);
											setBonusDeduction(activity,
													getBonusAvailable(activity).subtract(decimal));
											totalDeduction = getBonusDeduction(activity);
											if (balanceUsed) {
												balanceUsed = false;
												setBalanceDeduction(activity, getZeroAmount(activity));
												getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										} else if (balanceUsed) {
											setBalanceDeduction(activity, getBalanceAvailable(activity));
											totalDeduction = getBonusDeduction(activity)
													.add(getBalanceDeduction(activity));
											if (totalDeduction.compareTo(payableAmount) == 1) {
												BigDecimal decimal = totalDeduction.subtract(payableAmount);
												setBalanceDeduction(activity,
														getBalanceAvailable(activity).subtract(decimal));
												totalDeduction = getBalanceDeduction(activity)
														.add(getBonusDeduction(activity));
											}
										}
									}
								}
							}
							// The hint and refresh follow the same rules as in the score toggle,
							// after all bonus recalculation is done.
							if (getRedPacketDeduction(activity).compareTo(getZeroAmount(activity)) == 1) {
								getRedPacketHint(activity).setText(
										"-¥" + getRedPacketDeduction(activity));
							} else {
								getRedPacketHint(activity).setText(
										getRedPacketCount(activity)
												+ activity.getResources().getString(
														R.string.number_can_use));
							}
							triggerDiscountUpdate(activity);
							triggerSummaryUpdate(activity);
							return;
						}
						String string = activity.getResources().getString(
								R.string.kcq_warning);
						activity.dialogs(2, string);
					}
				});
		balanceToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton compoundButton, boolean z) {
						ActivityEnrollNewActivity activity = ActivityEnrollNewActivity.this;
						if (selectedCourseCoupons.size() == 0) {
							// This handler has the same structure as the score toggle. It acts
							// only when some balance is available, and balanceUsed decides whether
							// this tap switches balance on or off.
							if (getBalanceAvailable(activity).compareTo(getZeroAmount(activity)) == 1) {
								if (balanceUsed) {
									balanceUsed = false;
									getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
									setBalanceDeduction(activity, getZeroAmount(activity));
									if (getRedPacketDeduction(activity).compareTo(getZeroAmount(activity)) == 1) {
										totalDeduction = getRedPacketDeduction(activity);
										// Switching balance off re-applies score and then bonus on
										// top of the red packet, each at full availability and
										// trimmed on overshoot. This happens only while the red
										// packet alone leaves room.
										if (totalDeduction.compareTo(payableAmount) == -1) {
											if (scoreUsed) {
												setScoreDeduction(activity, getScoreAvailable(activity));
												totalDeduction = getScoreDeduction(activity)
														.add(getRedPacketDeduction(activity));
												if (totalDeduction.compareTo(payableAmount) == 1) {
													BigDecimal decimal = totalDeduction.subtract(payableAmount);
													setScoreDeduction(activity,
															getScoreAvailable(activity).subtract(decimal));
													totalDeduction = getScoreDeduction(activity)
															.add(getRedPacketDeduction(activity));
													if (bonusUsed) {
														bonusUsed = false;
														setBonusDeduction(activity, getZeroAmount(activity));
														getBonusToggle(activity).setButtonDrawable(R.drawable.switch2);
													}
												} else if (bonusUsed) {
													setBonusDeduction(activity, getBonusAvailable(activity));
													totalDeduction = getScoreDeduction(activity)
															.add(getRedPacketDeduction(activity))
															.add(getBonusDeduction(activity));
													if (totalDeduction.compareTo(payableAmount) == 1) {
														BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
														setBonusDeduction(activity,
																activity.sub(getBonusAvailable(activity), decimal));
														totalDeduction = getBonusDeduction(activity)
																.add(getScoreDeduction(activity))
																.add(getRedPacketDeduction(activity));
													}
												}
											} else if (bonusUsed) {
												setBonusDeduction(activity, getBonusAvailable(activity));
												totalDeduction = getRedPacketDeduction(activity)
														.add(getBonusDeduction(activity));
												if (totalDeduction.compareTo(payableAmount) == 1) {
													BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
													setBonusDeduction(activity,
															activity.sub(getBonusAvailable(activity), decimal));
													totalDeduction = activity.add(getBonusDeduction(activity),
															getRedPacketDeduction(activity));
												}
											}
										} else {
											if (scoreUsed) {
												scoreUsed = false;
												setScoreDeduction(activity, getZeroAmount(activity));
												getScoreToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
											if (bonusUsed) {
												bonusUsed = false;
												setBonusDeduction(activity, getZeroAmount(activity));
												getBonusToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										}
									} else if (scoreUsed) {
										setScoreDeduction(activity, getScoreAvailable(activity));
										totalDeduction = getScoreDeduction(activity);
										if (totalDeduction.compareTo(payableAmount) == 1) {
											BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
											setScoreDeduction(activity,
													activity.sub(getScoreAvailable(activity), decimal));
											totalDeduction = getScoreDeduction(activity);
											if (bonusUsed) {
												bonusUsed = false;
												setBonusDeduction(activity, getZeroAmount(activity));
												getBonusToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										} else if (bonusUsed) {
											setBonusDeduction(activity, getBonusAvailable(activity));
											totalDeduction = getScoreDeduction(activity)
													.add(getBonusDeduction(activity));
											if (totalDeduction.compareTo(payableAmount) == 1) {
												BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
												setBonusDeduction(activity,
														activity.sub(getBonusAvailable(activity), decimal));
												totalDeduction = getBonusDeduction(activity)
														.add(getScoreDeduction(activity));
											}
										}
									} else if (bonusUsed) {
										setBonusDeduction(activity, getBonusAvailable(activity));
										totalDeduction = getBonusDeduction(activity);
										if (totalDeduction.compareTo(payableAmount) == 1) {
											BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
											setBonusDeduction(activity,
													activity.sub(getBonusAvailable(activity), decimal));
											totalDeduction = getBonusDeduction(activity);
										}
									} else {
										totalDeduction = getZeroAmount(activity);
									}
								} else if (totalDeduction.compareTo(payableAmount) == -1) {
									balanceUsed = true;
									setBalanceDeduction(activity, getBalanceAvailable(activity));
									getBalanceToggle(activity).setButtonDrawable(R.drawable.switch1);
									if (getRedPacketDeduction(activity).compareTo(getZeroAmount(activity)) == 1) {
										totalDeduction = getRedPacketDeduction(activity);
										// Here the red packet deduction is kept as it is when it
										// alone exceeds payableAmount. Score, bonus and the
										// balance just enabled are all switched off again, and
										// totalDeduction stays equal to the red packet deduction.
										if (totalDeduction.compareTo(payableAmount) == 1) {
											if (scoreUsed) {
												scoreUsed = false;
												setScoreDeduction(activity, getZeroAmount(activity));
												getScoreToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
											if (bonusUsed) {
												bonusUsed = false;
												setBonusDeduction(activity, getZeroAmount(activity));
												getBonusToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
											balanceUsed = false;
											setBalanceDeduction(activity, getZeroAmount(activity));
											getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
										} else if (scoreUsed) {
											setScoreDeduction(activity, getScoreAvailable(activity));
											totalDeduction = activity.add(getScoreDeduction(activity),
													getRedPacketDeduction(activity));
											// Score alone already overshoots once the red packet
											// is counted, so score is trimmed. Bonus and the
											// balance just enabled are then switched off again,
											// because nothing is left for them to cover.
											if (totalDeduction.compareTo(payableAmount) == 1) {
												BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
												setScoreDeduction(activity,
														activity.sub(getScoreAvailable(activity), decimal));
												totalDeduction = activity.add(getScoreDeduction(activity),
														getRedPacketDeduction(activity));
												if (bonusUsed) {
													bonusUsed = false;
													setBonusDeduction(activity, getZeroAmount(activity));
													getBonusToggle(activity).setButtonDrawable(R.drawable.switch2);
												}
												balanceUsed = false;
												setBalanceDeduction(activity, getZeroAmount(activity));
												getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
											} else if (bonusUsed) {
												setBonusDeduction(activity, getBonusAvailable(activity));
												totalDeduction = activity.add(activity.add(getScoreDeduction(activity),
														getRedPacketDeduction(activity)),
														getBonusDeduction(activity));
												if (totalDeduction.compareTo(payableAmount) == 1) {
													BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
													setBonusDeduction(activity,
															activity.sub(getBonusAvailable(activity), decimal));
													totalDeduction = activity.add(getBonusDeduction(activity),
															activity.add(getScoreDeduction(activity),
																	getRedPacketDeduction(activity)));
													balanceUsed = false;
													setBalanceDeduction(activity, getZeroAmount(activity));
													getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
												} else {
													totalDeduction = activity.add(activity.add(activity.add(
															getScoreDeduction(activity),
															getRedPacketDeduction(activity)),
															getBonusDeduction(activity)),
															getBalanceDeduction(activity));
													if (totalDeduction.compareTo(payableAmount) == 1) {
														BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
														setBalanceDeduction(activity,
																activity.sub(getBalanceAvailable(activity), decimal));
														totalDeduction = activity.add(getBalanceDeduction(activity),
																activity.add(activity.add(getScoreDeduction(activity),
																		getRedPacketDeduction(activity)),
																		getBonusDeduction(activity)));
													}
												}
											} else {
												totalDeduction = activity.add(activity.add(getScoreDeduction(activity),
														getRedPacketDeduction(activity)),
														getBalanceDeduction(activity));
												if (totalDeduction.compareTo(payableAmount) == 1) {
													BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
													setBalanceDeduction(activity,
															activity.sub(getBalanceAvailable(activity), decimal));
													totalDeduction = activity.add(getBalanceDeduction(activity),
															activity.add(getScoreDeduction(activity),
																	getRedPacketDeduction(activity)));
												}
											}
										} else if (bonusUsed) {
											setBonusDeduction(activity, getBonusAvailable(activity));
											totalDeduction = getRedPacketDeduction(activity)
													.add(getBonusDeduction(activity));
											if (totalDeduction.compareTo(payableAmount) == 1) {
												BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
												setBonusDeduction(activity,
														activity.sub(getBonusAvailable(activity), decimal));
												totalDeduction = activity.add(getBonusDeduction(activity),
														getRedPacketDeduction(activity));
												balanceUsed = false;
												setBalanceDeduction(activity, getZeroAmount(activity));
												getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
											} else {
												totalDeduction = activity.add(activity.add(getRedPacketDeduction(activity),
														getBonusDeduction(activity)),
														getBalanceDeduction(activity));
												if (totalDeduction.compareTo(payableAmount) == 1) {
													BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
													setBalanceDeduction(activity,
															activity.sub(getBalanceAvailable(activity), decimal));
													totalDeduction = activity.add(getBalanceDeduction(activity),
															activity.add(getRedPacketDeduction(activity),
																	getBonusDeduction(activity)));
												}
											}
										} else {
											totalDeduction = activity.add(getRedPacketDeduction(activity),
													getBalanceDeduction(activity));
											if (totalDeduction.compareTo(payableAmount) == 1) {
												BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
												setBalanceDeduction(activity,
														activity.sub(getBalanceAvailable(activity), decimal));
												totalDeduction = activity.add(getBalanceDeduction(activity),
														getRedPacketDeduction(activity));
											}
										}
									} else if (scoreUsed) {
										setScoreDeduction(activity, getScoreAvailable(activity));
										totalDeduction = getScoreDeduction(activity);
										if (totalDeduction.compareTo(payableAmount) == 1) {
											BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
											setScoreDeduction(activity,
													activity.sub(getScoreAvailable(activity), decimal));
											totalDeduction = getScoreDeduction(activity);
											if (bonusUsed) {
												bonusUsed = false;
												setBonusDeduction(activity, getZeroAmount(activity));
												getBonusToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
											balanceUsed = false;
											setBalanceDeduction(activity, getZeroAmount(activity));
											getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
										} else if (bonusUsed) {
											setBonusDeduction(activity, getBonusAvailable(activity));
											totalDeduction = getScoreDeduction(activity)
													.add(getBonusDeduction(activity));
											if (totalDeduction.compareTo(payableAmount) == 1) {
												BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
												setBonusDeduction(activity,
														activity.sub(getBonusAvailable(activity), decimal));
												totalDeduction = getBonusDeduction(activity)
														.add(getScoreDeduction(activity));
												balanceUsed = false;
												setBalanceDeduction(activity, getZeroAmount(activity));
												getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
											} else {
												totalDeduction = activity.add(activity.add(getScoreDeduction(activity),
														getBonusDeduction(activity)),
														getBalanceDeduction(activity));
												if (totalDeduction.compareTo(payableAmount) == 1) {
													BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
													setBalanceDeduction(activity,
															activity.sub(getBalanceAvailable(activity), decimal));
													totalDeduction = activity.add(getBalanceDeduction(activity),
															activity.add(getScoreDeduction(activity),
																	getBonusDeduction(activity)));
												}
											}
										} else {
											totalDeduction = getScoreDeduction(activity)
													.add(getBalanceDeduction(activity));
											if (totalDeduction.compareTo(payableAmount) == 1) {
												BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
												setBalanceDeduction(activity,
														activity.sub(getBalanceAvailable(activity), decimal));
												totalDeduction = activity.add(getBalanceDeduction(activity),
														getScoreDeduction(activity));
											}
										}
									} else if (bonusUsed) {
										setBonusDeduction(activity, getBonusAvailable(activity));
										totalDeduction = getBonusDeduction(activity);
										if (totalDeduction.compareTo(payableAmount) == 1) {
											BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
											setBonusDeduction(activity,
													activity.sub(getBonusAvailable(activity), decimal));
											totalDeduction = getBonusDeduction(activity);
											balanceUsed = false;
											setBalanceDeduction(activity, getZeroAmount(activity));
											getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
										} else {
											totalDeduction = getBonusDeduction(activity)
													.add(getBalanceDeduction(activity));
											if (totalDeduction.compareTo(payableAmount) == 1) {
												BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
												setBalanceDeduction(activity,
														activity.sub(getBalanceAvailable(activity), decimal));
												totalDeduction = getBalanceDeduction(activity)
														.add(getBonusDeduction(activity));
											}
										}
									} else {
										totalDeduction = getBalanceDeduction(activity);
										if (totalDeduction.compareTo(payableAmount) == 1) {
											BigDecimal decimal = activity.sub(totalDeduction, payableAmount);
											setBalanceDeduction(activity,
													activity.sub(getBalanceAvailable(activity), decimal));
											totalDeduction = getBalanceDeduction(activity);
										}
									}
								} else {
									ToastUtil.show(getContext(activity),
											"当前支付金额已抵扣完，不需要使用余额抵扣");
								}
							}
							// The hint and refresh follow the same rules as in the score toggle,
							// after all balance recalculation is done.
							if (getRedPacketDeduction(activity).compareTo(getZeroAmount(activity)) == 1) {
								getRedPacketHint(activity).setText(
										"-¥" + getRedPacketDeduction(activity));
							} else {
								getRedPacketHint(activity).setText(
										getRedPacketCount(activity)
												+ activity.getResources().getString(
														R.string.number_can_use));
							}
							triggerDiscountUpdate(activity);
							triggerSummaryUpdate(activity);
							return;
						}
						String string = activity.getResources().getString(
								R.string.kcq_warning);
						activity.dialogs(2, string);
					}
				});
		attendOptionOneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityEnrollNewActivity activity = ActivityEnrollNewActivity.this;
				// Option one can be picked only when getAttendModes is "1" or "2". The picked
				// label gets enroll_man, and the other two get enroll_wm.
				if (getAttendModes(activity).equals("1")
						|| getAttendModes(activity).equals("2")) {
					Drawable leftDrawable;
					leftDrawable = activity.getResources().getDrawable(
							R.drawable.enroll_man);
					// setCompoundDrawables draws with the drawable's current bounds, so the bounds
					// are set to its minimum size first. Without them the bounds are empty and the
					// icon does not show.
					leftDrawable.setBounds(0, 0,
							leftDrawable.getMinimumWidth(),
							leftDrawable.getMinimumHeight());
					getFirstLabel(activity).setCompoundDrawables(leftDrawable,
							null, null, null);
					leftDrawable = activity.getResources().getDrawable(
							R.drawable.enroll_wm);
					leftDrawable.setBounds(0, 0,
							leftDrawable.getMinimumWidth(),
							leftDrawable.getMinimumHeight());
					getSecondLabel(activity).setCompoundDrawables(leftDrawable,
							null, null, null);
					leftDrawable = activity.getResources().getDrawable(
							R.drawable.enroll_wm);
					leftDrawable.setBounds(0, 0,
							leftDrawable.getMinimumWidth(),
							leftDrawable.getMinimumHeight());
					getThirdLabel(activity).setCompoundDrawables(leftDrawable,
							null, null, null);
					// The chosen method is stored as the string "1" or "2". Submit treats an empty
					// string as not chosen.
					setAttendMethod(activity, "1");
					// For enroll type 5 the unit price follows the chosen attendance method, and
					// this one uses getFirstMethodPrice.
					if (getEnrollType(activity) == 5) {
						setUnitPrice(activity, getFirstMethodPrice(activity));
					}
				}
				// The summary refreshes on every tap, including taps the current mode does not
				// allow.
				triggerSummaryUpdate(activity);
			}
		});
		attendOptionTwoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityEnrollNewActivity activity = ActivityEnrollNewActivity.this;
				// Option two can be picked only when getAttendModes is "3" or "2". The third label
				// is reset to enroll_wm in both handlers.
				if (getAttendModes(activity).equals("3")
						|| getAttendModes(activity).equals("2")) {
					Drawable leftDrawable;
					leftDrawable = activity.getResources().getDrawable(
							R.drawable.enroll_wm);
					leftDrawable.setBounds(0, 0,
							leftDrawable.getMinimumWidth(),
							leftDrawable.getMinimumHeight());
					getFirstLabel(activity).setCompoundDrawables(leftDrawable,
							null, null, null);
					leftDrawable = activity.getResources().getDrawable(
							R.drawable.enroll_man);
					leftDrawable.setBounds(0, 0,
							leftDrawable.getMinimumWidth(),
							leftDrawable.getMinimumHeight());
					getSecondLabel(activity).setCompoundDrawables(leftDrawable,
							null, null, null);
					leftDrawable = activity.getResources().getDrawable(
							R.drawable.enroll_wm);
					leftDrawable.setBounds(0, 0,
							leftDrawable.getMinimumWidth(),
							leftDrawable.getMinimumHeight());
					getThirdLabel(activity).setCompoundDrawables(leftDrawable,
							null, null, null);
					setAttendMethod(activity, "2");
					// For enroll type 5 this option takes its unit price from
					// getSecondMethodPrice.
					if (getEnrollType(activity) == 5) {
						setUnitPrice(activity, getSecondMethodPrice(activity));
					}
				}
				triggerSummaryUpdate(activity);
			}
		});
	}
}
