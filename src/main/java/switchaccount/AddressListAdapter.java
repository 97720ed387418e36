/*
 * Binds each UserAddress to a v9_my_address_item row: the name and phone as stored, the address
 * parts joined by joinAddress, and the default mark shown only when getIsDefault is TRUE. A tap
 * starts V9MyAddressEditActivity with the address object and its id as extras.
 */
package switchaccount;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.my.V9MyAddressEditActivity;
import net.syrivik.mima96.domain.uc.UserAddress;

/**
 * The user's delivery addresses: receiver, phone, the full address and a mark on the default
 * one. Tapping a row opens it for editing.
 */
public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.AddressViewHolder> {

    public Context context;
    /**
     * Held as given, not copied, so the caller's changes show once the adapter is notified.
     */
    public List<UserAddress> addresses;

    public AddressListAdapter(Context context, List<UserAddress> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; RecyclerView
        // attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_my_address_item, parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        // Final so that the click listener below captures this row's address.
        final UserAddress address = addresses.get(position);
        holder.nameView.setText(address.getReceiverName());
        holder.telView.setText(address.getReceiverTel());
        holder.addressView.setText(joinAddress(address));
        // A null or false flag hides the mark and frees its space.
        holder.defaultView.setVisibility(Boolean.TRUE.equals(address.getIsDefault()) ? View.VISIBLE : View.GONE);
        // A new listener on each bind replaces the one a recycled row kept from its earlier
        // address.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9MyAddressEditActivity.class);
                intent.putExtra("address", address);
                // A null id is sent as 0.
                intent.putExtra("addressId", address.getId() == null ? 0 : address.getId().intValue());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Province, city, district and street, leaving out the parts that are empty.
     */
    public static String joinAddress(UserAddress address) {
        // For example, " A ", null, "" and "B" give "A B": blank or null parts are dropped, and
        // the rest are trimmed and joined by single spaces.
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{address.getDeliveryProvince(), address.getDeliveryCity(),
                address.getDeliveryDistrict(), address.getDeliveryAddress()}) {
            if (part != null && part.trim().length() > 0) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView telView;
        public TextView addressView;
        public TextView defaultView;

        public AddressViewHolder(View itemView) {
            super(itemView);
            // The views are found once per row and reused each time the row is bound again.
            nameView = (TextView) itemView.findViewById(R.id.address_name);
            telView = (TextView) itemView.findViewById(R.id.address_tel);
            addressView = (TextView) itemView.findViewById(R.id.address_detail);
            defaultView = (TextView) itemView.findViewById(R.id.address_default);
        }
    }
}
