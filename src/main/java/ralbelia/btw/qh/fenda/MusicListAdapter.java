/*
 * Feeds a ListView with one row per MusicData in the shared list: track name, album name and a
 * round album-art thumbnail loaded through Picasso. The row whose position equals
 * MainActivity.play_id gets the black background and a visible PlayingAnimationBar, whose
 * animation follows whether the activity's media player is playing. As a SectionIndexer it offers
 * the 27 characters of mSections as fast-scroll labels. It maps a chosen section to the first row
 * whose name character matches it.
 */
package ralbelia.btw.qh.fenda;

import Utils.PlayingAnimationBar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MusicListAdapter extends BaseAdapter implements SectionIndexer{

    private LayoutInflater inflater;
    private List<MusicData> list;
    private MainActivity mainActivity;
    /**
     * Section index i is the i-th character here, so index 0 is "#" and 1 to 26 are A to Z.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * The context must be a MainActivity, or the cast throws. The list is held by reference, not
     * copied, so changes to it appear after notifyDataSetChanged.
     */
    public MusicListAdapter(Context context, List<MusicData> list){
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        mainActivity = (MainActivity) context;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled. A new row looks up its views once and stores them in a Holder tag,
        // and a reused row reads them back from that tag.
        Holder holder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.music_list_item,null);
            holder = new Holder();
            holder.musicName = (TextView) convertView.findViewById(R.id.tv_musicname);
            holder.circleImageView = (CircleImageView) convertView.findViewById(R.id.image_album);
            holder.musicAlbum = (TextView) convertView.findViewById(R.id.tv_musicalbum);
            holder.playingBar = (PlayingAnimationBar) convertView.findViewById(R.id.music_item_log);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        MusicData md = list.get(position);
        holder.musicName.setText(md.getMusicName());
        holder.musicAlbum.setText(md.getMusicAlbum());

        // Placeholder and error image are the same icon, and the art is cropped to a square with
        // music_album_width on both sides.
        Picasso.with(mainActivity)
                .load(MusicData.getAlbumArtUri(md.getAlbumID()))
                .error(R.drawable.icon_meun)
                .placeholder(R.drawable.icon_meun)
                .centerCrop()
                .resizeDimen(R.dimen.music_album_width,R.dimen.music_album_width)
                .into(holder.circleImageView);

        // Both branches set the background and the bar visibility, because a recycled row may
        // still carry the highlight of the row it showed before.
        if (position == MainActivity.play_id){
            convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.balck));
            holder.playingBar.setVisibility(View.VISIBLE);
            if (mainActivity.mMediaPlayer.isPlaying()){
                holder.playingBar.setPlayAnimation(true);
            }else {
                holder.playingBar.setPlayAnimation(false);
            }
        }else {
            convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.main_bck));
            holder.playingBar.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Searches from the chosen section downward. For section 3 ("C") with no C titles but some
        // B titles, the first B row is returned; with no match at all the result is row 0.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    // Section "#" matches names starting with a digit
                    for (int k = 0; k <= 9; k++) {
                        // Rows are checked in list order, each against all ten digits, so the
                        // earliest row led by a digit wins.
                        MusicData md = (MusicData) getItem(j);
                        if (String.valueOf(md.getNameChar()).equalsIgnoreCase(String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    MusicData md = (MusicData) getItem(j);
                    // Matching ignores case, so a name starting with "c" lands in section C.
                    if (String.valueOf(md.getNameChar()).equalsIgnoreCase(String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    /**
     * Cached view lookups for one row, kept in that row's tag.
     */
    private class Holder {
        private TextView musicName;
        private TextView musicAlbum;
        private CircleImageView circleImageView;
        private PlayingAnimationBar playingBar;
    }
}
