/*
 * Checks that a context wrapped by LayoutInflaterContextWrapper sends each inflated tag through
 * the interceptors installed on InterceptorClient, in the order they were added, and that an
 * interceptor can pass on a different request. Each test installs its own client, and every test's
 * lambdas write into that test's own list. The last test drives ViewTransformerRegistry directly:
 * HintTransformer resolves a TextInputLayout's hint from a string reference and records it in a
 * tag map, and a plain TextView is left untagged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Layouts inflated through the wrapped context run the installed interceptor chain. */
@RunWith(RobolectricTestRunner.class)
public class ViewPumpTest {
    @After
    public void resetClient() {
        // The client is installed through a static call and stays in place between tests, so it is
        // cleared after each test; otherwise a later test would run the previous test's
        // interceptors and their captured lists.
        InterceptorClient.installInstance(null);
    }

    @Test
    public void inflationGoesThroughInterceptorsInOrderAndMayReplaceTheRequest() {
        List<String> seen = new ArrayList<>();
        InterceptorClient.installInstance(InterceptorClient.newBuilder()
                .addInterceptor(chain -> {
                    seen.add("first:" + chain.request().getName());
                    InflateRequest r = chain.request();
                    // Only the name changes, from the layout's "TextView" to "Button". The
                    // context, attributes, parent and fallback creator are kept, so the rest of
                    // the chain and the final view creation work on the new name.
                    return chain.proceed(new InflateRequest("Button", r.getContext(), r.getAttrs(),
                            r.getParent(), r.getFallbackViewCreator()));
                })
                .addInterceptor(chain -> {
                    seen.add("second:" + chain.request().getName());
                    return chain.proceed(chain.request());
                })
                .build());

        Context wrapped = LayoutInflaterContextWrapper.wrap(RuntimeEnvironment.getApplication());
        View view = LayoutInflater.from(wrapped).inflate(android.R.layout.simple_list_item_1, null);

        assertTrue(view instanceof Button);
        // The root tag of simple_list_item_1 is TextView, so the first interceptor sees it before
        // the rename and the second sees the replacement.
        assertEquals(List.of("first:TextView", "second:Button"), seen);
    }

    public static class WrappedActivity extends androidx.appcompat.app.AppCompatActivity {
        @Override
        protected void attachBaseContext(Context base) {
            // The wrap must happen in attachBaseContext so that the activity's inflater, and with
            // it setContentView, goes through the chain.
            super.attachBaseContext(LayoutInflaterContextWrapper.wrap(base));
        }

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            // AppCompatActivity needs an AppCompat theme, and it must be set before
            // super.onCreate.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            setContentView(android.R.layout.simple_list_item_1);
        }
    }

    @Test
    public void anActivityOnTheWrappedContextKeepsAppCompatViewsAndRunsTheChain() {
        List<String> seen = new ArrayList<>();
        InterceptorClient.installInstance(InterceptorClient.newBuilder()
                .addInterceptor(chain -> {
                    seen.add(chain.request().getName());
                    return chain.proceed(chain.request());
                })
                .build());

        WrappedActivity activity = Robolectric.buildActivity(WrappedActivity.class).setup().get();

        View text = activity.findViewById(android.R.id.text1);
        assertTrue(text instanceof androidx.appcompat.widget.AppCompatTextView);
        // contains rather than equals, so the check does not depend on which other views pass
        // through the chain while the activity is set up.
        assertTrue(seen.contains("TextView"));
    }

    @Test
    public void rewordSetsTheHintFromTheStringResourceAndKeepsTheAttributeMap() {
        // TextInputLayout cannot be built without a MaterialComponents theme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.hint, "@android:string/ok")
                .addAttribute(android.R.attr.text, "plain")
                .build();
        TextInputLayout layout = new TextInputLayout(context);
        TextView other = new TextView(context);
        ViewTransformerRegistry registry = new ViewTransformerRegistry();
        registry.register(HintTransformer.INSTANCE);

        registry.transformView(layout, attrs);
        registry.transformView(other, attrs);

        assertEquals(context.getString(android.R.string.ok), String.valueOf(layout.getHint()));
        Map<?, ?> map = (Map<?, ?>) layout.getTag(R.id.xml_attributes_map);
        // Only hint is recorded, mapped to the resource id of "@android:string/ok". The plain
        // "text" value gives no entry.
        assertEquals(Map.of("hint", android.R.string.ok), map);
        // HintTransformer does not act on a plain TextView, so it gets no map.
        assertEquals(null, other.getTag(R.id.xml_attributes_map));
    }
}
