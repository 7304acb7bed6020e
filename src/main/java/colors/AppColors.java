package colors;

import com.bridevan.football.R;

public final class AppColors {
    public static final int background = R.color.app_background;

    private AppColors() {
    }
}
