// Stand-in for the JiaoZi video player's fm.jiecao.jcvideoplayer_lib.JCVideoPlayer (jcenter only, not on Maven Central).
// A FrameLayout around the platform VideoView; one player plays at a time.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class JCVideoPlayer extends FrameLayout {

    private static JCVideoPlayer playing;

    protected final VideoView videoView;
    protected String url;
    protected int screen;
    protected Object[] objects;

    public JCVideoPlayer(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** objects: the title and other extras of the video. */
    public void setUp(String url, int screen, Object... objects) {
        this.url = url;
        this.screen = screen;
        this.objects = objects;
    }

    public void startVideo() {
        releaseAllVideos();
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        playing = this;
    }

    public static void releaseAllVideos() {
        if (playing != null) {
            playing.videoView.stopPlayback();
            playing = null;
        }
    }
}
