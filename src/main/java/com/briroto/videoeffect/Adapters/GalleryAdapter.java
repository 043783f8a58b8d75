/*
 * Binds a list of ContentInfo records to gallery rows in an adapter-backed list view. getView
 * inflates cell_gallery only when no recycled row is passed in, and it caches a CellViewHolder in
 * the row's tag, so each row's child views are looked up once. Every call then passes the item and
 * the adapter-wide flag to SetContent. Because all rows share the flag, refreshListWithFlag
 * changes the trailing icon on every visible row at once.
 */
package com.briroto.videoeffect.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.videoeffect.R;
import com.briroto.videoeffect.Utils.ContentInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    List<ContentInfo> m_contentList;
    private Activity mContext;
    int m_nFlag;

    public GalleryAdapter(Activity context, List<ContentInfo> contentList){
        m_contentList = contentList;
        mContext = context;
        m_nFlag = 0;
    }

    /**
     * Keeps the caller's list reference rather than a copy and redraws all rows; getCount reads
     * its size on each pass.
     */
    public void refreshList(List<ContentInfo> contentList){
        m_contentList = contentList;
        notifyDataSetChanged();
    }

    /**
     * Stores the icon mode that SetContent uses for every row; values 0, 1 and 2 pick the next,
     * share and remove drawables.
     */
    public void refreshListWithFlag(int nFlag){
        m_nFlag = nFlag;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return m_contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cell_gallery, parent, false);

            CellViewHolder viewHolder = new CellViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // Fresh and recycled rows both reach this point with a holder in their tag, so a recycled
        // row is simply overwritten with the new item's data.
        CellViewHolder viewHolder = (CellViewHolder) convertView.getTag();

        viewHolder.SetContent(mContext, m_contentList.get(position), m_nFlag);

        return convertView;
    }

    public static class CellViewHolder{
        ImageView iconImage;
        ImageView image;
        TextView m_time;
        TextView m_length;

        public CellViewHolder(View convertView) {
            iconImage = convertView.findViewById(R.id.img_icon);
            image = convertView.findViewById(R.id.imgThumb);
            m_time = convertView.findViewById(R.id.txtDate);
            m_length = convertView.findViewById(R.id.txtLength);
        }

        public void SetContent(Context context, ContentInfo contentInfo, int nFalg){
            m_time.setText(contentInfo.strDate);
            m_length.setText(contentInfo.strDuration);

            // strThumb picks the image: exactly "audio" gives the sound placeholder, and a path to
            // an existing file is loaded by Picasso scaled to fit the view. An empty string or a
            // missing file gives thumb_default.
            if(contentInfo.strThumb.equals("audio")){
                image.setImageResource(R.drawable.thumb_sound);
            }
            else {
                if(!contentInfo.strThumb.equals("")) {
                    File file = new File(contentInfo.strThumb);
                    if(file.exists())
                        Picasso.with(context).load(file).fit().into(image);
                    else
                        image.setImageResource(R.drawable.thumb_default);
                }
                else
                    image.setImageResource(R.drawable.thumb_default);
            }

            // A flag other than 0, 1 or 2 leaves whatever icon a recycled row already had.
            if(nFalg == 0) {
                iconImage.setImageResource(R.drawable.btn_cell_next);
            }
            else if(nFalg == 1) {
                iconImage.setImageResource(R.drawable.btn_gallery_share0);
            }
            else if(nFalg == 2){
                iconImage.setImageResource(R.drawable.btn_gallery_remove0);
            }
        }
    }
}
