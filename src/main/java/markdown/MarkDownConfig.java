/*
 * Holds the rendering values for markdown text and builds one Markwon instance from them on first
 * use. create derives the values from display density, and createRenderConfig turns them into a
 * theme. render uses that cached instance for every TextView passed to it. The values are final,
 * so the cached theme always matches them.
 */
package markdown;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.core.MarkwonTheme;

/**
 * Markdown rendering settings shared by the markdown views: the width the text may take, one
 * pixel (for rules and breaks) and a base size in pixels used for block spacing. The text size
 * itself stays whatever the target TextView has.
 */
public class MarkDownConfig {
    public final Context context;
    public final int width;
    /**
     * The line thickness, at least 1px, used for heading and thematic breaks and, tripled, for the
     * block-quote bar.
     */
    public final int onePx;
    /**
     * The base size for block margins, bullet width and code text size.
     */
    public final int fontPx;
    private Markwon markwon;

    public MarkDownConfig(Context context, int width, int onePx, int fontPx) {
        this.context = context;
        this.width = width;
        this.onePx = onePx;
        this.fontPx = fontPx;
    }

    /**
     * A config for a text view of the given outer width with the given padding on each side; one
     * pixel and the font size follow the display density (1dp, 15dp).
     */
    public static MarkDownConfig create(Context context, int widthPx, int paddingPx) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded and floored at 1, so even a density below 0.5 gives a visible 1px line; a
        // density of 2.75 gives 3.
        int onePx = Math.max(1, Math.round(density));
        int fontPx = Math.round(15 * density);
        // Subtracts the padding from both sides, for example 1080 - 2 * 48 = 984, and clamps at 0
        // when the padding is wider than the view.
        return new MarkDownConfig(context, Math.max(0, widthPx - 2 * paddingPx), onePx, fontPx);
    }

    /**
     * The Markwon instance built from this config; built once and reused.
     */
    public Markwon createRenderConfig() {
        // Built on the first call only; later calls return the same instance.
        if (markwon == null) {
            markwon = Markwon.builder(context)
                    .usePlugin(new AbstractMarkwonPlugin() {
                        @Override
                        public void configureTheme(@NonNull MarkwonTheme.Builder builder) {
                            // With fontPx 41 and onePx 3 this gives a 41px block margin, 13px
                            // bullets, a 9px quote bar and 37px code text (41 * 0.9 = 36.9,
                            // rounded).
                            builder.blockMargin(fontPx)
                                    .bulletWidth(Math.max(1, fontPx / 3))
                                    .headingBreakHeight(onePx)
                                    .thematicBreakHeight(onePx)
                                    .blockQuoteWidth(onePx * 3)
                                    .codeTextSize(Math.round(fontPx * 0.9f));
                        }
                    })
                    .build();
        }
        return markwon;
    }

    public void render(TextView textView, String markdown) {
        // A null view is ignored and nothing is built.
        if (textView == null) {
            return;
        }
        // Null markdown renders as an empty string, which clears the view's text.
        createRenderConfig().setMarkdown(textView, markdown == null ? "" : markdown);
    }
}
