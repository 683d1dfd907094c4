package protect.videotranscoder.media;

import com.talvalia.videoeditor.R;

/**
 * Video codecs offered for encoding, with a display name and an optional helper string resource.
 */
public enum VideoCodec {
    H264("H.264", null),
    MPEG4("MPEG-4", R.string.mpeg4Helper);

    public final String prettyName;
    public final Integer helperTextId;

    VideoCodec(String prettyName, Integer helperTextId) {
        this.prettyName = prettyName;
        this.helperTextId = helperTextId;
    }
}
