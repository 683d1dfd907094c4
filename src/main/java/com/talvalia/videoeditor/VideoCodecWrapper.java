/*
 * Pairs a VideoCodec with optional helper text resolved from resources, and renders as "prettyName
 * (helper)" or just the pretty name. The static wrap method builds one wrapper per codec in input
 * order, loading text only for codecs that have a helperTextId.
 */
package com.talvalia.videoeditor;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import protect.videotranscoder.media.VideoCodec;

public class VideoCodecWrapper {
    final VideoCodec codec;
    final String helperText;

    VideoCodecWrapper(VideoCodec codec, String helperText) {
        this.codec = codec;
        this.helperText = helperText;
    }

    @Override
    public String toString() {
        String str = codec.prettyName;
        // Without helper text the result has no trailing parentheses.
        if (helperText != null)
            return str + " (" + helperText + ")";
        else
            return str;
    }

    static List<VideoCodecWrapper> wrap(Context context, List<VideoCodec> codecs) {
        LinkedList<VideoCodecWrapper> items = new LinkedList<VideoCodecWrapper>();
        for (VideoCodec codec : codecs) {
            String helperText = null;
            // A null id means the codec has no helper text, so the wrapper keeps null and toString
            // drops the suffix.
            if (codec.helperTextId != null) {
                helperText = context.getResources().getString(codec.helperTextId);
            }
            items.addLast(new VideoCodecWrapper(codec, helperText));
        }

        return items;
    }
}
