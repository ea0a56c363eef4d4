/*
 * Builds one GPS mode entry per position from four parallel string-array resources and supplies
 * those entries to a Spinner. The collapsed view shows each entry's time and method text, and the
 * dropdown list shows its detail text. Each layout is tagged, so a recycled view from the other
 * layout is never reused. findPositionByIndex turns a stored mode index back into a list position
 * so the selection can be restored.
 */
package jp.peltevik.apps.gpsonetime.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.peltevik.apps.gpsonetime.R;
import jp.peltevik.apps.gpsonetime.model.GpsMethodInfo;

/**
 * Spinner用アダプタクラス
 */
public class GpsModeSpinnerAdapter extends BaseAdapter {

    /** コンテキスト */
    private Context context;
    /** アイテムリスト */
    private List<GpsMethodInfo> items = new ArrayList<>();

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public GpsModeSpinnerAdapter (Context context) {
        this.context = context;
        // 各種情報を解析
        String[] strMethodInfoList = context.getResources().getStringArray(R.array.gps_mode_spinner_titles);
        String[] strMethodInfoValue = context.getResources().getStringArray(R.array.gps_mode_spinner_values);
        String[] strMethodInfoDetail = context.getResources().getStringArray(R.array.gps_mode_spinner_details);
        String[] strMethodInfoIndex = context.getResources().getStringArray(R.array.gps_mode_spinner_indexes);
        // 情報を取得
        for (int count = 0; count < strMethodInfoList.length; count++) {
            // The titles array sets the item count, and element i of each of the four arrays forms
            // one entry. The other three arrays therefore need at least as many elements as the
            // titles array, or this loop throws.
            items.add(new GpsMethodInfo(
                    strMethodInfoList[count],
                    strMethodInfoValue[count],
                    strMethodInfoDetail[count],
                    strMethodInfoIndex[count]
            ));
        }
    }

    /**
     * インデックス(GPS取得モード)よりアイテムの位置数値を検索
     * @param index インデックス
     * @return アイテムの位置(0～)
     */
    public int findPositionByIndex(String index) {
        // This is a linear search in which the first entry with an equal index wins.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getGpsMethodIndex().equals(index)) {
                return i;
            }
        }
        // An unknown index falls back to the first entry, so callers can't tell it apart from a
        // real match at position 0.
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, because entries are fixed once built.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Viewの定義
    	TextView gpsTime;
        TextView gpsMethod;

        // Viewの生成
        final String tagNonDropDown = "NON_DROPDOWN";
        // One adapter hands out views from two layouts, so the tag check makes sure a convertView
        // from the dropdown layout is replaced rather than reused here.
        if (convertView == null || !convertView.getTag().toString().equals(tagNonDropDown)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false because the Spinner adds the returned view to the parent
            // itself.
            convertView = inflater.inflate(R.layout.view_toolbar_spinner_item, parent, false);
            convertView.setTag(tagNonDropDown);
        }

        // Viewの取得
        gpsTime = (TextView) convertView.findViewById(R.id.spinner_toolbar_text1);
        gpsMethod = (TextView) convertView.findViewById(R.id.spinner_toolbar_text2);

        // Viewに取得情報を設定
        GpsMethodInfo item = items.get(position);
        if(item != null) {
        	gpsTime.setText(item.getGpsTime());
            gpsMethod.setText(item.getGpsMethod());
        }

        return convertView;
    }

	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Viewの定義
        TextView gpsAllMethod;

        // Viewの生成
        final String tagDropDown = "DROPDOWN";
        // This mirrors getView's tag check, so a collapsed-layout view is never reused for a
        // dropdown row.
        if (convertView == null || !convertView.getTag().toString().equals(tagDropDown)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.view_toolbar_spinner_item_dropdown, parent, false);
            convertView.setTag(tagDropDown);
        }

        // Viewの取得
        gpsAllMethod = (TextView) convertView.findViewById(R.id.spinner_toolbar_dropdown_text);

        // Viewに取得情報を設定
        GpsMethodInfo item = items.get(position);
        if(item != null) {
        	gpsAllMethod.setText(item.getGpsMethodDetail());
        }

        return convertView;
    }

}
