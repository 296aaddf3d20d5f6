/*
 * Checks that the app's resources compile to the ids that the source R.java lists and that values
 * resolve as screens read them. The checks cover formatted strings, array lengths, colors, color
 * states, dimensions, fonts, drawables, the preference keys in the settings XML, whether each
 * theme has a window action bar, and dark-mode contrast. The tests share one application context
 * and hold no state between them. The dark-mode test runs under the night qualifier, so its colors
 * and booleans come from the night resources.
 */
package com.tordaro.SmartFileManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The resources link, keep the ids the given R.java lists, and resolve as the code reads them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Robolectric's application, so resource lookups go through the app's merged, compiled
     * resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void givenIdsKeepTheirValues() throws Exception {
        // a few of each type, with the numbers the given R.java holds
        assertEquals(2130771996, R.anim.enter);
        // Each constant is read from the compiled R class, so a resource that was renamed, removed
        // or renumbered fails here.
        assertEquals(2130903048, R.array.text_sort_kind_full_view);
        assertEquals(2130969504, R.attr.maxFontSize);
        // A styleable is an int array of its attribute ids; this one has exactly one entry, the
        // maxFontSize attr asserted above.
        assertArrayEquals(new int[] {2130969504}, R.styleable.FontFitTextView);
        assertEquals(2131034119, R.bool.is_light_status_bar);
        assertEquals(2131099831, R.color.colorPrimary);
        // Hex and decimal literals are the same kind of int; both forms appear because the source
        // file uses both.
        assertEquals(0x7f0605c4, R.color.text_primary);
        assertEquals(0x7f07011f, R.dimen.list_font_size_03);
        assertEquals(2131231280, R.drawable.ic_folder);
        assertEquals(0x7f0a0250, R.id.frame_container);
        assertEquals(2131296258, R.font.roboto_bold);
        assertEquals(2131952976, R.string.text_selected_count_fmt);
        assertEquals(2132017164, R.style.AppTheme);
        assertEquals(2132017170, R.style.AppTheme_Viewer);
        assertEquals(2132148224, R.xml.app_settings);

        // and every other name the generated R shares with the given one
        Pattern type = Pattern.compile("public static final class (\\w+)");
        // Matches lines such as "public static int maxFontSize = 2130969504;", capturing the field
        // name and its decimal or 0x-prefixed value.
        Pattern field = Pattern.compile("public static int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");
        // The most recent class name seen, such as "color"; fields met before any class line are
        // skipped.
        String t = null;
        int checked = 0;
        for (String line : Files.readAllLines(Paths.get("src/main/java/com/tordaro/SmartFileManager/R.java"))) {
            Matcher m = type.matcher(line);
            // A class line only switches the current type; it holds no field, so the loop moves
            // on.
            if (m.find()) { t = m.group(1); continue; }
            m = field.matcher(line);
            if (t == null || !m.find()) continue;
            Field f;
            try {
                // Nested classes compile to names like R$color, so the lookup joins the simple
                // name with a dollar sign.
                f = Class.forName("com.tordaro.SmartFileManager.R$" + t).getField(m.group(1));
            } catch (NoSuchFieldException e) {
                // A name the compiled R class lacks is skipped, not failed; only ids present on
                // both sides are compared.
                continue; // written by another part (layouts' xml files)
            }
            // Long.decode accepts both "0x7f0605c4" and plain decimal and cannot overflow on hex
            // above Integer.MAX_VALUE; intValue then keeps the low 32 bits. The message names the
            // field, e.g. "color.text_primary".
            assertEquals(t + "." + m.group(1), Long.decode(m.group(2)).intValue(), f.getInt(null));
            checked++;
        }
        // A floor on the count catches a parse that silently matched almost nothing, which would
        // otherwise pass with no failed assertion.
        assertTrue("checked " + checked, checked > 2200);
    }

    @Test
    public void valuesResolveAsTheCodeReadsThem() throws Exception {
        // The format string takes the count as its argument, so 3 yields "3 selected".
        assertEquals("3 selected", context.getString(R.string.text_selected_count_fmt, 3));
        // Takes a count then a preformatted size string, in that order.
        assertEquals("2 selected (1 MB)", context.getString(R.string.text_selected_count_with_size_fmt, 2, "1 MB"));
        // the code prefixes a count to these
        assertEquals("4 items deleted permanently", 4 + context.getString(R.string.text_trash_emptied));

        // entries in the order the code's switches expect
        assertArrayEquals(new String[] {"system", "light", "dark"},
                context.getResources().getStringArray(R.array.text_theme_mode_value));
        // Fixed lengths: a screen that indexes these arrays by position breaks if an entry is
        // added or dropped.
        assertEquals(11, context.getResources().getStringArray(R.array.text_type_filter_options).length);
        assertEquals(11, context.getResources().getStringArray(R.array.text_date_filter_options).length);
        assertEquals(4, context.getResources().getStringArray(R.array.text_sort_kind_full_view).length);
        assertEquals(10, context.getResources().getStringArray(R.array.text_nav_drawer_items).length);

        assertEquals(Color.parseColor("#1976D2"), ContextCompat.getColor(context, R.color.colorPrimary));
        ColorStateList buttonText = ContextCompat.getColorStateList(context, R.color.btn_std_primary_text_color);
        // The state set with state_enabled is compared against one without it; the test needs the
        // enabled and disabled text colors to differ.
        assertNotEquals(buttonText.getColorForState(new int[] {android.R.attr.state_enabled}, 0),
                buttonText.getColorForState(new int[] {-android.R.attr.state_enabled}, 0));

        // Only the order is checked: size 05 must be larger than size 01.
        assertTrue(context.getResources().getDimension(R.dimen.list_font_size_05)
                > context.getResources().getDimension(R.dimen.list_font_size_01));
        assertTrue(context.getResources().getBoolean(R.bool.is_light_status_bar));
        // A font resource that fails to load gives null here.
        assertNotNull(ResourcesCompat.getFont(context, R.font.app_main_font_01));
    }

    @Test
    public void drawablesLoad() {
        // The cast fails with ClassCastException if ic_folder stops being a bitmap.
        BitmapDrawable icon = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.ic_folder);
        assertTrue(icon.getIntrinsicWidth() > 0);
        // a button's pressed and disabled states look different
        StateListDrawable button = (StateListDrawable) ContextCompat.getDrawable(context, R.drawable.btn_std_primary);
        // Three entries in the state list, so one state each for pressed, disabled and the
        // default.
        assertEquals(3, button.getStateCount());
        // the favorites widget decodes this one into a bitmap
        assertNotNull(BitmapFactory.decodeResource(context.getResources(), R.drawable.folder01_55));
    }

    @Test
    public void settingsScreenHoldsTheKeysTheCodeReads() throws Exception {
        Set<String> keys = new HashSet<>();
        XmlResourceParser parser = context.getResources().getXml(R.xml.app_settings);
        // Walks every parse event to the end of the document, so keys on nested elements are
        // collected too.
        for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e != XmlPullParser.START_TAG) continue;
            // Reads the key attribute in the Android resource namespace; elements without it
            // return null and are skipped.
            String key = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "key");
            if (key != null) keys.add(key);
        }
        for (String key : new String[] {"PREFERENCE_THEME_MODE", "PREFERENCE_SORT_KIND", "PREFERENCE_SORT_TYPE",
                "PREFERENCE_HIDDEN_VIEW", "PREFERENCE_CONFIRM_DELETE", "PREFERENCE_STATUSBAR_INTEGRATION",
                "PREFERENCE_TYPEFACE", "PREFERENCE_FONTSIZE_OUTPUT", "PREFERENCE_TEXTSTYLE", "PREFERENCE_TOAST",
                "PREFERENCE_CLEAR_CACHE", "PREFERENCE_RESTORE_DEFAULTS"}) {
            // The key string is the assertion message, so a failure names the missing key.
            assertTrue(key, keys.contains(key));
        }
    }

    @Test
    public void themesApply() {
        // MainActivity puts its own Toolbar in as the action bar: the app theme must have none
        AppCompatActivity withAppTheme = Robolectric.buildActivity(ThemedActivity.class).create().get();
        // A null support action bar shows the theme supplies no window action bar;
        // setSupportActionBar would otherwise throw, since AppCompat refuses a Toolbar when the
        // window decor already has one.
        assertNull(withAppTheme.getSupportActionBar());
        withAppTheme.setSupportActionBar(new Toolbar(withAppTheme));
        assertNotNull(withAppTheme.getSupportActionBar());

        // viewers set up the window's action bar (ViewerActivityHelper.setupActionBar)
        AppCompatActivity viewer = Robolectric.buildActivity(ViewerActivity.class).create().get();
        // The viewer theme keeps a window action bar, so the viewer can use it directly.
        assertNotNull(viewer.getSupportActionBar());
    }

    @Test
    @Config(qualifiers = "night")
    public void darkModeKeepsTextReadable() {
        int background = ContextCompat.getColor(context, R.color.background_primary);
        int text = ContextCompat.getColor(context, R.color.text_primary);
        // The night background must be nearly black and its text nearly white.
        assertTrue(luminance(background) < 0.1 && luminance(text) > 0.7);
        // The night value of this bool is false, so status-bar icons are not drawn for a light
        // bar.
        assertFalse(context.getResources().getBoolean(R.bool.is_light_status_bar));
    }

    private static double luminance(int color) {
        // Weights each 0-255 channel and divides by 255, giving 0 to 1: white (255,255,255) gives
        // 1.0 and black gives 0. Channels are not linearized.
        return (0.2126 * Color.red(color) + 0.7152 * Color.green(color) + 0.0722 * Color.blue(color)) / 255;
    }

    public static class ThemedActivity extends AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            // setTheme must come before super.onCreate, or AppCompat builds the window decor from
            // the manifest theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    public static class ViewerActivity extends AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(R.style.AppTheme_Viewer);
            super.onCreate(savedInstanceState);
        }
    }
}
