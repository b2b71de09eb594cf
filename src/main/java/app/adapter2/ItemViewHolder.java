/*
 * Holds a row view plus optional slots that each adapter fills in initViewHolder to suit its
 * layout; slots that a layout lacks stay null. viewType records the type the holder was built for,
 * which getView checks against the position before reusing a tagged holder.
 */
package app.adapter2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public ImageView badgeView;
    public TextView titleText;
    public RecyclerView recyclerView;
    public LinearLayout hotLayout;
    public RelativeLayout imageContainer;
    public ListView listView;
    public TextView subtitleText;
    public FrameLayout titleLayout;
    public ImageView referView;
    public int viewType;
    public ProgressBar progressBar;
    public ImageView coverView;
    public CheckBox checkBox;

    public ItemViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
    }
}
