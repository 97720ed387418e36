/*
 * Shows report orders as rows and sends taps either to a payment screen or to a report viewer.
 * Which viewer opens depends on the order's type and product id. getView fills a new or recycled
 * row through ReportHolder. It picks a one-person or two-person layout by type, and picks the
 * status text and visible button by app membership and the order's payment status. The pay and
 * report listeners are rebuilt on every bind, capture the bound ReportOrder, and read its fields
 * only when tapped. Both the layout rules and the listener rules treat type "1" as one person and
 * any other value, null included, as two.
 */
package order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.AssociateFriendActivity;
import net.syrivik.mima96.activity.AssociateIntimacyActivity;
import net.syrivik.mima96.activity.AssociateJobActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayReportActivity;
import net.syrivik.mima96.activity.report.CountReportChildVipActivity;
import net.syrivik.mima96.activity.report.CountReportQinziVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.domain.ReportOrder;

public class ReportOrderAdapter extends BaseAdapter {
    public Context context;
    public List<ReportOrder> reportOrders = new ArrayList<ReportOrder>();
    public final LayoutInflater inflater;
    public boolean flag2 = false;
    public boolean flag3 = false;
    public boolean flag1 = false;

    /**
     * Holds the caller's list by reference. A null list makes getCount throw, and the caller must
     * notify the adapter after changing the list.
     */
    public ReportOrderAdapter(Context context, List<ReportOrder> orders) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.reportOrders = orders;
    }

    /**
     * Static accessor that both anonymous listeners use, through ReportOrderAdapter.this, to get
     * the context that starts activities.
     */
    public static Context getContext(ReportOrderAdapter adapter) {
        return adapter.context;
    }

    @Override
    public int getCount() {
        return reportOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return reportOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, final ViewGroup viewGroup) {
        ReportHolder holder;
        // Lookups run only for a newly inflated row. A recycled row gets its holder back from the
        // tag, so every visible field must be set again below.
        if (view == null) {
            view = inflater.inflate(R.layout.my_order_item4, viewGroup, false);
            holder = new ReportHolder();
            holder.title = (TextView) view.findViewById(androidx.media.R.id.title);
            holder.payStatus = (TextView) view.findViewById(R.id.payStatus);

            holder.teacher = (TextView) view.findViewById(R.id.teacher);

            holder.price1 = (TextView) view.findViewById(R.id.price1);
            holder.price2 = (TextView) view.findViewById(R.id.price2);

            holder.name1 = (TextView) view.findViewById(R.id.name1);
            holder.name2 = (TextView) view.findViewById(R.id.name2);
            holder.name3 = (TextView) view.findViewById(R.id.name3);

            holder.birthday1 = (TextView) view.findViewById(R.id.birthday1);
            holder.birthday2 = (TextView) view.findViewById(R.id.birthday2);
            holder.birthday3 = (TextView) view.findViewById(R.id.birthday3);

            holder.pay = (TextView) view.findViewById(R.id.pay);
            holder.report = (TextView) view.findViewById(R.id.report);
            holder.linearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
            holder.linearLayout2 = (LinearLayout) view.findViewById(R.id.linearLayout2);
            view.setTag(holder);
        } else {
            holder = (ReportHolder) view.getTag();
        }

        final ReportOrder reportOrder = reportOrders.get(position);
        // The title view shows the order's creation time, not a product title.
        holder.title.setText(reportOrder.getCreatedAt());

        // Type "1" shows linearLayout1 with one name and birthday; any other type shows
        // linearLayout2 with both people. Both visibilities are set on every bind because a
        // recycled row may still show the other layout.
        if ("1".equals(reportOrder.getType())) {
            holder.linearLayout2.setVisibility(View.GONE);
            holder.linearLayout1.setVisibility(View.VISIBLE);
            // Unlike the other adapters, this price uses a literal "¥" prefix rather than a string
            // resource.
            holder.price1.setText("¥" + reportOrder.getAmount());
            holder.name1.setText(reportOrder.getName());
            holder.birthday1.setText(reportOrder.getBirthday());
        } else {
            holder.linearLayout2.setVisibility(View.VISIBLE);
            holder.linearLayout1.setVisibility(View.GONE);
            holder.price2.setText("¥" + reportOrder.getAmount());
            holder.name2.setText(reportOrder.getName());
            holder.name3.setText(reportOrder.getName2());

            holder.birthday2.setText(reportOrder.getBirthday());
            holder.birthday3.setText(reportOrder.getBirthday2());
        }

        // The teacher view shows the product name.
        holder.teacher.setText(reportOrder.getProductName());

        // When the app reports a paid membership, every row reads as paid and offers the report
        // button, whatever the order's own payment status.
        if (CrashApplication.isPaidMember()) {
            holder.payStatus.setText(context.getString(R.string.cp_order_paid));
            holder.pay.setVisibility(View.GONE);
            holder.report.setVisibility(View.VISIBLE);
        } else {
            // A payment status other than "0" or "1" shows no status text and neither button.
            if ("0".equals(reportOrder.getPaymentStatus())) {
                // Status "0" offers the pay button and hides the report button, so a tap can only
                // go to payment.
                holder.payStatus.setText(context.getString(R.string.cp_order_unpaid));
                holder.pay.setVisibility(View.VISIBLE);
                holder.report.setVisibility(View.GONE);
            } else if ("1".equals(reportOrder.getPaymentStatus())) {
                holder.payStatus.setText(context.getString(R.string.cp_order_paid));
                holder.pay.setVisibility(View.GONE);
                holder.report.setVisibility(View.VISIBLE);
            } else {
                holder.payStatus.setText("");
                holder.pay.setVisibility(View.GONE);
                holder.report.setVisibility(View.GONE);
            }
        }

        // Starts PayReportActivity with the data needed to pay for this order. Type "1" sends the
        // first person only, with int type 1. Any other type adds the second name, address book id
        // and birthday, with int type 2. Both paths mark the origin with from "order".
        holder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(reportOrder.getType())) {
                    Intent intent = new Intent(getContext(ReportOrderAdapter.this), PayReportActivity.class);
                    intent.putExtra("name", reportOrder.getName());
                    intent.putExtra("product_id", reportOrder.getProductId());
                    intent.putExtra("addressbook_id", reportOrder.getAddressbookId());
                    intent.putExtra("birthday", reportOrder.getBirthday());
                    intent.putExtra("type", 1);
                    // Concatenating with "" makes the id a String extra, so id 42 arrives as "42"
                    // and must be read as a string.
                    intent.putExtra("orderId", "" + reportOrder.getId());
                    intent.putExtra("from", "order");
                    getContext(ReportOrderAdapter.this).startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(ReportOrderAdapter.this), PayReportActivity.class);
                    intent.putExtra("name", reportOrder.getName());
                    intent.putExtra("name2", reportOrder.getName2());
                    intent.putExtra("product_id", reportOrder.getProductId());
                    intent.putExtra("addressbook_id", reportOrder.getAddressbookId());
                    intent.putExtra("addressbook_id2", reportOrder.getAddressbookId2());
                    intent.putExtra("birthday", reportOrder.getBirthday());
                    intent.putExtra("birthday2", reportOrder.getBirthday2());
                    intent.putExtra("type", 2);
                    intent.putExtra("orderId", "" + reportOrder.getId());
                    intent.putExtra("from", "order");
                    getContext(ReportOrderAdapter.this).startActivity(intent);
                }
            }
        });

        // One-person orders open a viewer only for product 5 or 10. Two-person orders open one for
        // products 6, 7, 8 and 9. Any other product id makes the tap do nothing.
        holder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(reportOrder.getType())) {
                    if (reportOrder.getProductId() == 5) {
                        // The birthday must hold at least three dash-separated integers;
                        // "1990-05-12" gives year 1990, month 5, day 12. Fewer parts throw
                        // ArrayIndexOutOfBoundsException and non-numeric parts throw
                        // NumberFormatException, and nothing in the click handler catches either.
                        String[] dates = reportOrder.getBirthday().split("-");
                        Intent intent = new Intent().setClass(getContext(ReportOrderAdapter.this), V9CountReportVipActivity.class);
                        // For product 5 the date travels in a Bundle, together with control 3 and
                        // from "AddressBook". putExtras copies the bundle's entries into the
                        // intent's extras.
                        Bundle bundle = new Bundle();
                        bundle.putInt("year", Integer.parseInt(dates[0]));
                        bundle.putInt("month", Integer.parseInt(dates[1]));
                        bundle.putInt("day", Integer.parseInt(dates[2]));
                        bundle.putInt("control", 3);
                        bundle.putString("name", reportOrder.getName());
                        bundle.putString("from", "AddressBook");
                        intent.putExtras(bundle);
                        getContext(ReportOrderAdapter.this).startActivity(intent);
                    } else if (reportOrder.getProductId() == 10) {
                        String[] dates = reportOrder.getBirthday().split("-");
                        Intent intent = new Intent().setClass(getContext(ReportOrderAdapter.this), CountReportChildVipActivity.class);
                        // For product 10 the same date parts go straight onto the intent as int
                        // extras.
                        intent.putExtra("year", Integer.parseInt(dates[0]));
                        intent.putExtra("month", Integer.parseInt(dates[1]));
                        intent.putExtra("day", Integer.parseInt(dates[2]));
                        intent.putExtra("name", reportOrder.getName());

                        // Writes the lunar flag explicitly in both cases, so the viewer always
                        // finds is_lunar set.
                        if (reportOrder.getIsLunar()) {
                            intent.putExtra("is_lunar", true);
                        } else {
                            intent.putExtra("is_lunar", false);
                        }

                        // Product 10 always opens with is_save false.
                        intent.putExtra("is_save", false);

                        getContext(ReportOrderAdapter.this).startActivity(intent);
                    }
                } else {
                    // Products 6, 7, 8 and 9 share one set of extras: the two birthdays as "one"
                    // and "two", both address book ids, the product id as the string "type", both
                    // names and the order id. They differ only in the target activity and the
                    // isSave flag.
                    if (reportOrder.getProductId() == 6) {
                        Intent intent = new Intent(getContext(ReportOrderAdapter.this), AssociateFriendActivity.class);
                        intent.putExtra("one", reportOrder.getBirthday());
                        intent.putExtra("two", reportOrder.getBirthday2());
                        intent.putExtra("addressbookId1", reportOrder.getAddressbookId());
                        intent.putExtra("addressbookId2", reportOrder.getAddressbookId2());
                        intent.putExtra("type", "6");
                        intent.putExtra("isSave", true);
                        // vip is false only when the order's payment status is not "1" and the app
                        // reports no paid membership. Either condition alone makes it true.
                        if ("1".equals(reportOrder.getPaymentStatus())) {
                            intent.putExtra("vip", true);            //vip正常查看
                        } else {
                            if (CrashApplication.isPaidMember()) {
                                intent.putExtra("vip", true);            //vip正常查看
                            } else {
                                intent.putExtra("vip", false);                //普通查看
                            }
                        }
                        // The order id is passed as a string, the same way as in the pay listener.
                        intent.putExtra("orderId", "" + reportOrder.getId());
                        intent.putExtra("name1", reportOrder.getName());
                        intent.putExtra("name2", reportOrder.getName2());
                        getContext(ReportOrderAdapter.this).startActivity(intent);
                    } else if (reportOrder.getProductId() == 7) {
                        // Product 7 uses the same extras as product 6 and opens
                        // AssociateIntimacyActivity.
                        Intent intent = new Intent(getContext(ReportOrderAdapter.this), AssociateIntimacyActivity.class);
                        intent.putExtra("one", reportOrder.getBirthday());
                        intent.putExtra("two", reportOrder.getBirthday2());
                        intent.putExtra("addressbookId1", reportOrder.getAddressbookId());
                        intent.putExtra("addressbookId2", reportOrder.getAddressbookId2());
                        intent.putExtra("type", "7");

                        // Same vip rule as product 6: a paid order or a paid membership gives
                        // true.
                        if ("1".equals(reportOrder.getPaymentStatus())) {
                            intent.putExtra("vip", true);            //vip正常查看
                        } else {
                            if (CrashApplication.isPaidMember()) {
                                intent.putExtra("vip", true);            //vip正常查看
                            } else {
                                intent.putExtra("vip", false);                //普通查看
                            }
                        }
                        intent.putExtra("orderId", "" + reportOrder.getId());
                        intent.putExtra("isSave", true);
                        intent.putExtra("name1", reportOrder.getName());
                        intent.putExtra("name2", reportOrder.getName2());
                        getContext(ReportOrderAdapter.this).startActivity(intent);
                    } else if (reportOrder.getProductId() == 8) {
                        // Product 8 uses the same extras as product 6 and opens
                        // AssociateJobActivity.
                        Intent intent = new Intent(getContext(ReportOrderAdapter.this), AssociateJobActivity.class);
                        intent.putExtra("one", reportOrder.getBirthday());
                        intent.putExtra("two", reportOrder.getBirthday2());
                        intent.putExtra("addressbookId1", reportOrder.getAddressbookId());
                        intent.putExtra("addressbookId2", reportOrder.getAddressbookId2());
                        intent.putExtra("type", "8");

                        // Same vip rule again: false only when the order is unpaid and there is no
                        // membership.
                        if ("1".equals(reportOrder.getPaymentStatus())) {
                            intent.putExtra("vip", true);            //vip正常查看
                        } else {
                            if (CrashApplication.isPaidMember()) {
                                intent.putExtra("vip", true);            //vip正常查看
                            } else {
                                intent.putExtra("vip", false);                //普通查看
                            }
                        }
                        intent.putExtra("orderId", "" + reportOrder.getId());
                        intent.putExtra("isSave", true);
                        intent.putExtra("name1", reportOrder.getName());
                        intent.putExtra("name2", reportOrder.getName2());
                        getContext(ReportOrderAdapter.this).startActivity(intent);
                    } else if (reportOrder.getProductId() == 9) {
                        // Product 9 opens CountReportQinziVipActivity with the shared two-person
                        // extras.
                        Intent intent = new Intent(getContext(ReportOrderAdapter.this), CountReportQinziVipActivity.class);
                        intent.putExtra("one", reportOrder.getBirthday());
                        intent.putExtra("two", reportOrder.getBirthday2());
                        intent.putExtra("addressbookId1", reportOrder.getAddressbookId());
                        intent.putExtra("addressbookId2", reportOrder.getAddressbookId2());
                        intent.putExtra("type", "9");
                        if ("1".equals(reportOrder.getPaymentStatus())) {
                            intent.putExtra("vip", true);            //vip正常查看
                        } else {
                            if (CrashApplication.isPaidMember()) {
                                intent.putExtra("vip", true);            //vip正常查看
                            } else {
                                intent.putExtra("vip", false);                //普通查看
                            }
                        }
                        intent.putExtra("orderId", "" + reportOrder.getId());
                        // Product 9 sends isSave false, while products 6, 7 and 8 send true.
                        intent.putExtra("isSave", false);
                        intent.putExtra("name1", reportOrder.getName());
                        intent.putExtra("name2", reportOrder.getName2());
                        getContext(ReportOrderAdapter.this).startActivity(intent);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Caches one row's child views so recycled rows skip findViewById. getView looks up and binds
     * only the title, status, teacher, prices, names, birthdays, the pay and report buttons, and
     * the two layouts.
     */
    public static class ReportHolder {
        public TextView title;
        public TextView payStatus;

        public TextView teacher;
        public ImageView imageView1;
        public ImageView imageView2;

        public TextView price1;
        public TextView price2;

        public TextView name1;
        public TextView name2;
        public TextView name3;

        public TextView birthday1;
        public TextView birthday2;
        public TextView birthday3;

        public TextView text3;
        public TextView text4;
        public TextView text5;
        public TextView text6;
        public TextView text7;
        public TextView text8;
        public TextView text9;
        public TextView text10;
        public TextView text11;
        public TextView text12;
        public TextView text13;
        public TextView text14;
        public TextView text15;
        public TextView text17;
        public TextView text18;
        public TextView report;
        public TextView pay;
        public LinearLayout linearLayout1;
        public LinearLayout linearLayout2;
        public RelativeLayout relativeLayout;
    }
}
