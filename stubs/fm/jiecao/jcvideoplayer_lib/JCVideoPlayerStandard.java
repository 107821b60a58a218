// Stand-in for the JiaoZi video player's fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard (jcenter only, not on Maven Central).
// Adds the thumbnail shown until the video is ready and a back button over the video.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

public class JCVideoPlayerStandard extends JCVideoPlayer {

    public ImageView backButton;
    public ImageView thumbImageView;

    public JCVideoPlayerStandard(Context context) {
        super(context);
        thumbImageView = new ImageView(context);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        addView(backButton, new LayoutParams(size, size, Gravity.TOP | Gravity.START));
        // The thumbnail stays over the video until the video is ready to show.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                thumbImageView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void startVideo() {
        thumbImageView.setVisibility(View.VISIBLE);
        super.startVideo();
    }
}
