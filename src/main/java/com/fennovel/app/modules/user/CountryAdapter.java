/*
 * Shows countries in a RecyclerView, with a checkmark on the selected row and a letter header on
 * each row whose first letter differs from the row above. Selection is kept as a position in
 * mCurrentPosition. A row tap or setPosition(countryId) updates it, reports the country to the
 * listener and rebinds every row. The headers of the selected country's letter group are tinted
 * blue. The owning CountryActivity is kept for scrolling and for colour resources.
 */
package com.fennovel.app.modules.user;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.CountryInfo;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {

    /**
     * Stays null until setData is called; getItemCount then returns 0.
     */
    private List<CountryInfo> mCountryInfoList;

    /**
     * -1 means nothing is selected. The value is a position; setData moves it to the same country
     * in the new list.
     */
    private int mCurrentPosition = -1;
    private OnClickCountryListener mListener;

    /**
     * Used for scrollToPosition and for reading colour resources.
     */
    private CountryActivity mCountryActivity;

    public CountryAdapter(CountryActivity countryActivity) {
        this.mCountryActivity = countryActivity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.country_list, viewGroup, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read at click time rather than bind time, so it stays right
                // after rows are rebound; a tap while it is NO_POSITION (before the layout after
                // a refresh) is ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // The position is stored first, then reported to the listener, and finally every
                // row is rebound.
                mCurrentPosition = holder.getAdapterPosition();
                if(mListener!=null){
                    mListener.onClick(mCountryInfoList.get(mCurrentPosition));
                }

                // A full rebind is needed because the old and new checkmark rows and the header
                // colours of two letter groups can all change at once.
                notifyDataSetChanged();
            }
        });
        return holder;
    }
    /**
     * Ignores a null or blank id, and also does nothing when no list has been set. Every row whose
     * countryId matches is selected, reported, scrolled to and rebound, so if ids repeat, the last
     * match stays selected.
     */
    public void setPosition(String countryId){
        Log.d("jimilog","jimilog setPosition countryId="+countryId);
        if(countryId==null||"".equals(countryId.trim())){
            return;
        }
        if(mCountryInfoList==null){
            return;
        }
        for(int i=0;i<mCountryInfoList.size();i++){
            if(countryId.equals(mCountryInfoList.get(i).countryId)){
                Log.d("jimilog","jimilog setPosition countryId="+i);
                mCurrentPosition = i;
                if(mListener!=null){
                    mListener.onClick(mCountryInfoList.get(mCurrentPosition));
                }
                mCountryActivity.scrollToPosition(i);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // The selected row shows the checkmark; all other rows hide it, since recycled holders may
        // still show it.
        viewHolder.countryName.setText(mCountryInfoList.get(position).nameEn);
        if(position==mCurrentPosition){
            viewHolder.countryChoose.setVisibility(View.VISIBLE);
        }else{
            viewHolder.countryChoose.setVisibility(View.GONE);
        }
        // The first row always shows a header; a later row shows one only when its first letter
        // differs from the previous row's. Example: Chad, Chile, Cuba, Denmark gives headers on
        // Chad ("C") and Denmark ("D"). nameEn must not be empty here.
        if(position==0){
            viewHolder.indexLetter.setVisibility(View.VISIBLE);
            viewHolder.indexLetter.setText(mCountryInfoList.get(position).nameEn.substring(0,1));
        }else if(mCountryInfoList.get(position-1).nameEn.substring(0,1).equals(mCountryInfoList.get(position).nameEn.substring(0,1))){
            viewHolder.indexLetter.setVisibility(View.GONE);
        }else{
            viewHolder.indexLetter.setVisibility(View.VISIBLE);
            viewHolder.indexLetter.setText(mCountryInfoList.get(position).nameEn.substring(0,1));
        }
        // 选中国家所在的字母分组高亮显示
        if(mCurrentPosition>=0&&mCurrentPosition<mCountryInfoList.size()&&mCountryInfoList.get(mCurrentPosition).nameEn.substring(0,1).equals(viewHolder.indexLetter.getText().toString())){
            viewHolder.indexLetter.setTextColor(mCountryActivity.getResources().getColor(R.color.blue_new));
        }else{
            viewHolder.indexLetter.setTextColor(mCountryActivity.getResources().getColor(R.color.common_text_4));
        }
    }


    @Override
    public int getItemCount() {
        if (mCountryInfoList != null) {
            return mCountryInfoList.size();
        }
        return 0;
    }

    /**
     * Only stores the list; the caller must call notifyDataSetChanged afterwards. The selected
     * country stays selected where the new list holds it (by id); else nothing is selected.
     */
    public void setData(List<CountryInfo> countryInfoList) {
        // The selected id is read from the old list before it is replaced. Example: Chile selected
        // at 3, then a search returns only [Chile], so the selection moves to 0; if Chile is
        // missing, the selection becomes -1.
        String selectedId = mCurrentPosition >= 0 ? mCountryInfoList.get(mCurrentPosition).countryId : null;
        mCountryInfoList = countryInfoList;
        mCurrentPosition = -1;
        // The loop condition itself checks for a null id or list, so in either case the selection
        // stays -1.
        for (int i = 0; selectedId != null && countryInfoList != null && i < countryInfoList.size(); i++) {
            if (selectedId.equals(countryInfoList.get(i).countryId)) {
                mCurrentPosition = i;
            }
        }
    }

    /**
     * The three child views are looked up once per holder and reused across bindings.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView countryName;
        ImageView countryChoose;
        TextView indexLetter;

        public ViewHolder(@NonNull View view) {
            super(view);
            countryName = view.findViewById(R.id.country_name);
            countryChoose = view.findViewById(R.id.country_choose);
            indexLetter = view.findViewById(R.id.tv_index);

        }
    }

    /**
     * Receives the country chosen by a row tap or by setPosition.
     */
    public interface OnClickCountryListener {
        void onClick(CountryInfo countryInfo);
    }

    public void setOnClickCountryListener(OnClickCountryListener listener) {
        mListener = listener;
    }
}
