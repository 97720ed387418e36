/*
 * Builds a four-row family-tree screen from paired lists of relation labels and names, and lets
 * the user replace any shown name by picking one entry from an address-book list in a dialog.
 * onCreate fills the lists and then calls initView, initData and bindEvents in that order, because
 * initData writes into the containers that initView looks up. Tapping an item opens dialog, which
 * shows an AddressBookAdapter over addressBooks. The adapter's click handler and the dialog's
 * confirm handler share selectedBooks, which the shown code keeps at zero or one entry. On
 * confirm, that entry's name is written into the tapped row's names list and initData rebuilds
 * every row.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AddressBook;

public class TagGenogramActivity extends Activity {
    public Context context;
    public AlertDialog dialog;
    public View dialogView;

    /**
     * Relation labels for each generation row, top to bottom. Index i of each list pairs with
     * index i of the matching names list, so each pair must have the same length. If a names list
     * is shorter, initData's get(i) throws IndexOutOfBoundsException.
     */
    public List<String> firstRelations = new ArrayList<String>(), secondRelations = new ArrayList<String>(), thirdRelations = new ArrayList<String>(), fourthRelations = new ArrayList<String>();
    /**
     * Names shown under each relation label. dialog receives one of these lists by reference and
     * overwrites a single position in it when the user confirms.
     */
    public List<String> firstNames = new ArrayList<String>(), secondNames = new ArrayList<String>(), thirdNames = new ArrayList<String>(), fourthNames = new ArrayList<String>();
    /**
     * Address-book entries ticked in the picker. It is cleared each time an item is tapped, before
     * the dialog opens, so a pick made for one item never carries over to another.
     */
    public ArrayList<AddressBook> selectedBooks = new ArrayList<AddressBook>();
    /**
     * Source rows for the picker, taken from the launching intent in onCreate and handed to each
     * new AddressBookAdapter without copying.
     */
    public ArrayList<AddressBook> addressBooks = new ArrayList<AddressBook>();
    /**
     * Adapter of the most recently opened dialog. itemClickListener calls notifyDataSetChanged
     * through this field, so it must point at the adapter currently on screen.
     */
    public AddressBookAdapter adapter;

    public ImageButton backButton, saveButton;
    public LayoutInflater inflater;
    public LinearLayout firstContainer, secondContainer, thirdContainer, fourthContainer, fourthContainerUnused;
    public HorizontalScrollView scrollView;
    public RelativeLayout lessLayout, moreLayout;

    public int viewMode = 0;

    /**
     * Looks up the header buttons, the expand and collapse toggles, the four row containers and
     * the scroll view. It must run after setContentView, or findViewById returns null, and before
     * initData, which calls removeAllViews on these containers.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        saveButton = (ImageButton) findViewById(R.id.save_btn);
        moreLayout = (RelativeLayout) findViewById(R.id.relativeLayout_more);
        lessLayout = (RelativeLayout) findViewById(R.id.relativeLayout_less);

        firstContainer = (LinearLayout) findViewById(R.id.linearLayout);
        secondContainer = (LinearLayout) findViewById(R.id.linearLayout2);
        thirdContainer = (LinearLayout) findViewById(R.id.linearLayout3);

        fourthContainer = (LinearLayout) findViewById(R.id.linearLayout4);

        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
    }

    /**
     * Rebuilds all four rows from scratch. For each row it empties the container, then for each
     * list entry it inflates one tag_genogram_item, sets its label and name, attaches a click
     * handler that opens the picker, and shows or hides the item's eight line views by index.
     * Because each container is cleared first, calling this again (as the dialog's confirm does)
     * replaces the items instead of appending duplicates. A null list skips its row entirely.
     */
    public void initData() {
        if (firstRelations != null) {
            firstContainer.removeAllViews();
            LayoutParams layoutParamsFill = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1.0f);

            LayoutParams layoutParamsWrap = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1.0f);

            for (int i = 0; i < firstRelations.size(); ++i) {
                // Inflating with the parent but attachToRoot false applies the container's layout
                // params. The view is added only by the explicit addView at the end of the loop.
                View layout = LayoutInflater.from(this)
                        .inflate(R.layout.tag_genogram_item, firstContainer,
                                false);

                GenogramItemHolder holder = new GenogramItemHolder();
                holder.categoryText1 = (TextView) layout
                        .findViewById(R.id.fm_category_tv);
                holder.nameText1 = (TextView) layout.findViewById(R.id.name);
                holder.numberText1 = (TextView) layout
                        .findViewById(R.id.number);
                holder.lineView1_1 = layout.findViewById(R.id.line1);
                holder.lineView1_2 = layout.findViewById(R.id.line2);
                holder.lineView1_3 = layout.findViewById(R.id.line3);
                holder.lineView1_4 = layout.findViewById(R.id.line4);
                holder.lineView1_5 = layout.findViewById(R.id.line5);
                holder.lineView1_6 = layout.findViewById(R.id.line6);
                holder.lineView1_7 = layout.findViewById(R.id.line7);
                holder.lineView1_8 = layout.findViewById(R.id.line8);
                holder.detailLayout1 = (LinearLayout) layout.findViewById(R.id.toAlbumDetail);
                layout.setTag(holder);
                if (i % 2 != 0) {
                    holder.lineView1_1.setVisibility(View.INVISIBLE);
                    holder.lineView1_2.setVisibility(View.INVISIBLE);
                    holder.lineView1_3.setVisibility(View.VISIBLE);
                    holder.lineView1_4.setVisibility(View.INVISIBLE);
                    holder.lineView1_5.setVisibility(View.INVISIBLE);
                    holder.lineView1_6.setVisibility(View.INVISIBLE);
                    if (i == 1) {
                        holder.lineView1_7.setVisibility(View.VISIBLE);
                    } else {
                        holder.lineView1_7.setVisibility(View.GONE);
                    }
                    holder.lineView1_8.setVisibility(View.GONE);
                } else {
                    holder.lineView1_1.setVisibility(View.INVISIBLE);
                    holder.lineView1_2.setVisibility(View.INVISIBLE);
                    holder.lineView1_3.setVisibility(View.INVISIBLE);
                    holder.lineView1_4.setVisibility(View.VISIBLE);
                    holder.lineView1_5.setVisibility(View.VISIBLE);
                    holder.lineView1_6.setVisibility(View.INVISIBLE);
                    if (i == 6) {
                        holder.lineView1_7.setVisibility(View.VISIBLE);
                    } else {
                        holder.lineView1_7.setVisibility(View.GONE);
                    }
                    holder.lineView1_8.setVisibility(View.GONE);
                }
                holder.nameText1.setText(firstNames.get(i));
                holder.categoryText1.setText(firstRelations.get(i));
                // Final copy of the loop index for the anonymous listener. It fixes which slot of
                // firstNames the dialog overwrites for this item.
                final int position = i;

                holder.detailLayout1
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Emptying the selection first makes the picker open with nothing
                                // ticked. Confirming without a new pick then leaves this name
                                // unchanged.
                                selectedBooks.clear();
                                dialog(position, firstNames);
                            }
                        });

                firstContainer.addView(layout);

            }

        }
        if (secondRelations != null) {
            secondContainer.removeAllViews();

            int width = firstContainer.getWidth();

            LayoutParams layoutParamsWrap = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1.0f);

            // Second-row items are wired exactly like the top row, but they read secondNames and
            // secondRelations and use their own holder fields.
            for (int i = 0; i < secondRelations.size(); i++) {
                View layout = LayoutInflater.from(this)
                        .inflate(R.layout.tag_genogram_item, secondContainer,
                                false);
                GenogramItemHolder holder = new GenogramItemHolder();
                holder.categoryText2 = (TextView) layout
                        .findViewById(R.id.fm_category_tv);
                holder.nameText2 = (TextView) layout.findViewById(R.id.name);
                holder.numberText2 = (TextView) layout
                        .findViewById(R.id.number);
                holder.lineView2_1 = layout.findViewById(R.id.line1);
                holder.lineView2_2 = layout.findViewById(R.id.line2);
                holder.lineView2_3 = layout.findViewById(R.id.line3);
                holder.lineView2_4 = layout.findViewById(R.id.line4);
                holder.lineView2_5 = layout.findViewById(R.id.line5);
                holder.lineView2_6 = layout.findViewById(R.id.line6);
                holder.lineView2_7 = layout.findViewById(R.id.line7);
                holder.lineView2_8 = layout.findViewById(R.id.line8);
                holder.detailLayout2 = (LinearLayout) layout.findViewById(R.id.toAlbumDetail);
                layout.setTag(holder);
                holder.nameText2.setText(secondNames.get(i));
                holder.categoryText2.setText(secondRelations.get(i));
                final int position = i;

                holder.detailLayout2
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                selectedBooks.clear();
                                dialog(position, secondNames);
                            }
                        });
                if (i < 2) {
                    if (i % 2 != 0) {
                        holder.lineView2_1.setVisibility(View.VISIBLE);
                        holder.lineView2_2.setVisibility(View.VISIBLE);
                        holder.lineView2_3.setVisibility(View.VISIBLE);
                        holder.lineView2_4.setVisibility(View.INVISIBLE);
                        holder.lineView2_5.setVisibility(View.INVISIBLE);
                        holder.lineView2_6.setVisibility(View.INVISIBLE);
                        holder.lineView2_7.setVisibility(View.GONE);
                        holder.lineView2_8.setVisibility(View.GONE);
                    } else {
                        holder.lineView2_1.setVisibility(View.VISIBLE);
                        holder.lineView2_2.setVisibility(View.VISIBLE);
                        holder.lineView2_3.setVisibility(View.INVISIBLE);
                        holder.lineView2_4.setVisibility(View.VISIBLE);
                        holder.lineView2_5.setVisibility(View.VISIBLE);
                        holder.lineView2_6.setVisibility(View.INVISIBLE);
                        holder.lineView2_7.setVisibility(View.GONE);
                        holder.lineView2_8.setVisibility(View.GONE);
                    }
                } else {
                    if (i % 2 != 0) {
                        holder.lineView2_1.setVisibility(View.INVISIBLE);
                        holder.lineView2_2.setVisibility(View.VISIBLE);
                        holder.lineView2_3.setVisibility(View.VISIBLE);
                        holder.lineView2_4.setVisibility(View.INVISIBLE);
                        holder.lineView2_5.setVisibility(View.INVISIBLE);
                        holder.lineView2_6.setVisibility(View.VISIBLE);
                        holder.lineView2_7.setVisibility(View.GONE);
                        holder.lineView2_8.setVisibility(View.GONE);
                    } else {
                        holder.lineView2_1.setVisibility(View.INVISIBLE);
                        holder.lineView2_2.setVisibility(View.VISIBLE);
                        holder.lineView2_3.setVisibility(View.INVISIBLE);
                        holder.lineView2_4.setVisibility(View.VISIBLE);
                        holder.lineView2_5.setVisibility(View.VISIBLE);
                        holder.lineView2_6.setVisibility(View.VISIBLE);
                        holder.lineView2_7.setVisibility(View.GONE);
                        holder.lineView2_8.setVisibility(View.GONE);
                    }
                }

                secondContainer.addView(layout);

            }

        }

        // The third row holds the self and spouse entries. Items are built and wired as in the
        // rows above, with thirdNames as the list the dialog edits.
        if (thirdRelations != null) {
            thirdContainer.removeAllViews();
            LayoutParams layoutParamsFill = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1.0f);
            for (int i = 0; i < thirdRelations.size(); ++i) {
                View layout = LayoutInflater.from(this)
                        .inflate(R.layout.tag_genogram_item, thirdContainer,
                                false);

                GenogramItemHolder holder = new GenogramItemHolder();
                holder.categoryText3 = (TextView) layout
                        .findViewById(R.id.fm_category_tv);
                holder.nameText3 = (TextView) layout.findViewById(R.id.name);
                holder.numberText3 = (TextView) layout
                        .findViewById(R.id.number);
                holder.lineView3_1 = layout.findViewById(R.id.line1);
                holder.lineView3_2 = layout.findViewById(R.id.line2);
                holder.lineView3_3 = layout.findViewById(R.id.line3);
                holder.lineView3_4 = layout.findViewById(R.id.line4);
                holder.lineView3_5 = layout.findViewById(R.id.line5);
                holder.lineView3_6 = layout.findViewById(R.id.line6);
                holder.lineView3_7 = layout.findViewById(R.id.line7);
                holder.lineView3_8 = layout.findViewById(R.id.line8);
                holder.detailLayout3 = (LinearLayout) layout.findViewById(R.id.toAlbumDetail);
                layout.setTag(holder);

                holder.nameText3.setText(thirdNames.get(i));
                holder.categoryText3.setText(thirdRelations.get(i));
                final int position = i;

                holder.detailLayout3
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                selectedBooks.clear();
                                dialog(position, thirdNames);
                            }
                        });

                if (i % 2 != 0) {
                    holder.lineView3_1.setVisibility(View.INVISIBLE);
                    holder.lineView3_2.setVisibility(View.VISIBLE);
                    holder.lineView3_3.setVisibility(View.VISIBLE);
                    holder.lineView3_4.setVisibility(View.INVISIBLE);
                    holder.lineView3_5.setVisibility(View.INVISIBLE);
                    holder.lineView3_6.setVisibility(View.VISIBLE);
                    holder.lineView3_7.setVisibility(View.GONE);
                    holder.lineView3_8.setVisibility(View.GONE);
                } else {
                    holder.lineView3_1.setVisibility(View.VISIBLE);
                    holder.lineView3_2.setVisibility(View.VISIBLE);
                    holder.lineView3_3.setVisibility(View.INVISIBLE);
                    holder.lineView3_4.setVisibility(View.VISIBLE);
                    holder.lineView3_5.setVisibility(View.VISIBLE);
                    holder.lineView3_6.setVisibility(View.INVISIBLE);
                    holder.lineView3_7.setVisibility(View.GONE);
                    holder.lineView3_8.setVisibility(View.GONE);
                }
                thirdContainer.addView(layout);
            }

        }

        // The bottom row lists the children. It is built the same way, and fourthNames is the list
        // the dialog edits.
        if (fourthRelations != null) {
            fourthContainer.removeAllViews();
            LayoutParams layoutParamsFill = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1.0f);

            for (int i = 0; i < fourthRelations.size(); ++i) {

                View layout = LayoutInflater.from(this)
                        .inflate(R.layout.tag_genogram_item, fourthContainer,
                                false);
                GenogramItemHolder holder = new GenogramItemHolder();
                holder.categoryText4 = (TextView) layout
                        .findViewById(R.id.fm_category_tv);
                holder.nameText4 = (TextView) layout.findViewById(R.id.name);
                holder.numberText4 = (TextView) layout
                        .findViewById(R.id.number);
                holder.detailLayout4 = (LinearLayout) layout.findViewById(R.id.toAlbumDetail);
                holder.lineView4_1 = layout.findViewById(R.id.line1);
                holder.lineView4_2 = layout.findViewById(R.id.line2);
                holder.lineView4_3 = layout.findViewById(R.id.line3);
                holder.lineView4_4 = layout.findViewById(R.id.line4);
                holder.lineView4_5 = layout.findViewById(R.id.line5);
                holder.lineView4_6 = layout.findViewById(R.id.line6);
                holder.lineView4_7 = layout.findViewById(R.id.line7);
                holder.lineView4_8 = layout.findViewById(R.id.line8);
                layout.setTag(holder);
                holder.nameText4.setText(fourthNames.get(i));
                holder.categoryText4.setText(fourthRelations.get(i));
                final int position = i;
                holder.detailLayout4
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                selectedBooks.clear();
                                dialog(position, fourthNames);
                            }
                        });

                if (i % 2 != 0) {
                    holder.lineView4_1.setVisibility(View.VISIBLE);
                    holder.lineView4_2.setVisibility(View.VISIBLE);
                    holder.lineView4_3.setVisibility(View.INVISIBLE);
                    holder.lineView4_4.setVisibility(View.INVISIBLE);
                    holder.lineView4_5.setVisibility(View.INVISIBLE);
                    holder.lineView4_6.setVisibility(View.INVISIBLE);
                    holder.lineView4_7.setVisibility(View.GONE);
                    holder.lineView4_8.setVisibility(View.GONE);
                } else {
                    holder.lineView4_1.setVisibility(View.INVISIBLE);
                    holder.lineView4_2.setVisibility(View.VISIBLE);
                    holder.lineView4_3.setVisibility(View.INVISIBLE);
                    holder.lineView4_4.setVisibility(View.INVISIBLE);
                    holder.lineView4_5.setVisibility(View.INVISIBLE);
                    holder.lineView4_6.setVisibility(View.VISIBLE);
                    holder.lineView4_7.setVisibility(View.GONE);
                    holder.lineView4_8.setVisibility(View.GONE);
                }
                fourthContainer.addView(layout);
            }
        }
    }

    /**
     * Wires the header controls. Back closes the activity. The expand and collapse toggles replace
     * each other and show or hide the top row. Both toggles leave the scroll view visible.
     */
    public void bindEvents() {

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Expanding hides this toggle, shows the collapse toggle and makes the top row visible.
        // After either handler runs, exactly one of the pair is visible.
        moreLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                moreLayout.setVisibility(View.GONE);
                lessLayout.setVisibility(View.VISIBLE);
                viewMode = 1;

                scrollView.setVisibility(View.VISIBLE);
                firstContainer.setVisibility(View.VISIBLE);

            }
        });
        // Collapsing uses GONE rather than INVISIBLE for the top row, so the row also gives up its
        // space in the layout.
        lessLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                moreLayout.setVisibility(View.VISIBLE);
                lessLayout.setVisibility(View.GONE);
                viewMode = 1;

                scrollView.setVisibility(View.VISIBLE);
                firstContainer.setVisibility(View.GONE);
            }
        });
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_genogram_activity);
        context = TagGenogramActivity.this;
        inflater = LayoutInflater.from(this);
        // The unchecked raw cast takes whatever list was put under the "list" extra. If the extra
        // is absent this is null, and the picker's adapter reads the field directly when the
        // dialog opens.
        addressBooks = (ArrayList) getIntent().getSerializableExtra("list");

        // Fixed row contents: eight top-row entries, four in the second row, two in the third and
        // three in the bottom row. initData's index checks (i == 6 in the top row, i < 2 in the
        // second) assume these sizes.
        firstRelations.add("爷爷");
        firstRelations.add("奶奶");
        firstRelations.add("外公");
        firstRelations.add("外婆");
        firstRelations.add("爷爷");
        firstRelations.add("奶奶");
        firstRelations.add("外公");
        firstRelations.add("外婆");
        firstNames.add("张三1");
        firstNames.add("张三2");
        firstNames.add("张三3");
        firstNames.add("张三4");
        firstNames.add("张三5");
        firstNames.add("张三6");
        firstNames.add("张三7");
        firstNames.add("张三8");

        secondRelations.add("爸爸");
        secondRelations.add("妈妈");
        secondRelations.add("爸爸");
        secondRelations.add("妈妈");

        secondNames.add("张三1");
        secondNames.add("张三2");
        secondNames.add("张三3");
        secondNames.add("张三4");


        thirdRelations.add("我");
        thirdRelations.add("配偶");

        thirdNames.add("张三1");
        thirdNames.add("张三2");

        fourthRelations.add("子女");
        fourthRelations.add("子女");
        fourthRelations.add("子女");
        fourthNames.add("小名");
        fourthNames.add("小红");
        fourthNames.add("小红");

        // Views must be found before rows are built into them, and listeners are attached last,
        // once all views exist.
        initView();
        initData();
        bindEvents();

    }

    /**
     * Opens the picker for the name at currentPoint in list. list is one of the four names lists,
     * passed by reference, so a confirmed pick changes the row it came from. Confirm writes the
     * picked name and rebuilds every row through initData. Cancel only dismisses, leaving list and
     * the rows untouched.
     */
    public void dialog(int currentPoint, List<String> list) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final int position = currentPoint;
        View view = LayoutInflater.from(context).inflate(R.layout.tag_genogram_dialog, null);
        dialogView = view;
        ListView listView = (ListView) view.findViewById(R.id.listView);
        TextView sureBtn = (TextView) view.findViewById(R.id.sure_btn);
        TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);

        // A fresh adapter is built for every dialog and stored in the field, so the item click
        // handler refreshes this dialog's list and not an earlier one.
        adapter = new AddressBookAdapter(context, addressBooks);
        listView.setAdapter(adapter);
        sureBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (selectedBooks.size() > 0) {
                    // Only the first selected entry is used. With nothing selected, confirm still
                    // rebuilds the rows, and they show the unchanged names.
                    list.set(position, selectedBooks.get(0).name);
                }
                initData();
                dialog.dismiss();

            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        // The dialog field is reassigned on every call. The confirm and cancel handlers read the
        // field when clicked, so they always dismiss the most recently created dialog.
        dialog = builder.create();
        dialog.show();
        dialog.setContentView(view);
    }

    /**
     * Lists address-book entries as buttons with a selection marker. A tap on a row or its name
     * toggles that entry in the activity's selectedBooks, and the list is redrawn to match.
     */
    public class AddressBookAdapter extends BaseAdapter {

        // Toggles the clicked entry; only one entry is selected at a time
        public OnClickListener itemClickListener = new OnClickListener() {
            public void onClick(View v) {

                // The position comes from the tag that getView writes on both the row layout and
                // the name button, so a tap on either resolves to the same book.
                int position = (Integer) v.getTag();

                // Both cases apply the same single-choice toggle, which relies on AddressBook's
                // equals. With [A] selected, tapping A leaves the selection empty, and tapping B
                // clears it and leaves [B].
                switch (v.getId()) {
                    case R.id.relativeLayout:
                        if (selectedBooks.contains(books.get(position))) {
                            int index = selectedBooks.indexOf(books
                                    .get(position));
                            selectedBooks.remove(index);
                        } else {
                            selectedBooks.clear();
                            selectedBooks.add(books.get(position));
                        }
                        // Redrawing re-runs getView for the visible rows, which swaps each row's
                        // marker drawable to match the new selection.
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.name:

                        if (selectedBooks.contains(books.get(position))) {
                            int index = selectedBooks.indexOf(books
                                    .get(position));
                            selectedBooks.remove(index);
                        } else {
                            selectedBooks.clear();
                            selectedBooks.add(books.get(position));
                        }
                        adapter.notifyDataSetChanged();

                        break;
                }

            }
        };

        /**
         * Keeps a reference to the caller's list rather than a copy, so getCount and getView
         * reflect any change made to addressBooks.
         */
        public AddressBookAdapter(Context context, List<AddressBook> books) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.books = books;
        }

        public LayoutInflater inflater;
        public Context context;

        public List<AddressBook> books;

        public int getCount() {
            return books.size();
        }

        public Object getItem(int position) {
            return books.get(position);
        }

        /**
         * The row id is just the position, because the list has no stable key of its own.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern. A new row inflates address_book_phone2 and caches its two
         * views in the tag, while a recycled row reuses them. Tags, listeners, marker and text are
         * all rewritten on every call, so a recycled row acts on its new position rather than its
         * old one.
         */
        public View getView(int position, View view, ViewGroup parent) {
            AddressBookItemHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.address_book_phone2, null);
                holder = new AddressBookItemHolder();
                holder.rootLayout = (RelativeLayout) view
                        .findViewById(R.id.relativeLayout);
                holder.nameButton = (Button) view
                        .findViewById(R.id.name);
                view.setTag(holder);

            } else {
                holder = (AddressBookItemHolder) view.getTag();
            }
            final AddressBook book = books.get(position);

            // The marker shows whether this book is in selectedBooks. setBounds is required
            // because setCompoundDrawables draws using the drawable's existing bounds, which start
            // empty, whereas setCompoundDrawablesWithIntrinsicBounds would size it automatically.
            if (selectedBooks.contains(books.get(position))) {

                Drawable vipDrawable = getResources().getDrawable(
                        R.drawable.choce_press);
                vipDrawable.setBounds(0, 0, vipDrawable.getMinimumWidth(),
                        vipDrawable.getMinimumHeight());
                holder.nameButton
                        .setCompoundDrawables(vipDrawable, null, null, null);
            } else {
                Drawable vipDrawable = getResources().getDrawable(
                        R.drawable.choce_no);
                vipDrawable.setBounds(0, 0, vipDrawable.getMinimumWidth(),
                        vipDrawable.getMinimumHeight());
                holder.nameButton
                        .setCompoundDrawables(vipDrawable, null, null, null);
            }
            // Position tags are refreshed on each bind, because itemClickListener reads them to
            // find the tapped book.
            holder.nameButton.setTag(position);
            holder.rootLayout.setTag(position);
            holder.rootLayout.setOnClickListener(itemClickListener);
            holder.nameButton.setOnClickListener(itemClickListener);
            // String.valueOf turns a null name into the text "null" instead of throwing. trim then
            // drops surrounding whitespace.
            holder.nameButton.setText(
                    String.valueOf(book.name).trim());

            return view;
        }

    }

    /**
     * Caches a picker row's root layout and name button, so recycled rows skip findViewById.
     */
    public static class AddressBookItemHolder {

        public RelativeLayout rootLayout;
        public Button nameButton;
    }

    /**
     * Holds four parallel sets of item views, one set per genogram row. Each inflated item fills
     * only the set for its own row and is stored as that item's tag.
     */
    public static class GenogramItemHolder {
        public TextView categoryText1;
        public TextView nameText1;
        public TextView numberText1;
        public View lineView1_1;
        public View lineView1_2;
        public View lineView1_3;
        public View lineView1_4;
        public View lineView1_5;
        public View lineView1_6;
        public View lineView1_7;
        public View lineView1_8;
        public LinearLayout detailLayout1;

        public TextView categoryText2;
        public TextView nameText2;
        public TextView numberText2;
        public View lineView2_1;
        public View lineView2_2;
        public View lineView2_3;
        public View lineView2_4;
        public View lineView2_5;
        public View lineView2_6;
        public View lineView2_7;
        public View lineView2_8;
        public LinearLayout detailLayout2;

        public TextView categoryText3;
        public TextView nameText3;
        public TextView numberText3;
        public View lineView3_1;
        public View lineView3_2;
        public View lineView3_3;
        public View lineView3_4;
        public View lineView3_5;
        public View lineView3_6;
        public View lineView3_7;
        public View lineView3_8;
        public LinearLayout detailLayout3;

        public TextView categoryText4;
        public TextView numberText4;
        public TextView nameText4;

        public View lineView4_1;
        public View lineView4_2;
        public View lineView4_3;
        public View lineView4_4;
        public View lineView4_5;
        public View lineView4_6;
        public View lineView4_7;
        public View lineView4_8;
        public LinearLayout detailLayout4;

    }
}
