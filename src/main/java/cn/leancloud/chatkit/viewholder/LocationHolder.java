/*
 * Shows a location message as a line of text inside a bubble for its side, and reports taps on it.
 * initView adds the location layout to the base row's content area, and bind sets the text when
 * the message is a location message. A tap posts a LocationClickEvent with the currently bound
 * message on the default EventBus.
 */
package cn.leancloud.chatkit.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leancloud.chatkit.event.LocationClickEvent;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.mivivel.wish.R;

import de.greenrobot.event.EventBus;

public class LocationHolder extends ChatItemHolder {
    protected TextView locationView;

    public LocationHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    public void initView() {
        super.initView();
        contentLayout.addView(View.inflate(getContext(), R.layout.lcim_chat_item_location, null));
        locationView = (TextView) itemView.findViewById(R.id.locationView);
        contentLayout.setBackgroundResource(isLeft ? R.drawable.lcim_chat_item_left_bg : R.drawable.lcim_chat_item_right_bg);
        // The listener reads the message field when tapped, not when attached, so it refers to the
        // latest bound message.
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationClickEvent event = new LocationClickEvent();
                event.message = message;
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public void bind(Object data, int pos) {
        super.bind(data, pos);
        AVIMMessage message = (AVIMMessage) data;
        // For other message types, locationView keeps the text from the previous bind.
        if(message instanceof AVIMLocationMessage){
            AVIMLocationMessage locationMessage = (AVIMLocationMessage) message;
            locationView.setText(locationMessage.getText());
        }
    }

}
