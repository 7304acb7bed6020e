package cn.framework.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bridevan.football.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.AppExecutors;
import util.Logger;

/**
 * An ImageView that loads an http(s) image off the main thread. The placeholder shows until the
 * image arrives and stays when loading fails. Corners are clipped when a radius is set.
 */
public class YSNetImageView extends AppCompatImageView {
    private String url;
    private int radius;
    private final boolean[] corners = {true, true, true, true};
    private final Path clip = new Path();

    public YSNetImageView(Context context) {
        super(context);
    }

    public YSNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String url) {
        loadImage(url, R.drawable.ic_placeholder);
    }

    public void loadImage(String url, int placeholder) {
        this.url = url;
        setImageResource(placeholder);
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        AppExecutors.getInstance().networkIO.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                Bitmap bitmap;
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }
                if (bitmap != null) {
                    post(() -> {
                        if (url.equals(this.url)) {
                            setImageBitmap(bitmap);
                        }
                    });
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        });
    }

    public void loadAvatar(String url) {
        loadImage(url, R.drawable.default_avatar);
    }

    public void setImageRoundedPixel(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setRoundedCorners(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        corners[0] = topLeft;
        corners[1] = topRight;
        corners[2] = bottomRight;
        corners[3] = bottomLeft;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            float[] radii = new float[8];
            for (int i = 0; i < 4; i++) {
                radii[2 * i] = radii[2 * i + 1] = corners[i] ? radius : 0;
            }
            clip.reset();
            clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
