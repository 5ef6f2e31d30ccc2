/*
 * Static helpers that each wrap a single Android platform or widget API call, forwarding their
 * arguments unchanged and returning the call's result. They keep no state and need no call order,
 * so callers can use any one of them on its own.
 */
package androidx.tracing;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import dalvik.system.DelegateLastClassLoader;

import java.util.Map;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Wraps the given map in a new touch-delegate info object for an accessibility node.
     */
    public static AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static void m() {
    }

    /**
     * Passes all six arguments straight to the RecyclerView's own attribute-saving method.
     */
    public static void m(RecyclerView recyclerView, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        recyclerView.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, i, i2);
    }

    public static void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        // Stores the array reference itself, so later writes to that array show through
        // editorInfo.
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static WindowInsets m(DrawerLayout drawerLayout) {
        // The platform returns null here when the layout is not attached to a window.
        return drawerLayout.getRootWindowInsets();
    }

    public static DelegateLastClassLoader m(String str, ClassLoader classLoader) {
        // The loader looks in the str path first and only then falls back to classLoader.
        return new DelegateLastClassLoader(str, classLoader);
    }

    public static void m(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        // Same forwarding as the RecyclerView helper, applied to a ViewPager2.
        viewPager2.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, i, i2);
    }
}
