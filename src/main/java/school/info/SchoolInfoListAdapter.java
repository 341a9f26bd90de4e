package school.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.evltest.R;

import dataformat.SchoolInfoData;

import java.util.ArrayList;

/**
 * Binds a list of schools to rows that show each school's name and carry its id as the tag of the
 * name view. The list object passed in is kept and read directly, so changes the caller makes to
 * it show on the next refresh.
 */
public class SchoolInfoListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<SchoolInfoData> schoolInfoDatas;
    private Context context;

    public SchoolInfoListAdapter(Context context, ArrayList<SchoolInfoData> school_list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        schoolInfoDatas = school_list;
    }

    @Override
    public int getCount() {
        return schoolInfoDatas.size();
    }

    @Override
    public SchoolInfoData getItem(int position) {
        return schoolInfoDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; clicks read the school id from the view tag and do not use this
        // value.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no view to reuse; a reused row's holder comes
        // back from its tag, and the name and id are set again on every bind.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.student_info_list_item, null);
            viewHolder.school_name = (TextView) view.findViewById(R.id.info);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        SchoolInfoData schoolInfoData = getItem(position);
        if (schoolInfoData != null) {
            // the school id travels as the tag of the name view
            viewHolder.school_name.setTag(schoolInfoData.school_id);
            viewHolder.school_name.setText(schoolInfoData.school_name);
        }

        return view;
    }

    public static void main(String[] args) {

    }

    public class ViewHolder {
        public TextView school_name;
    }
}
