/*
 * Backs a list of health reports with its own copy of the reports passed to addList, binding each
 * report's creation time, blood-pressure string and pulse into a reused row layout. Callers
 * replace the whole contents with addList or empty them with clear, and each call notifies the
 * list view so rows are rebuilt from that copy.
 */
package com.belrevex.bloodpressure.module.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.model.healthreport.HealthReport;
import com.belrevex.bloodpressure.model.report.ReportInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Rows owned by the adapter; addList copies into it rather than keeping the caller's list, so
     * later changes to that list show up only after the next addList.
     */
    private List<HealthReport> hList = new ArrayList<HealthReport>();
    private LayoutInflater mInflater;

    public HistoryAdapter(Context c) {
        context = c;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the contents entirely; a null list leaves the adapter empty, and the list view is
     * notified in both cases.
     */
    public void addList(List<HealthReport> list) {
        hList.clear();
        if (list != null) {
            hList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (hList != null) {
            hList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hList.size();
    }

    @Override
    public Object getItem(int position) {
        return hList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a report across addList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when the list view offers no recycled one; its child views are
        // looked up once and stored as the row's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fragment_history_item, null);
            
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.value1 = (TextView) convertView.findViewById(R.id.textview1);
            viewHolder.value2 = (TextView) convertView.findViewById(R.id.textview2);
            viewHolder.value3 = (TextView) convertView.findViewById(R.id.textview3);
            viewHolder.value4 = (TextView) convertView.findViewById(R.id.textview4);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ReportInfo rInfo = hList.get(position).getReportInfo();
        // The creation time must match the year-month-day hours:minutes:seconds pattern and is
        // shown split into a date cell and an hours:minutes cell; a missing, empty or unparsable
        // value blanks both cells, which also clears text left over from a recycled row.
        if (null != rInfo.getCreateDatetime() && !rInfo.getCreateDatetime().equals("")) {
            try {
                // 日期处理
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = dateFormat.parse(rInfo.getCreateDatetime());
                SimpleDateFormat mdFormat = new SimpleDateFormat("yyyy-MM-dd");
                viewHolder.date.setText(mdFormat.format(date));
                // 时间处理
                SimpleDateFormat hmFormat = new SimpleDateFormat("HH:mm");
                viewHolder.time.setText(hmFormat.format(date));

            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.date.setText("");
                viewHolder.time.setText("");
            }
        } else {
            viewHolder.date.setText("");
            viewHolder.time.setText("");
        }

        String bloodPressure = rInfo.getBloodPressure();
        // The blood-pressure string is split at its first comma: the text after it goes into
        // value2 and the text before it into value3, so "a,b" shows b in value2 and a in value3;
        // without a comma both cells are blanked.
        if (null !=  bloodPressure && !bloodPressure.equals("") && -1 != bloodPressure.indexOf(",")) {
            viewHolder.value2.setText(bloodPressure.substring(bloodPressure.indexOf(",") + 1,
                    bloodPressure.length()));
            viewHolder.value3.setText(bloodPressure.substring(0, bloodPressure.indexOf(",")));
        } else {
            viewHolder.value2.setText("");
            viewHolder.value3.setText("");
        }
        
        // Concatenating with an empty string turns the pulse into text whatever its type.
        viewHolder.value4.setText("" + rInfo.getPulse());
        
        return convertView;
    }

    /**
     * Caches one row's child views so getView can rebind a recycled row without searching its
     * hierarchy again.
     */
    public final class ViewHolder {
        public TextView date;
        public TextView time;
        
        public TextView value1;
        public TextView value2;
        public TextView value3;
        public TextView value4;
        
    }
}
