package pellevio.montirid;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import java.util.Locale;

import pellevio.montirid.data.LOCALE;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MontirApplication extends Application {

    /**
     * Made in onCreate, on the application context.
     */
    public static DrawableManager drawableManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Fonts are picked per view through the fontPath attribute; there is no default font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setFontAttrId(uk.co.chrisjenx.calligraphy.R.attr.fontPath)
                .build());

        drawableManager = new DrawableManager(this);

        updateLanguage(this);
    }

    /**
     * Applies the stored language to the context's resources. With no language stored, the
     * system language is used.
     */
    public static void updateLanguage(Context context) {
        if (context == null) {
            return;
        }
        applyLocale(context, localeFor(LOCALE.getLanguage(context)));
    }

    /**
     * Stores the language (null means the system language) and applies it at once, to the given
     * context and to the application context.
     */
    public static void updateLanguage(Context context, String language) {
        if (context == null) {
            return;
        }
        LOCALE.setLanguage(context, language);

        Locale locale = localeFor(language);
        applyLocale(context, locale);

        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null && applicationContext.getResources() != context.getResources()) {
            applyLocale(applicationContext, locale);
        }
    }

    private static Locale localeFor(String language) {
        if (language == null || language.isEmpty()) {
            return Resources.getSystem().getConfiguration().locale;
        }
        return new Locale(language);
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Context context, Locale locale) {
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Keeps the drawables already loaded from resources. Each fetch returns a new drawable made
     * from the cached state, so views don't share bounds or tint.
     */
    public static class DrawableManager {
        private final Context context;
        private final LruCache<Integer, Drawable.ConstantState> cache = new LruCache<>(16);

        DrawableManager(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Drawable fetchDrawable(int resId) {
            Drawable.ConstantState state = cache.get(resId);
            if (state == null) {
                Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
                state = drawable.getConstantState();
                if (state == null) {
                    return drawable;
                }
                cache.put(resId, state);
            }
            return state.newDrawable(context.getResources());
        }
    }
}
