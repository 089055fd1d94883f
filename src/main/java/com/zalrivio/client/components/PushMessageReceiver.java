/*
 * Receives the push client's callbacks. onBind stores the channel id on the application. onMessage
 * parses each message as PushEntity JSON and posts it on the default EventBus as a PushEvent.
 */
package com.zalrivio.client.components;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.model.PushEntity;
import com.zalrivio.client.model.PushEvent;
import com.gardefen.general.utils.GsonUtils;

import de.greenrobot.event.EventBus;
import pushservice.PushClient;

/**
 * 推送接收: keeps the channel id that login sends, and turns each pushed message (the unread
 * counts) into a PushEvent for the badges and the message lists.
 */
public class PushMessageReceiver implements PushClient.Receiver {

    @Override
    public void onBind(String channelId) {
        AppApplication.setChannelId(channelId);
    }

    @Override
    public void onMessage(String message) {
        PushEvent event = new PushEvent();
        // A malformed message makes Gson throw here, and then no event is posted.
        event.mEntity = GsonUtils.deserialiFromJson(message, PushEntity.class);
        EventBus.getDefault().post(event);
    }
}
