/*
 * Shows a list of ThematicType entries as cards, each with an uppercased name, an optional
 * description and the number of events in that type. The count comes from the app database at each
 * bind. onBindViewHolder stores the type, position and count on the holder, and the holder's click
 * handler reads those stored values to call ClickSpecialEventFrontListener only for types that
 * have events. Every row uses the single layout passed to the constructor.
 */
package com.norrato.smartappcity.special_events.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.ThematicType;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.special_events.listener.ClickSpecialEventFrontListener;

import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("FieldCanBeLocal")
public class SpecialEventsFrontAdapter extends RecyclerView.Adapter<SpecialEventsFrontAdapter.ViewHolder>
{
    private Context context;

    /**
     * This layout id is inflated for every row; there is one view type.
     */
    private int itemLayout;

    private ArrayList<ThematicType> thematicTypes;

    private ClickSpecialEventFrontListener mListenerClick;

    public SpecialEventsFrontAdapter(Context ctx, int item, ArrayList<ThematicType> thematicTypes, ClickSpecialEventFrontListener mListenerClick)
    {
        context = ctx;
        itemLayout = item;
        this.thematicTypes = thematicTypes;
        this.mListenerClick = mListenerClick;
    }

    @Override
    public SpecialEventsFrontAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);

        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        /* el contenedor */
        private RelativeLayout rl_main;

        /* las etiquetas */
        private TextView tv_etiq_thematic_type_title;

        private TextView tv_etiq_thematic_type_description;

        private TextView tv_num_events;

        private ThematicType thematicType;

        int position;

        /**
         * The count is cached at bind so onClick can refuse empty types without another query. It
         * starts at 0, so a holder that was never bound does not forward clicks.
         */
        int numEvents = 0;

        public ViewHolder(View view)
        {
            super(view);

            // Views are found once per holder, and the fonts and click listener set here persist
            // across rebinds.
            rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
            tv_etiq_thematic_type_title = (TextView) view.findViewById(R.id.tv_etiq_thematic_type_title);
            tv_etiq_thematic_type_description = (TextView) view.findViewById(R.id.tv_etiq_thematic_type_description);
            tv_num_events = (TextView) view.findViewById(R.id.tv_num_events);

            tv_num_events.setTypeface(MyApplication.font_num_light);
            tv_etiq_thematic_type_title.setTypeface(MyApplication.font_regular);
            tv_etiq_thematic_type_description.setTypeface(MyApplication.font_regular);

            rl_main.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            int id = view.getId();

            switch (id)
            {
                case R.id.rl_main:
                    // Clicks are dropped when no listener was given or the bound type has no
                    // events, e.g. a count of 0 leaves the card inert.
                    if(mListenerClick != null && numEvents > 0)
                    {
                        mListenerClick.clickThematicType(thematicType, position);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i)
    {
        ThematicType thematicType = thematicTypes.get(i);
        viewHolder.thematicType = thematicType;
        viewHolder.position = i;

        if (thematicType != null)
        {
            // The name is uppercased with the device locale, e.g. parks becomes PARKS.
            viewHolder.tv_etiq_thematic_type_title.setText(thematicType.name.toUpperCase(Locale.getDefault()));

            // Description visibility is reset on each bind because holders are reused; an empty or
            // null description hides the label.
            if(!TextUtils.isEmpty(thematicType.description))
            {
                viewHolder.tv_etiq_thematic_type_description.setVisibility(View.VISIBLE);
                viewHolder.tv_etiq_thematic_type_description.setText(thematicType.description);
            }
            else
            {
                viewHolder.tv_etiq_thematic_type_description.setVisibility(View.GONE);
            }

            /* sacar el número de eventos, que haya dentro */
            int numEvents = viewHolder.numEvents = MyApplication.db.getNumEventsByThematicTypeIdCount(thematicType.id);

            // The count comes from one database query per bind and is also cached on the holder
            // for onClick; the label shows it as plain digits.
            viewHolder.tv_num_events.setText(String.valueOf(numEvents));
        }
    }

    @Override
    public int getItemCount()
    {
        return thematicTypes.size();
    }
}
