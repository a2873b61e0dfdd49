/*
 * RecyclerView adapter with swipe-menu support that lists radio entries as "FM <value> MHZ" rows
 * and highlights one selected row. Tapping a row asks the IRadioManager to select that entry's
 * channel and moves the highlight there. The list is held by reference, so outside changes show up
 * on the next notify.
 */
package ralbelia.btw.qh.fenda;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IRadioManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.text.DecimalFormat;
import java.util.List;

public class RadioListAdapter extends SwipeMenuAdapter<RadioListAdapter.ViewHolder> {
    private List<BluzManagerData.RadioEntry> list;
    private IRadioManager mRadioManager;
    /**
     * Starts at 0, so the first row is highlighted until a selection is made.
     */
    private int currenItem;
    private Context mContext;

    public void setSelectIndex(int positon) {
        this.currenItem = positon;
        notifyDataSetChanged();
    }

    /**
     * Uses the first entry whose channel matches; if none matches, the old index is kept and
     * returned unchanged.
     */
    public int setCurrentSelectIndex(int channel) {
        for (int i = 0; i < list.size(); ++i) {
            BluzManagerData.RadioEntry entry = list.get(i);
            if (entry.channel == channel) {
                this.currenItem = i;
                break;
            }
        }
        return this.currenItem;
    }

    public RadioListAdapter(Context context, List<BluzManagerData.RadioEntry> radioList, IRadioManager mRadioManager) {
        this.list = radioList;
        this.mRadioManager = mRadioManager;
        mContext = context;
    }

    @Override
    public View onCreateContentView(ViewGroup viewGroup, int viewType) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fmlist_item, viewGroup, false);
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        final BluzManagerData.RadioEntry entry = list.get(pos);
        // A null entry gets no text, colour or click listener.
        if (entry != null) {
            // For example, channel 101700 becomes 101.7 and is formatted as "FM  101.7  MHZ"; the
            // pattern always keeps one decimal digit.
            float currChannle = (float) (entry.channel / 1000.0);
            DecimalFormat df = new DecimalFormat("###.0");
            holder.mfm.setText("FM  " + df.format(currChannle) + "  MHZ");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRadioManager.select(entry.channel);
                    // notifyDataSetChanged rebinds every row, which clears the colour on the
                    // previously highlighted row.
                    setSelectIndex(pos);
                }
            });
            if (currenItem == pos) {
                holder.mfm.setTextColor(mContext.getResources().getColor(R.color.start_green));
            } else {
                holder.mfm.setTextColor(mContext.getResources().getColor(R.color.balck));
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mfm;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mfm = (TextView) itemView.findViewById(R.id.fm_name);
        }
    }


}
