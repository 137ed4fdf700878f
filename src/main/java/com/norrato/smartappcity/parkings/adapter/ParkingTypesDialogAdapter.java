/*
 * Binds each parking type to a checkbox whose checked state mirrors the shared static filter
 * string ParkingsFragment.parking_types. Binding reads that string to decide whether the box is
 * ticked. Toggling the box writes the quoted id into the string or removes it. Because the
 * selection lives in that string and not in the holders, it survives view recycling.
 */
package com.norrato.smartappcity.parkings.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.parkings.fragments.ParkingsFragment;
import com.norrato.smartappcity.parkings.models.ParkingType;

import java.util.ArrayList;
import java.util.Locale;

public class ParkingTypesDialogAdapter extends RecyclerView.Adapter<ParkingTypesDialogAdapter.ViewHolder>  {

    private Context context;
    private int itemLayout;
    ArrayList<ParkingType> parking_types;


    public ParkingTypesDialogAdapter(Context context, int itemLayout, ArrayList<ParkingType> parking_types) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.parking_types = parking_types;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The position indexes straight into the list, so the list must not change size without
        // notifying the adapter.
        final ParkingType parkingType = parking_types.get(position);
        holder.parkingType = parkingType;
        holder.position = position;
        holder.checkbox_type.setButtonDrawable(R.drawable.checkbox_button);
        holder.checkbox_type.setTypeface(MyApplication.font_light);
        holder.checkbox_type.setText(parkingType.name.toUpperCase(Locale.getDefault()));
        holder.checkbox_type.setTag(parkingType.id);
        // Detach the old listener first: a recycled holder still carries the previous one, and
        // setChecked below would otherwise fire it and edit the filter for the earlier item.
        holder.checkbox_type.setOnCheckedChangeListener(null);
        // Matches the id with its quotes, so id 3 is found in '3' but not inside '13'.
        holder.checkbox_type.setChecked(ParkingsFragment.parking_types.contains("\'" + parkingType.id + "\'"));
        holder.checkbox_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (holder.checkbox_type.isChecked()){
                    // Checking appends the quoted id, and adds a separator first when the string
                    // already holds entries.
                    if (!ParkingsFragment.parking_types.equalsIgnoreCase(""))
                        ParkingsFragment.parking_types += ",";
                    ParkingsFragment.parking_types += "'" + holder.parkingType.id + "',";
                }else{
                    // Unchecking strips the quoted id with its trailing comma, then any bare
                    // occurrence left without one, and then collapses a doubled comma that the
                    // removal can leave between neighbours.
                    ParkingsFragment.parking_types = ParkingsFragment.parking_types.replace("'" + holder.parkingType.id + "',","").replace("'" + holder.parkingType.id + "'","").replace(",,",",");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return parking_types.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        int position;
        private ParkingType parkingType;

        CheckBox checkbox_type;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            checkbox_type = (CheckBox) itemView.findViewById(R.id.checkbox_type);
        }

        @Override
        public void onClick(View view) {
        }
    }

}
