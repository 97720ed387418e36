/*
 * Shows e-bill orders as list rows and starts the screens and server lookups that the row buttons
 * trigger. getView inflates a row once, caches its text views in an EbillViewHolder stored as the
 * view's tag, and then binds the order at the given position on every call. The detail button
 * opens the order detail screen directly. The receipt and invoice buttons call loadReceipt and
 * loadInvoice. Each of these sends a GET request keyed by the order's out-trade number and picks
 * the next screen or a toast from the JSON reply.
 */
package order;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.PhoneMasker;
import app.util.UrlBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.order.MyEbillOrderDetaillActivity;
import net.syrivik.mima96.activity.order.V9EbillInvoiceApplyActivity;
import net.syrivik.mima96.activity.order.V9EbillInvoiceDetailActivity;
import net.syrivik.mima96.activity.order.V9EbillPdfViewerActivity;
import net.syrivik.mima96.domain.ebill.EbillInvoice;
import net.syrivik.mima96.domain.ebill.EbillOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists e-bill orders with buttons for the order detail, the receipt and the invoice.
 */
public class EbillOrderAdapter2 extends BaseAdapter {
    public final LayoutInflater inflater;
    /**
     * The constructor replaces this initial list with the caller's list reference, so later
     * changes the caller makes to that list show up after the adapter is notified; a null list
     * makes getCount throw.
     */
    public List<EbillOrder> orders = new ArrayList<>();
    public boolean isLoading = false;
    public boolean isEmpty = false;
    public boolean isRefreshing = false;
    /**
     * Used to inflate rows, read string resources, build intents and show toasts, so it must be
     * able to start activities.
     */
    public Context context;
    public EbillOrderAdapter2(Context context, List<EbillOrder> orders) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable when the list is
        // reordered or items are inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EbillViewHolder holder;
        // A null convertView means a fresh row: inflate it and look up every child view once. A
        // recycled row instead reuses the holder saved in its tag, so findViewById is not repeated
        // while scrolling.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v9_my_order_item_ebill, parent, false);
            holder = new EbillViewHolder();

            holder.outTradeNo = (TextView) convertView.findViewById(R.id.outTradeNo);
            holder.statusName = (TextView) convertView.findViewById(R.id.payStatus);
            holder.stuName = (TextView) convertView.findViewById(R.id.stuName);
            holder.actInfo = (TextView) convertView.findViewById(R.id.actInfo);

            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.balanceAmount = (TextView) convertView.findViewById(R.id.balanceAmount);
            holder.paymentAmount = (TextView) convertView.findViewById(R.id.paymentAmount);
            holder.orderAchievement = (TextView) convertView.findViewById(R.id.orderAchievement);

            holder.createdAt = (TextView) convertView.findViewById(R.id.createdAt);
            holder.source = (TextView) convertView.findViewById(R.id.source);

