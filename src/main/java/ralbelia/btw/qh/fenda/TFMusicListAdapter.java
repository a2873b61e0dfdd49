/*
 * Feeds a ListView with the card's playlist entries, one row per entry showing the title, the
 * artist and a 1-based number. A row's views are looked up once and kept in a Holder stored as the
 * view's tag. The row at position CardMusicFragment.currID - 1 gets the "balck" background and
 * every other row gets main_bck.
 */
package ralbelia.btw.qh.fenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.List;

public class TFMusicListAdapter extends BaseAdapter{

	private Context context;
	private List<BluzManagerData.PListEntry> list;
	public TFMusicListAdapter( Context context,List<BluzManagerData.PListEntry> mPListEntryList) {
		this.context=context;
		this.list=mPListEntryList;
	}
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	/**
	 * Caches the three TextViews of one row, so a recycled row skips findViewById.
	 */
	class Holder{
		private TextView name,author,index;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if(convertView==null){
			holder=new Holder();
			convertView=LayoutInflater.from(context).inflate(R.layout.tfmusic_list_item, null);
			holder.name=(TextView)convertView.findViewById(R.id.music_list_musicName);
			holder.author=(TextView)convertView.findViewById(R.id.music_list_author);
			holder.index=(TextView)convertView.findViewById(R.id.music_list_index);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		
		BluzManagerData.PListEntry mPListEntry= list.get(position);
		holder.name.setText(mPListEntry.name);
		holder.author.setText(mPListEntry.artist);
		holder.index.setText(""+(position+1));
		// currID counts from 1, so currID 1 highlights position 0; the else branch resets recycled
		// rows that were highlighted before.
		if(position==CardMusicFragment.currID-1){
			convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.balck));
		}else{
			convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.main_bck));
		}
		return convertView;
	}

	
	
}
