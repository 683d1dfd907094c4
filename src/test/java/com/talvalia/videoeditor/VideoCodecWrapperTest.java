/*
 * Checks that VideoCodecWrapper.wrap keeps the input order and adds the helper text in parentheses
 * only to MPEG-4, since H.264 has no helper text.
 */
package com.talvalia.videoeditor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import protect.videotranscoder.media.VideoCodec;

@RunWith(RobolectricTestRunner.class)
public class VideoCodecWrapperTest {
    @Test
    public void labelsAddHelperTextWhereThereIsOneInInputOrder() {
        String helper = RuntimeEnvironment.getApplication().getString(R.string.mpeg4Helper);
        // Both labels are compared through the list's toString, so the expected text is the whole
        // bracketed list.
        assertEquals("[MPEG-4 (" + helper + "), H.264]", VideoCodecWrapper.wrap(RuntimeEnvironment.getApplication(),
                Arrays.asList(VideoCodec.MPEG4, VideoCodec.H264)).toString());
    }
}
