package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.NotificationInboxDTO;

/**
 * Inbox list adapter. Every entry must be a NotificationInboxDTO, because getView casts it without
 * checking.
 */
public class NotificationInboxAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<DTO> notificationList;

    public NotificationInboxAdapter(Context context, ArrayList<DTO> notificationList){
        this.context = context;
        this.notificationList = notificationList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View notificationView = convertView;
        if(notificationView == null){
            notificationView = layoutInflater.inflate(R.layout.item_list_notification, null);
        }

        NotificationInboxDTO notificationDTO = (NotificationInboxDTO) notificationList.get(position);
        CustomFontTextView notificationTitle = notificationView.findViewById(R.id.notificationTitle);
        CustomFontTextView notificationDesc = notificationView.findViewById(R.id.notificationDesc);
        AppImageView notificationStatusIcon = notificationView.findViewById(R.id.notificationStatusIcon);
        CustomFontTextView notificationDate = notificationView.findViewById(R.id.notificationDate);
        RelativeLayout notificationDivider = notificationView.findViewById(R.id.notificationDivider);

        // Title and body are only set when non-empty. Otherwise the view keeps whatever text it
        // already holds.
        if(notificationDTO.title != null && notificationDTO.title.length() > 0){
            notificationTitle.setText(notificationDTO.title);
        }
        if(notificationDTO.body != null && notificationDTO.body.length() > 0){
            notificationDesc.setText(notificationDTO.body);
        }

        // The first row has no divider. Every later row shows one above its content.
        if(position == 0){
            notificationDivider.setVisibility(View.GONE);
        }else{
            notificationDivider.setVisibility(View.VISIBLE);
        }


        // Read items use the plain icon and the regular font. Unread items use the unread icon and
        // the medium font. The typeface is loaded from assets on every bind.
        if(notificationDTO.is_read){
            notificationStatusIcon.setImageResource(R.drawable.icon_notification_message);
            notificationTitle.setTypeface(Typeface.createFromAsset(context.getAssets (), "bentonsansregular.otf"));
        }else{
            notificationStatusIcon.setImageResource(R.drawable.icon_notification_message_unread);
            notificationTitle.setTypeface(Typeface.createFromAsset(context.getAssets (), "bentonsansmedium.otf"));
        }

        return notificationView;
    }
}
