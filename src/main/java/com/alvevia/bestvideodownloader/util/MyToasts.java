/*
 * Each Message constant carries a string resource id. showMessage resolves that id through the
 * given Context and shows the text as a short toast, so callers pass a constant rather than text.
 */
package com.alvevia.bestvideodownloader.util;

import android.content.Context;
import android.widget.Toast;

import com.alvevia.bestvideodownloader.R;

/**
 * The app's short messages, each kept as a string resource.
 */
public class MyToasts {

    public enum Message {
        ENTER_URL(R.string.msg_enter_url),
        FILE_MOVED(R.string.msg_file_moved),
        INTERNET_ERROR(R.string.msg_internet_error),
        NOT_ENOUGH_SPACE(R.string.msg_not_enough_space),
        PERMISSION_DENIED(R.string.msg_permission_denied),
        SELECT_MEDIA_TO_DOWNLOAD(R.string.msg_select_media_to_download),
        VIDEO_IS_DOWNLOADING(R.string.msg_video_is_downloading),
        VIDEO_URL_ERROR(R.string.msg_video_url_error);

        /**
         * showMessage reads this private field directly, which works because the enum is nested
         * inside MyToasts.
         */
        private final int textId;

        Message(int textId) {
            this.textId = textId;
        }
    }

    public static void showMessage(Context context, Message message) {
        Toast.makeText(context, message.textId, Toast.LENGTH_SHORT).show();
    }
}