            holder.detailButton = (TextView) convertView.findViewById(R.id.detail_btn);
            holder.receiptButton = (TextView) convertView.findViewById(R.id.receipt_btn);
            holder.invoiceButton = (TextView) convertView.findViewById(R.id.invoice_btn);
            convertView.setTag(holder);
        } else {
            holder = (EbillViewHolder) convertView.getTag();
        }
        // Every field is rebound on each call because a recycled row still shows the values of
        // whatever order it displayed before.
        EbillOrder order = orders.get(position);
        holder.outTradeNo.setText(order.getOutTradeNo());
        holder.statusName.setText(order.getStatusName());
        // Joins the student name, the phone number as masked by PhoneMasker, and the third student
        // value with "/". With name A, masked phone M and value K, the row reads "A/M/K".
        holder.stuName.setText(order.getStuName() + "/" + PhoneMasker.mask(order.getStuMobilephone()) + "/" + order.getStuMmk());
        holder.actInfo.setText(order.getActInfo());

        // Each money field is the same string resource used as a prefix, followed by the amount's
        // string form. For an amount of 12.50 the text is the prefix immediately followed by
        // "12.50".
        holder.amount.setText(context.getString(R.string.teacher_withdraw_fuhao) + order.getAmount());
        holder.balanceAmount.setText(context.getString(R.string.teacher_withdraw_fuhao) + order.getBalanceAmount());
        holder.paymentAmount.setText(context.getString(R.string.teacher_withdraw_fuhao) + order.getPaymentAmount());
        holder.orderAchievement.setText(context.getString(R.string.teacher_withdraw_fuhao) + order.getOrderAchievement());

        holder.source.setText(order.getSource());
        holder.createdAt.setText(order.getCreatedAt());

        // This replaces the status name set above with the confirm name, then hides the view. As a
        // result, no status text is visible in the row.
        holder.statusName.setText(order.getConfirmName());
        holder.statusName.setVisibility(View.GONE);

        // Listeners are reassigned on every bind so that a recycled row acts on the order it now
        // shows, not on the one it showed before.
        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),MyEbillOrderDetaillActivity.class);
                // The detail screen receives only the out-trade number, under the key "otn".
                intent.putExtra("otn",order.getOutTradeNo());
                getContext().startActivity(intent);
            }
        });

        holder.receiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReceipt(order);
            }
        });

        holder.invoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInvoice(order);
            }
        });

        return convertView;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Fetches the invoice state for one order and routes the user. A code of 0 opens the invoice
     * detail screen. One specific message opens the apply screen. Any other reply shows its
     * message as a toast.
     */
    public void loadInvoice(EbillOrder order){

        Log.i("startInvoice","startInvoice");
        HashMap<String,String> map = new HashMap<>();
        // The out-trade number is appended to the path as is, and UrlBuilder then adds the app's
        // common query parameters.
        String url = "https://api.app.example/apiv3/app/ebill/invoice/deta/"+order.getOutTradeNo();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=",url);

        // The anonymous AuthRequest subclass carries the callbacks. onError handles a failed
        // request with a short toast, and onSuccess receives the response body as a string.
        new  AuthRequest(context,Request.Method.GET,url,"startReceipt",false) {
            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
                Toast.makeText(EbillOrderAdapter2.this.getContext(),EbillOrderAdapter2.this.getContext().getString(R.string.base_mesh_issue),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=",result);

                try {
                    JSONObject resultObject = new JSONObject(result);

                    // getInt throws JSONException when "code" is missing or not numeric, so a
                    // reply without a code ends in the catch below.
                    if(resultObject.getInt("code") == 0){
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Unknown JSON properties are ignored, so extra server fields do not stop
                        // the "data" object from mapping onto EbillInvoice.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);

                        EbillInvoice invoice = objectMapper.readValue(resultObject.getJSONObject("data").toString(), EbillInvoice.class);

                        Intent intent = new Intent(EbillOrderAdapter2.this.getContext(), V9EbillInvoiceDetailActivity.class);

                        // Both the parsed invoice and the order travel as extras, so putExtra must
                        // accept them as Parcelable or Serializable.
                        intent.putExtra("invoice", invoice);
                        intent.putExtra("ebill",order);

                        EbillOrderAdapter2.this.getContext().startActivity(intent);
                    }else if("请先开具电子收据并签名".equals(resultObject.getString("message"))){
                        Toast.makeText(EbillOrderAdapter2.this.getContext(),resultObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }else if("该缴费单电子发票还未申请".equals(resultObject.getString("message"))){
                        Intent intent = new Intent(EbillOrderAdapter2.this.getContext(), V9EbillInvoiceApplyActivity.class);
                        intent.putExtra("ebill",order);
                        EbillOrderAdapter2.this.getContext().startActivity(intent);
                    }else{
                        Toast.makeText(EbillOrderAdapter2.this.getContext(),resultObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Parse and mapping failures are wrapped as unchecked exceptions and propagate
                    // out of onSuccess; no toast is shown for them.
                    throw new RuntimeException(e);
                } catch (JsonMappingException e) {
                    throw new RuntimeException(e);
                } catch (JsonParseException e) {
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Fetches the receipt for one order. On code 0 it opens the PDF viewer with the receipt's PDF
     * address, number and signature flag. Any other code shows the server message as a toast.
     */
    public void loadReceipt(EbillOrder order){

        Log.i("startReceipt","startReceipt");

        HashMap<String,String> map = new HashMap<>();
       // Same URL pattern as the invoice lookup, using the receipt path and the order's out-trade
       // number.
       String url = "https://api.app.example/apiv3/app/ebill/receipt/deta/"+order.getOutTradeNo();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=",url);

        new  AuthRequest(context,Request.Method.GET,url,"startReceipt",false) {
            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
                Toast.makeText(EbillOrderAdapter2.this.getContext(),EbillOrderAdapter2.this.getContext().getString(R.string.base_mesh_issue),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=",result);
                try {
                    JSONObject resultObject = new JSONObject(result);

                    if(resultObject.getInt("code") == 0){
                        JSONObject dataObject  = resultObject.getJSONObject("data");

                        // Each getString or getBoolean throws JSONException when its key is
                        // missing, so all three keys must be present in "data".
                        String receiptNo = dataObject.getString("receiptNo");
                        Boolean isSignature = dataObject.getBoolean("isSignature");
                        String receiptPdf = dataObject.getString("receiptPDF");

                        // Both branches open the same viewer with the same extras and differ only
                        // in the "name" title text. The viewer can tell them apart through the
                        // "isSignature" extra.
                        if(isSignature){
                            Intent intent = new Intent(EbillOrderAdapter2.this.getContext(), V9EbillPdfViewerActivity.class);
                            intent.putExtra("url", receiptPdf);
                            intent.putExtra("name", "电子收据");
                            intent.putExtra("isSignature",isSignature);
                            intent.putExtra("receiptNo",receiptNo);
                            EbillOrderAdapter2.this.getContext().startActivity(intent);
                        }else{
                            Intent intent = new Intent(EbillOrderAdapter2.this.getContext(), V9EbillPdfViewerActivity.class);
                            intent.putExtra("url", receiptPdf);
                            intent.putExtra("name", "电子收据签名");
                            intent.putExtra("isSignature",isSignature);
                            intent.putExtra("receiptNo",receiptNo);
                            EbillOrderAdapter2.this.getContext().startActivity(intent);
                        }
                    }else{
                        Toast.makeText(EbillOrderAdapter2.this.getContext(),resultObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Here, too, a malformed reply leaves onSuccess as an unchecked exception.
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Caches one row's child views so that getView binds data without searching the view tree
     * again.
     */
    public static class EbillViewHolder{
        public TextView outTradeNo;
        public TextView statusName;
        public TextView stuName;
        public TextView actInfo;

        public TextView amount;
        public TextView balanceAmount;
        public TextView paymentAmount;
        public TextView orderAchievement;

        public TextView createdAt;
        public TextView source;

        public TextView detailButton;
        public TextView receiptButton;
        public TextView invoiceButton;
    }
}
