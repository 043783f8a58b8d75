/*
 * Binds TemplateInfo records to cell_template rows, showing each template's title, duration and a
 * thumbnail drawable looked up by name. It uses the same row-recycling scheme as the gallery list:
 * a CellTemplateHolder is created once per inflated row and kept in the row's tag, and getView
 * refills it for whichever position the row now shows.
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

import com.briroto.videoeffect.MainActivity;
import com.briroto.videoeffect.R;
import com.briroto.videoeffect.Utils.TemplateInfo;

import java.util.List;

public class TemplateAdapter extends BaseAdapter {
    List<TemplateInfo> m_contentList;
    private Activity mContext;

    public TemplateAdapter(Activity context, List<TemplateInfo> contentList){
        m_contentList = contentList;
        mContext = context;
    }

    /**
     * Swaps in the caller's list reference without copying it and redraws every row.
     */
    public void refreshList(List<TemplateInfo> contentList){
        m_contentList = contentList;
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
            convertView = inflater.inflate(R.layout.cell_template, parent, false);

            CellTemplateHolder viewHolder = new CellTemplateHolder(convertView);
            convertView.setTag(viewHolder);
        }

        CellTemplateHolder viewHolder = (CellTemplateHolder) convertView.getTag();

        viewHolder.SetContent(mContext, m_contentList.get(position), position);

        return convertView;
    }

    public static class CellTemplateHolder{
        ImageView image;
        TextView m_title;
        TextView m_length;

        public CellTemplateHolder(View convertView) {
            image = convertView.findViewById(R.id.imgThumb);
            m_title = convertView.findViewById(R.id.txtTitle);
            m_length = convertView.findViewById(R.id.txtLength);
        }

        public void SetContent(Context context, TemplateInfo contentInfo, int nPos){
            m_title.setText(contentInfo.strTitle);
            m_length.setText(contentInfo.strDuration);
            // strThumb holds a drawable resource name, not a file path. getIdentifier resolves it
            // at run time through the activity held in MainActivity.m_instance, so that field must
            // be set before rows are drawn. For example, a strThumb of "thumb_a" resolves to the
            // id of R.drawable.thumb_a, and a name with no matching drawable yields 0.
            int resourceID = MainActivity.m_instance.getResources().getIdentifier(contentInfo.strThumb, "drawable", MainActivity.m_instance.getPackageName());
            image.setImageResource(resourceID);

        }
    }
}
